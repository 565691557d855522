/*
 * Lets the user draw damage marks over a car-body picture and attach photos to each body part,
 * then saves the drawing as a draft for the vehicle and order. onCreate reads the intent through
 * initData, loads any stored draft into a Graphics object, sizes the drawing area, and stacks a
 * background image under a SurfacePaintView. setData then builds one Guise per body part in
 * guiseList. A tap on a part icon or thumbnail stores that part's index in mCurrentPhotoIndex
 * before another screen opens, and onActivityResult attaches the returned photos to that same
 * part. When the record is marked submitted, the screen is read-only.
 */
package cn.melrivio.fyc.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.Graphics;
import cn.melrivio.fyc.model.Guise;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.firstpeople.paintpad.interfaces.PaintViewCallBack;
import com.firstpeople.paintpad.view.SurfacePaintView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 手绘车身
 */


public class PaintSurfaceDrawActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Built once in onCreate and shared by every thumbnail load and by the saved-drawing image in
     * buildImageView.
     */
    private DisplayImageOptions mOptions = null;//图片加载器配置
    private FrameLayout mPaintViewLayout = null;//手绘区域
    private LinearLayout mPhotoViewLayout = null;//照片视图
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * One listener instance serves every displayImage call, so the fade-in bookkeeping in
     * AnimateFirstDisplayListener covers all thumbnails together.
     */
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    private SurfacePaintView mPaintView = null;//手绘类
    private ImageButton mDeformIb = null;//变形按钮
    private ImageButton mScratchIb = null;//划痕按钮
    private ImageButton mNickIb = null;//凹陷按钮
    private ImageButton mDiscolorationIb = null;//退漆按钮
    private ImageButton mUndoIb = null;//撤销按钮
    private ImageButton mOriginIb = null;//清除按钮
    private ImageButton mSaveIb = null;//保存按钮
    /**
     * Together with mOrderNumber, this is the key used to read the draft. It stays empty when the
     * intent has no "car_plate" extra.
     */
    private String mCarPlate = "";//车牌
    /**
     * Computed in onCreate from the screen height and then used as the fixed height of both the
     * drawing layout and its background.
     */
    private int mPaintViewHeigth = 0;//手绘类的高度
    /**
     * Only NORMAL_VALUE, TRADER_VALUE or HIGHGRADE_VALUE is ever stored here, because initData and
     * resetCarType ignore any other number. setData picks its resource arrays from this value.
     */
    private int mCurrentType = NORMAL_VALUE;//当前车型
    /**
     * Holds only the surface string taken from a Graphics object, not the whole JSON. It is handed
     * to the paint view on start and returned to the caller in finishActivity.
     */
    private String mPsShapData = "";//手绘数据
    private Bitmap bitmap = null;
    /**
     * Per-part results from the caller, keyed by the part keys from the resource arrays. setData
     * reads the ids and photo lists from it.
     */
    private HashMap<String, Value> mResultMap = new HashMap<String, Value>();//检测Map
    /**
     * Read once from the intent. When true, every drawing button is disabled, add-photo icons stay
     * hidden and thumbnails open a read-only viewer.
     */
    private boolean mIsSubmitted = false; //是否已提交
    /**
     * Holds the URL or local path of a saved drawing image. It is normalised to "" so that
     * buildImageView can test it with TextUtils.isEmpty.
     */
    private String mPsImageUrl = ""; //手绘数据
    /**
     * Only assigned in the editable branch of buildImageView. NotBitmap relies on it, so NotBitmap
     * can only be called in that mode.
     */
    ImageView imageView;

    /**
     * Position in this list is the slot number used by updateView and onClick: index 0 is the
     * right front fender and index 16 the roof. The order of the resource arrays must therefore
     * match these slots.
     */
    private ArrayList<Guise> guiseList = new ArrayList<Guise>();
    /**
     * Request codes that onActivityResult uses to tell apart the camera, album, image-viewer and
     * image-edit results.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_SHOW_IMAGES = 3;
    private static final int REQUEST_CODE_IMAGE_EDIT = 4;
    /**
     * Set on every part tap before a dialog or another screen opens. onActivityResult later reads
     * it to choose which part receives the photos, so only one pick can be pending at a time.
     */
    private int mCurrentPhotoIndex = 0;

    private RelativeLayout mPaintViewBg;

    /**
     * Car-type codes. NORMAL_VALUE also serves as the default result id for a part with no
     * recorded result, as in setData and retrieveDetectionValues.
     */
    public static final int NORMAL_VALUE = 1;//普通
    private static final int TRADER_VALUE = 2;//商务
    private static final int HIGHGRADE_VALUE = 6;//高档

    /**
     * Intent extra keys shared with callers: the incoming result map and car type, the outgoing
     * surface string, and extras for photo selection.
     */
    public static final String EXTRA_CONDITION_PAINT_SURFACE_RESULT = "condition_paint_surface_result";
    public static final String EXTRA_PAINT_TYPE = "paint_type";
    public static final String EXTRA_PAINT_SHAP = "paint_shap";
    public static final String EXTRA_ADDITIONAL_IMAGES = "additional_images";
    public static final String EXTRA_SELECTED_INDEX = "selected_index";

    /**
     * The whole Graphics JSON, either read from the draft or produced by the most recent save.
     */
    private String mPsShapJson = "";
    private Gson gson;
    /**
     * Read from the "order_numbre_info" extra. A missing extra leaves it null, and it is passed
     * as-is to the draft manager.
     */
    private String mOrderNumber = "";

    /**
     * Storage and camera permissions that must all be granted before showSelectPhotoDialog opens.
     */
    private String[] permission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,// 读写内存卡
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private boolean isAllGranted;
    /**
     * Static, so it is shared by every instance of this screen. buildImageView chooses its
     * background from it ("4" or "3").
     */
    private static String checktype = "";

    private ImageView mRightBfenderIv;
    private ImageView mRightAcolumnIv;
    private ImageView mRightBdoorIv;
    private ImageView mRightBcolumnIv;
    private ImageView mRightAdoorIv;
    private ImageView mRightCcolumnIv;
    private ImageView mRightAfenderIv;
    private ImageView mTrunkIv;
    private ImageView mLeftAfenderIv;
    private ImageView mLeftCcolumnIv;
    private ImageView mLeftAdoorIv;
    private ImageView mLeftBcolumnIv;
    private ImageView mLeftBdoorIv;
    private ImageView mLeftAcolumnIv;
    private ImageView mLeftBfenderIv;
    private ImageView mHoodIv;
    private ImageView mTopCarIv;
    private FrameLayout mRightBfenderFl;
    private RoundAngleImageView mRightBfenderRl;
    private FrameLayout mRightAcolumnFl;
    private RoundAngleImageView mRightAcolumnRl;
    private FrameLayout mRightBdoorFl;
    private RoundAngleImageView mRightBdoorRl;
    private FrameLayout mRightBcolumnFl;
    private RoundAngleImageView mRightBcolumnRl;
    private FrameLayout mRightAdoorFl;
    private RoundAngleImageView mRightAdoorRl;
    private FrameLayout mRightCcolumnFl;
    private RoundAngleImageView mRightCcolumnRl;
    private FrameLayout mRightAfenderFl;
    private RoundAngleImageView mRightAfenderRl;
    private FrameLayout mTrunkFl;
    private RoundAngleImageView mTrunkRl;
    private FrameLayout mLeftBfenderFl;
    private RoundAngleImageView mLeftBfenderRl;
    private FrameLayout mLeftAcolumnFl;
    private RoundAngleImageView mLeftAcolumnRl;
    private FrameLayout mLeftBdoorFl;
    private RoundAngleImageView mLeftBdoorRl;
    private FrameLayout mLeftBcolumnFl;
    private RoundAngleImageView mLeftBcolumnRl;
    private FrameLayout mLeftAdoorFl;
    private RoundAngleImageView mLeftAdoorRl;
    private FrameLayout mLeftCcolumnFl;
    private RoundAngleImageView mLeftCcolumnRl;
    private FrameLayout mLeftAfenderFl;
    private RoundAngleImageView mLeftAfenderRl;
    private FrameLayout mHoodFl;
    private RoundAngleImageView mHoodRl;
    private FrameLayout mTopCarFl;
    private RoundAngleImageView mTopCarRl;

    private BadgeView mRightBfenderBv;
    private BadgeView mRightAcolumnBv;
    private BadgeView mRightBdoorBv;
    private BadgeView mRightBcolumnBv;
    private BadgeView mRightAdoorBv;
    private BadgeView mRightCcolumnBv;
    private BadgeView mRightAfenderBv;
    private BadgeView mTrunkBv;
    private BadgeView mLeftAfenderBv;
    private BadgeView mLeftCcolumnBv;
    private BadgeView mLeftAdoorBv;
    private BadgeView mLeftBcolumnBv;
    private BadgeView mLeftBdoorBv;
    private BadgeView mLeftAcolumnBv;
    private BadgeView mLeftBfenderBv;
    private BadgeView mHoodBv;
    private BadgeView mTopCarBv;

    private File dirParentFile;

    /**
     * The width of the drawing area, derived from mPaintViewHeigth in onCreate.
     */
    private int width;
    /**
     * The draft parsed in onCreate. It stays null when there is no stored draft or the JSON is
     * empty.
     */
    private Graphics graphicsdata;

    /**
     * Builds the whole screen. The order of steps matters: intent data is read first, then the
     * draft, then the sizes and views, then the part list and its thumbnails, and finally the
     * drawing callback.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_paint_surface_draw);
        mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        gson = new Gson();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves thumbnail
        // memory. Images are cached in memory and on disc, and a stub image shows while they load.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_image_small)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        // Must run before the draft lookup, because mIsSubmitted, mCarPlate and checktype are read
        // from the intent here.
        initData();
        // A submitted record does not load the local draft. Its drawing comes from mPsImageUrl
        // through buildImageView instead.
        if (!mIsSubmitted) {
            mPsShapJson = DraftManager.getInstance().getPaintSurface(mCarPlate, mOrderNumber, this);
        }

        // The draft JSON is trimmed and mapped onto Graphics. An empty or null draft leaves
        // graphicsdata null, which later gives an empty surface string.
        if (mPsShapJson != null && !TextUtils.isEmpty(mPsShapJson)) {
            Type listtype1 = new TypeToken<Graphics>() {
            }.getType();
            graphicsdata = gson.fromJson(mPsShapJson.trim(), listtype1);

        }
        initTitleView();
        // 手绘区域的高度设定
        int metricHeight = getWindowManager().getDefaultDisplay().getHeight();
        boolean isTablet = isTablet();
        int titleHeigth = getResources().getDimensionPixelSize(R.dimen.title_bar_high);
        if (isTablet) {
            // Any height under 900 takes this branch. The next test therefore only receives
            // heights from 900 to 1599, and 1600 and above fall through to the last branch.
            if (metricHeight < 900) {
                mPaintViewHeigth = metricHeight - titleHeigth - 120;
            } else if ((metricHeight > 800) && (metricHeight < 1600)) {
                if ((metricHeight > 1000) && (metricHeight <= 1200)) {
                    mPaintViewHeigth = metricHeight - titleHeigth - 175;
                } else {
                    mPaintViewHeigth = metricHeight - titleHeigth - 170;
                }
            } else {
                mPaintViewHeigth = metricHeight - titleHeigth;
            }
        } else {
            mPaintViewHeigth = metricHeight - titleHeigth - 240;
        }
        mPaintViewLayout = (FrameLayout) findViewById(R.id.paintViewLayout);
        mPhotoViewLayout = (LinearLayout) findViewById(R.id.photoLayoutDown);
        mPaintViewBg = (RelativeLayout) findViewById(R.id.paint_view_bg);
        // Keeps a 610:750 width-to-height ratio. For a height of 1014, (float) 1014 * 610 / 750 =
        // 824.72, which is cast down to 824.
        width = (int) ((float) mPaintViewHeigth * 610 / 750);
        // Phones ignore the computed values and always get a fixed 585 x 720 area.
        if (!isTablet) {
            width = metricHeight = 585;
            mPaintViewHeigth = metricHeight = 720;
        }
        // The frame that holds the paint view and its background gets exactly these pixel sizes.
        mPaintViewLayout.setLayoutParams(new LinearLayout.LayoutParams(width, mPaintViewHeigth));
        mPaintViewBg.setLayoutParams(new LinearLayout.LayoutParams(width, mPaintViewHeigth));
        // Runs before the paint view is added. The FrameLayout draws children in insertion order,
        // so the background image sits beneath the drawing surface.
        buildImageView(width, mPaintViewHeigth);
        mPaintView = new SurfacePaintView(this);
        // Gives the surface its drawing bounds using the same width and height as its container.
        mPaintView.setDrawEnableEdge(width, mPaintViewHeigth);
        // The surface string defaults to "" whenever there is no draft or the draft has no
        // surface.
        if (graphicsdata != null) {
            mPsShapData = this.graphicsdata.getSurface();
            if (mPsShapData == null) {
                mPsShapData = "";
            }
        } else {
            mPsShapData = "";
        }
        mPaintViewLayout.addView(mPaintView);
        // post delays parsing until the newly added view is attached and the UI thread reaches the
        // queued task. At that point the view has been laid out at the size set above.
        mPaintView.post(new Runnable() {
            @Override
            public void run() {
                mPaintView.parseJsonArray(mPsShapData, true);
            }
        });
        mDeformIb = (ImageButton) findViewById(R.id.deform);
        mDeformIb.setOnFocusChangeListener(this);
        mScratchIb = (ImageButton) findViewById(R.id.scratch);
        mScratchIb.setOnFocusChangeListener(this);
        mNickIb = (ImageButton) findViewById(R.id.nick);
        mNickIb.setOnFocusChangeListener(this);
        mDiscolorationIb = (ImageButton) findViewById(R.id.discoloration);
        mDiscolorationIb.setOnFocusChangeListener(this);
        mUndoIb = (ImageButton) findViewById(R.id.undo);
        mUndoIb.setOnClickListener(this);
        mOriginIb = (ImageButton) findViewById(R.id.origin);
        mOriginIb.setOnClickListener(this);
        mSaveIb = (ImageButton) findViewById(R.id.save);
        mSaveIb.setOnClickListener(this);
        // setView must bind the part views before updateView uses them, and setData must fill
        // guiseList before updateView walks it.
        setView();
        setData();
        updateView();
        // In read-only mode every drawing tool is disabled. No tool is chosen, so the surface only
        // shows what was loaded.
        if (mIsSubmitted) {
            mDeformIb.setEnabled(false);
            mScratchIb.setEnabled(false);
            mNickIb.setEnabled(false);
            mDiscolorationIb.setEnabled(false);
            mUndoIb.setEnabled(false);
            mUndoIb.setEnabled(false);
            mOriginIb.setEnabled(false);
            mSaveIb.setEnabled(false);
        } else {
            // Tool buttons are made focusable in touch mode so that a tap gives them focus, and
            // onFocusChange turns that focus into a shape type. Requesting focus on the deform
            // button runs onFocusChange for it if the focus request succeeds.
            mDeformIb.setFocusableInTouchMode(true);
            mPaintView.setCurrentShapType(3);
            mDeformIb.requestFocus();
            mScratchIb.setFocusableInTouchMode(true);
            mNickIb.setFocusableInTouchMode(true);
            mDiscolorationIb.setFocusableInTouchMode(true);
        }
        // Registered last, so drawing the loaded draft before this point does not mark the screen
        // as changed.
        initCallBack();
    }

    /**
     * Binds the 17 add-photo icons and the 17 thumbnail frames, with their rounded images, and
     * routes all of their clicks to onClick. The ids here match the slot numbers used in onClick
     * and updateView.
     */
    private void setView() {
        mRightBfenderIv = (ImageView) findViewById(R.id.right_before_fender);
        mRightBfenderIv.setOnClickListener(this);
        mRightAcolumnIv = (ImageView) findViewById(R.id.right_a_column);
        mRightAcolumnIv.setOnClickListener(this);
        mRightBdoorIv = (ImageView) findViewById(R.id.right_before_door);
        mRightBdoorIv.setOnClickListener(this);
        mRightBcolumnIv = (ImageView) findViewById(R.id.right_b_column);
        mRightBcolumnIv.setOnClickListener(this);
        mRightAdoorIv = (ImageView) findViewById(R.id.right_after_door);
        mRightAdoorIv.setOnClickListener(this);
        mRightCcolumnIv = (ImageView) findViewById(R.id.right_c_column);
        mRightCcolumnIv.setOnClickListener(this);
        mRightAfenderIv = (ImageView) findViewById(R.id.right_after_fender);
        mRightAfenderIv.setOnClickListener(this);
        mTrunkIv = (ImageView) findViewById(R.id.trunk);
        mTrunkIv.setOnClickListener(this);
        mLeftAfenderIv = (ImageView) findViewById(R.id.left_after_fender);
        mLeftAfenderIv.setOnClickListener(this);
        mLeftCcolumnIv = (ImageView) findViewById(R.id.left_c_column);
        mLeftCcolumnIv.setOnClickListener(this);
        mLeftAdoorIv = (ImageView) findViewById(R.id.left_after_door);
        mLeftAdoorIv.setOnClickListener(this);
        mLeftBcolumnIv = (ImageView) findViewById(R.id.left_b_column);
        mLeftBcolumnIv.setOnClickListener(this);
        mLeftBdoorIv = (ImageView) findViewById(R.id.left_before_door);
        mLeftBdoorIv.setOnClickListener(this);
        mLeftAcolumnIv = (ImageView) findViewById(R.id.left_a_column);
        mLeftAcolumnIv.setOnClickListener(this);
        mLeftBfenderIv = (ImageView) findViewById(R.id.left_before_fender);
        mLeftBfenderIv.setOnClickListener(this);
        mHoodIv = (ImageView) findViewById(R.id.hood);
        mHoodIv.setOnClickListener(this);
        mTopCarIv = (ImageView) findViewById(R.id.top_car);
        mTopCarIv.setOnClickListener(this);

        // Each part has a frame that holds a rounded thumbnail. The frame is the anchor for that
        // part's count badge in updateView.
        mRightBfenderFl = (FrameLayout) findViewById(R.id.right_before_photo_layout);
        mRightBfenderRl = (RoundAngleImageView) findViewById(R.id.right_before_photo_riv);
        mRightBfenderRl.setOnClickListener(this);
        mRightAcolumnFl = (FrameLayout) findViewById(R.id.right_a_column_photo_layout);
        mRightAcolumnRl = (RoundAngleImageView) findViewById(R.id.right_a_column_photo_riv);
        mRightAcolumnRl.setOnClickListener(this);
        mRightBdoorFl = (FrameLayout) findViewById(R.id.right_before_door_photo_layout);
        mRightBdoorRl = (RoundAngleImageView) findViewById(R.id.right_before_door_photo_riv);
        mRightBdoorRl.setOnClickListener(this);
        mRightBcolumnFl = (FrameLayout) findViewById(R.id.right_b_column_photo_layout);
        mRightBcolumnRl = (RoundAngleImageView) findViewById(R.id.right_b_column_photo_riv);
        mRightBcolumnRl.setOnClickListener(this);
        mRightAdoorFl = (FrameLayout) findViewById(R.id.right_after_door_photo_layout);
        mRightAdoorRl = (RoundAngleImageView) findViewById(R.id.right_after_door_photo_riv);
        mRightAdoorRl.setOnClickListener(this);
        mRightCcolumnFl = (FrameLayout) findViewById(R.id.right_c_column_photo_layout);
        mRightCcolumnRl = (RoundAngleImageView) findViewById(R.id.right_c_column_photo_riv);
        mRightCcolumnRl.setOnClickListener(this);
        mRightAfenderFl = (FrameLayout) findViewById(R.id.right_after_fender_photo_layout);
        mRightAfenderRl = (RoundAngleImageView) findViewById(R.id.right_after_fender_photo_riv);
        mRightAfenderRl.setOnClickListener(this);
        mTrunkFl = (FrameLayout) findViewById(R.id.trunk_photo_layout);
        mTrunkRl = (RoundAngleImageView) findViewById(R.id.trunk_photo_riv);
        mTrunkRl.setOnClickListener(this);
        mLeftBfenderFl = (FrameLayout) findViewById(R.id.left_before_fender_photo_layout);
        mLeftBfenderRl = (RoundAngleImageView) findViewById(R.id.left_before_fender_photo_riv);
        mLeftBfenderRl.setOnClickListener(this);
        mLeftAcolumnFl = (FrameLayout) findViewById(R.id.left_a_column_photo_layout);
        mLeftAcolumnRl = (RoundAngleImageView) findViewById(R.id.left_a_column_photo_riv);
        mLeftAcolumnRl.setOnClickListener(this);
        mLeftBdoorFl = (FrameLayout) findViewById(R.id.left_before_door_photo_layout);
        mLeftBdoorRl = (RoundAngleImageView) findViewById(R.id.left_before_door_photo_riv);
        mLeftBdoorRl.setOnClickListener(this);
        mLeftBcolumnFl = (FrameLayout) findViewById(R.id.left_b_column_photo_layout);
        mLeftBcolumnRl = (RoundAngleImageView) findViewById(R.id.left_b_column_photo_riv);
        mLeftBcolumnRl.setOnClickListener(this);
        mLeftAdoorFl = (FrameLayout) findViewById(R.id.left_after_door_photo_layout);
        mLeftAdoorRl = (RoundAngleImageView) findViewById(R.id.left_after_door_photo_riv);
        mLeftAdoorRl.setOnClickListener(this);
        mLeftCcolumnFl = (FrameLayout) findViewById(R.id.left_c_column_photo_layout);
        mLeftCcolumnRl = (RoundAngleImageView) findViewById(R.id.left_c_column_photo_riv);
        mLeftCcolumnRl.setOnClickListener(this);
        mLeftAfenderFl = (FrameLayout) findViewById(R.id.left_after_fender_photo_layout);
        mLeftAfenderRl = (RoundAngleImageView) findViewById(R.id.left_after_fender_photo_riv);
        mLeftAfenderRl.setOnClickListener(this);
        mHoodFl = (FrameLayout) findViewById(R.id.hood_photo_layout);
        mHoodRl = (RoundAngleImageView) findViewById(R.id.hood_photo_riv);
        mHoodRl.setOnClickListener(this);
        mTopCarFl = (FrameLayout) findViewById(R.id.top_car_photo_layout);
        mTopCarRl = (RoundAngleImageView) findViewById(R.id.top_car_photo_riv);
        mTopCarRl.setOnClickListener(this);

    }

    /**
     * Refreshes each part slot from guiseList. A part with photos shows its first photo and a
     * badge with the photo count. A part without photos shows its add icon again. The fixed
     * if-chain covers indexes 0 to 16 only. With fewer entries the later slots are left untouched,
     * and entries past 16 are ignored.
     */
    private void updateView() {
        int count = guiseList.size();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    // Each badge is created once, attached to its frame the first time the part
                    // has photos, and reused on later refreshes.
                    if (mRightBfenderBv == null) {
                        mRightBfenderBv = new BadgeView(context, mRightBfenderFl);
                    }
                    setupdatephoto(mRightBfenderIv, mRightBfenderFl, mRightBfenderRl, image, size, mRightBfenderBv);
                } else {
                    hideView(mRightBfenderIv, mRightBfenderFl, mRightBfenderBv);
                }
            } else if (i == 1) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightAcolumnBv == null) {
                        mRightAcolumnBv = new BadgeView(context, mRightAcolumnFl);
                    }
                    setupdatephoto(mRightAcolumnIv, mRightAcolumnFl, mRightAcolumnRl, image, size, mRightAcolumnBv);
                } else {
                    hideView(mRightAcolumnIv, mRightAcolumnFl, mRightAcolumnBv);
                }
            } else if (i == 2) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightBdoorBv == null) {
                        mRightBdoorBv = new BadgeView(context, mRightBdoorFl);
                    }
                    setupdatephoto(mRightBdoorIv, mRightBdoorFl, mRightBdoorRl, image, size, mRightBdoorBv);
                } else {
                    hideView(mRightBdoorIv, mRightBdoorFl, mRightBdoorBv);
                }
            } else if (i == 3) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightBcolumnBv == null) {
                        mRightBcolumnBv = new BadgeView(context, mRightBcolumnFl);
                    }
                    setupdatephoto(mRightBcolumnIv, mRightBcolumnFl, mRightBcolumnRl, image, size, mRightBcolumnBv);
                } else {
                    hideView(mRightBcolumnIv, mRightBcolumnFl, mRightBcolumnBv);
                }
            } else if (i == 4) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightAdoorBv == null) {
                        mRightAdoorBv = new BadgeView(context, mRightAdoorFl);
                    }
                    setupdatephoto(mRightAdoorIv, mRightAdoorFl, mRightAdoorRl, image, size, mRightAdoorBv);
                } else {
                    hideView(mRightAdoorIv, mRightAdoorFl, mRightAdoorBv);
                }
            } else if (i == 5) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightCcolumnBv == null) {
                        mRightCcolumnBv = new BadgeView(context, mRightCcolumnFl);
                    }
                    setupdatephoto(mRightCcolumnIv, mRightCcolumnFl, mRightCcolumnRl, image, size, mRightCcolumnBv);
                } else {
                    hideView(mRightCcolumnIv, mRightCcolumnFl, mRightCcolumnBv);
                }
            } else if (i == 6) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mRightAfenderBv == null) {
                        mRightAfenderBv = new BadgeView(context, mRightAfenderFl);
                    }
                    setupdatephoto(mRightAfenderIv, mRightAfenderFl, mRightAfenderRl, image, size, mRightAfenderBv);
                } else {
                    hideView(mRightAfenderIv, mRightAfenderFl, mRightAfenderBv);
                }
            } else if (i == 7) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mTrunkBv == null) {
                        mTrunkBv = new BadgeView(context, mTrunkFl);
                    }
                    setupdatephoto(mTrunkIv, mTrunkFl, mTrunkRl, image, size, mTrunkBv);
                } else {
                    hideView(mTrunkIv, mTrunkFl, mTrunkBv);
                }
            } else if (i == 8) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftAfenderBv == null) {
                        mLeftAfenderBv = new BadgeView(context, mLeftAfenderFl);
                    }
                    setupdatephoto(mLeftAfenderIv, mLeftAfenderFl, mLeftAfenderRl, image, size, mLeftAfenderBv);
                } else {
                    hideView(mLeftAfenderIv, mLeftAfenderFl, mLeftAfenderBv);
                }
            } else if (i == 9) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftCcolumnBv == null) {
                        mLeftCcolumnBv = new BadgeView(context, mLeftCcolumnFl);
                    }
                    setupdatephoto(mLeftCcolumnIv, mLeftCcolumnFl, mLeftCcolumnRl, image, size, mLeftCcolumnBv);
                } else {
                    hideView(mLeftCcolumnIv, mLeftCcolumnFl, mLeftCcolumnBv);
                }
            } else if (i == 10) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftAdoorBv == null) {
                        mLeftAdoorBv = new BadgeView(context, mLeftAdoorFl);
                    }
                    setupdatephoto(mLeftAdoorIv, mLeftAdoorFl, mLeftAdoorRl, image, size, mLeftAdoorBv);
                } else {
                    hideView(mLeftAdoorIv, mLeftAdoorFl, mLeftAdoorBv);
                }
            } else if (i == 11) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftBcolumnBv == null) {
                        mLeftBcolumnBv = new BadgeView(context, mLeftBcolumnFl);
                    }
                    setupdatephoto(mLeftBcolumnIv, mLeftBcolumnFl, mLeftBcolumnRl, image, size, mLeftBcolumnBv);
                } else {
                    hideView(mLeftBcolumnIv, mLeftBcolumnFl, mLeftBcolumnBv);
                }
            } else if (i == 12) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftBdoorBv == null) {
                        mLeftBdoorBv = new BadgeView(context, mLeftBdoorFl);
                    }
                    setupdatephoto(mLeftBdoorIv, mLeftBdoorFl, mLeftBdoorRl, image, size, mLeftBdoorBv);
                } else {
                    hideView(mLeftBdoorIv, mLeftBdoorFl, mLeftBdoorBv);
                }
            } else if (i == 13) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftAcolumnBv == null) {
                        mLeftAcolumnBv = new BadgeView(context, mLeftAcolumnFl);
                    }
                    setupdatephoto(mLeftAcolumnIv, mLeftAcolumnFl, mLeftAcolumnRl, image, size, mLeftAcolumnBv);
                } else {
                    hideView(mLeftAcolumnIv, mLeftAcolumnFl, mLeftAcolumnBv);
                }
            } else if (i == 14) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mLeftBfenderBv == null) {
                        mLeftBfenderBv = new BadgeView(context, mLeftBfenderFl);
                    }
                    setupdatephoto(mLeftBfenderIv, mLeftBfenderFl, mLeftBfenderRl, image, size, mLeftBfenderBv);
                } else {
                    hideView(mLeftBfenderIv, mLeftBfenderFl, mLeftBfenderBv);
                }
            } else if (i == 15) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mHoodBv == null) {
                        mHoodBv = new BadgeView(context, mHoodFl);
                    }
                    setupdatephoto(mHoodIv, mHoodFl, mHoodRl, image, size, mHoodBv);
                } else {
                    hideView(mHoodIv, mHoodFl, mHoodBv);
                }
            } else if (i == 16) {
                if (guiseList.get(i).getImageList().size() > 0) {
                    String image = guiseList.get(i).getImageList().get(0);
                    int size = guiseList.get(i).getImageList().size();
                    if (mTopCarBv == null) {
                        mTopCarBv = new BadgeView(context, mTopCarFl);
                    }
                    setupdatephoto(mTopCarIv, mTopCarFl, mTopCarRl, image, size, mTopCarBv);
                } else {
                    hideView(mTopCarIv, mTopCarFl, mTopCarBv);
                }
            }
        }
    }

    /**
     * Shows a part as having photos: the add icon is hidden, the thumbnail frame is shown, the
     * first image loads into the rounded view, and the badge shows the count, for example "3" for
     * three photos.
     */
    @SuppressLint("SetTextI18n")
    private void setupdatephoto(View fdvposition, View fdlyposition, RoundAngleImageView photoRiv, String image, int size, BadgeView badgeView) {
        fdvposition.setVisibility(View.GONE);
        fdlyposition.setVisibility(View.VISIBLE);
        String thumbPath;
        if (Utils.IsLocalFilePath(image)) {
            thumbPath = Uri.fromFile(new File(image)).toString();
        } else {
            // A remote image URL is rewritten to request a small version. URLs on the checked host
            // swap "!1024" for "!72". Other URLs swap the size segment, so "a_1024-1024_9_0_0.jpg"
            // becomes "a_72-72_9_0_0.jpg". If the pattern is absent, the URL is left unchanged.
            if (image.indexOf("img.carphotos.example") != -1)
                thumbPath = image.replace("!1024", "!72");
            else
                thumbPath = image.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
        }
        mImageLoader.displayImage(thumbPath, photoRiv, mOptions, mAnimateFirstListener);
        // The count is written as a string. The badge always sits at the top right of the
        // thumbnail frame.
        if (badgeView != null) {
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeView.setText(size + "");
            badgeView.show();
        }
    }


    /**
     * Shows a part as having no photos: its frame and badge are hidden. The add icon is shown only
     * while editing, so a submitted record shows nothing for that part.
     */
    private void hideView(View fdvposition, View fdlyposition, BadgeView badgeView) {
        if (mIsSubmitted) {
            fdvposition.setVisibility(View.GONE);
        } else {
            fdvposition.setVisibility(View.VISIBLE);
        }
        fdlyposition.setVisibility(View.GONE);
        if (badgeView != null) {
            badgeView.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Appends one Guise per body part for the current car type. Titles and keys come from paired
     * resource arrays, and keyArray must be at least as long as strArray. Result ids and photo
     * lists are copied from mResultMap where the key is present.
     */
    private void setData() {
        String[] strArray = null;
        String[] keyArray = null;
        switch (mCurrentType) {
            case NORMAL_VALUE:
                strArray = getStrArr(R.array.paint_car_entries);
                keyArray = getStrArr(R.array.paint_car_keys_entries);
                break;
            case TRADER_VALUE:
                strArray = getStrArr(R.array.paint_suv_entries);
                keyArray = getStrArr(R.array.paint_suv_keys_entries);
                break;
            case HIGHGRADE_VALUE:
                strArray = getStrArr(R.array.paint_sports_entries);
                keyArray = getStrArr(R.array.paint_sports_keys_entries);
                break;
            default:
                break;
        }
        // An unknown type leaves both arrays null, so no parts are added.
        if (strArray != null && keyArray != null) {
            int count = strArray.length;
            for (int i = 0; i < count; i++) {
                Guise guise = new Guise();
                guise.setTitle(strArray[i]);
                String guiseName = keyArray[i];
                guise.setKey(guiseName);
                ArrayList<Integer> values = null;
                // A stored result with no ids, or an empty id list, is given NORMAL_VALUE, so
                // every part found in the map ends up with at least one id.
                if (mResultMap.containsKey(guiseName)) {
                    Value value = mResultMap.get(guiseName);
                    values = value.getIds();
                    if (values == null) {
                        values = new ArrayList<Integer>();
                        values.add(NORMAL_VALUE);
                    } else if (values.size() < 1) {
                        values.add(NORMAL_VALUE);
                    }
                    // The part uses the map's photo list directly rather than a copy. Photos added
                    // later in onActivityResult therefore go into that same list.
                    if (value.getDataList() != null) {
                        guise.setImageList(value.getDataList());
                    }
                } else {
                    // A part that is not in the map gets an empty id list here, and NORMAL_VALUE
                    // is set through setValue instead.
                    values = new ArrayList<Integer>();
                    guise.setValue(NORMAL_VALUE);
                }
                guise.setValues(values);
                // Entries are appended, not replaced. A caller that runs this again, as
                // resetCarType does, clears the list first.
                guiseList.add(guise);
            }
        }

    }


    /**
     * Copies the launch parameters into fields. Missing extras keep their defaults: an empty
     * plate, editable mode, an empty image URL and NORMAL_VALUE.
     */
    private void initData() {
        if (getIntent().hasExtra("car_plate")) {
            mCarPlate = getIntent().getStringExtra("car_plate");
        }
        if (getIntent().hasExtra("car_vin")) {
            mCarVin = getIntent().getStringExtra("car_vin");
        }
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        // This may be null when the extra is absent. buildImageView calls equals on it.
        checktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);

        mPsImageUrl = getIntent().getStringExtra("paintSurfaceImageUrl");
        if (mPsImageUrl == null) {
            mPsImageUrl = "";
        }
        // Only the three known car-type codes are accepted. Any other value, including the -1
        // default, keeps NORMAL_VALUE.
        if (getIntent().hasExtra(EXTRA_PAINT_TYPE)) {
            int type = getIntent().getIntExtra(EXTRA_PAINT_TYPE, -1);
            switch (type) {
                case NORMAL_VALUE:
                case TRADER_VALUE:
                case HIGHGRADE_VALUE:
                    mCurrentType = type;
                    break;
                default:
                    break;
            }
        }
        // A failed cast is caught and printed, so mResultMap keeps its empty initial map and every
        // part starts without results.
        if (getIntent().hasExtra(EXTRA_CONDITION_PAINT_SURFACE_RESULT)) {
            try {
                mResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_CONDITION_PAINT_SURFACE_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initTitleView() {
        TextView tile = (TextView) findViewById(R.id.title_tv);
        tile.setText(getResources().getString(R.string.condition_paint_surface));
    }

    /**
     * Any stroke drawn on the surface marks the screen as changed, so leaving it will prompt for a
     * save.
     */
    private void initCallBack() {
        mPaintView.setCallBack(new PaintViewCallBack() {

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onHasDraw() {
                isChange = true;
            }
        });
    }

    /**
     * Dispatches the undo, clear and save buttons, the 17 thumbnails and the 17 add icons. Every
     * part tap first records its slot index so that the later activity result lands on the right
     * Guise. Thumbnails open the choice dialog, and add icons open the photo source dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.undo:
                // Undo only acts while the drawing surface is visible. Each undo marks the screen
                // as changed.
                if (mPaintView.getVisibility() == View.VISIBLE) {
                    mPaintView.undo();
                    isChange = true;
                }
                break;
            case R.id.origin:
                // The clear prompt appears only when the surface has something to undo, so an
                // empty drawing gives no dialog.
                if (mPaintView.canUndo() && mPaintView.getVisibility() == View.VISIBLE) {
                    clearDialog();
                }
                break;
            case R.id.save:
                // A direct save does not close the screen, unlike a save made from the back-button
                // prompt.
                savePaintSurface(false);
                isChange = false;
                break;

            case R.id.right_before_photo_riv:
                mCurrentPhotoIndex = 0;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_a_column_photo_riv:
                mCurrentPhotoIndex = 1;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_before_door_photo_riv:
                mCurrentPhotoIndex = 2;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_b_column_photo_riv:
                mCurrentPhotoIndex = 3;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_after_door_photo_riv:
                mCurrentPhotoIndex = 4;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_c_column_photo_riv:
                mCurrentPhotoIndex = 5;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_after_fender_photo_riv:
                mCurrentPhotoIndex = 6;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.trunk_photo_riv:
                mCurrentPhotoIndex = 7;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_after_fender_photo_riv:
                mCurrentPhotoIndex = 8;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_c_column_photo_riv:
                mCurrentPhotoIndex = 9;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_after_door_photo_riv:
                mCurrentPhotoIndex = 10;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_b_column_photo_riv:
                mCurrentPhotoIndex = 11;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_before_door_photo_riv:
                mCurrentPhotoIndex = 12;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_a_column_photo_riv:
                mCurrentPhotoIndex = 13;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.left_before_fender_photo_riv:
                mCurrentPhotoIndex = 14;
                showSelectDialog(mCurrentPhotoIndex);
                break;

            case R.id.hood_photo_riv:
                mCurrentPhotoIndex = 15;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.top_car_photo_riv:
                mCurrentPhotoIndex = 16;
                showSelectDialog(mCurrentPhotoIndex);
                break;
            case R.id.right_before_fender:
                mCurrentPhotoIndex = 0;
                showDialog();
                break;
            case R.id.right_a_column:
                mCurrentPhotoIndex = 1;
                showDialog();
                break;

            case R.id.right_before_door:
                mCurrentPhotoIndex = 2;
                showDialog();
                break;

            case R.id.right_b_column:
                mCurrentPhotoIndex = 3;
                showDialog();
                break;

            case R.id.right_after_door:
                mCurrentPhotoIndex = 4;
                showDialog();
                break;

            case R.id.right_c_column:
                mCurrentPhotoIndex = 5;
                showDialog();
                break;

            case R.id.right_after_fender:
                mCurrentPhotoIndex = 6;
                showDialog();
                break;

            case R.id.trunk:
                mCurrentPhotoIndex = 7;
                showDialog();
                break;

            case R.id.left_after_fender:
                mCurrentPhotoIndex = 8;
                showDialog();
                break;

            case R.id.left_c_column:
                mCurrentPhotoIndex = 9;
                showDialog();
                break;

            case R.id.left_after_door:
                mCurrentPhotoIndex = 10;
                showDialog();
                break;

            case R.id.left_b_column:
                mCurrentPhotoIndex = 11;
                showDialog();
                break;

            case R.id.left_before_door:
                mCurrentPhotoIndex = 12;
                showDialog();
                break;

            case R.id.left_a_column:
                mCurrentPhotoIndex = 13;
                showDialog();
                break;

            case R.id.left_before_fender:
                mCurrentPhotoIndex = 14;
                showDialog();
                break;

            case R.id.hood:
                mCurrentPhotoIndex = 15;
                showDialog();
                break;
            case R.id.top_car:
                mCurrentPhotoIndex = 16;
                showDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Before offering photo sources, checks that external storage is present and not full, and
     * that every permission in the permission field is granted. Each failed check ends with a
     * toast or the permission prompt.
     */
    private void showDialog() {
        if (!BitmapToolkit.sdAvailable()) {
            Utils.showToast(context, R.string.sd_unfind, true);
        } else if (BitmapToolkit.isSdFullStorage()) {
            Utils.showToast(context, R.string.sd_full_storage, true);
        } else {
            // When the check fails, the user sees an explanation dialog first, and the system
            // request runs only after they agree. The photo dialog does not open by itself after
            // permission is granted, so the part must be tapped again.
            isAllGranted = Utils.checkPermissionAllGranted(context, permission);
            if (!isAllGranted) {
                Utils.ShowCustomDialog(context, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
                    @Override
                    public void onClick() {
                        // 10000 is the request code for this permission request. No handler for it
                        // appears in this class.
                        ActivityCompat.requestPermissions(getParent(), permission, 10000);
                    }
                }, null);

            } else {

                showSelectPhotoDialog();
            }
        }
    }

    /**
     * Entry 0 opens the in-app camera. Any other entry opens the system content picker, limited to
     * openable images.
     */
    private void showSelectPhotoDialog() {
        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(PaintSurfaceDrawActivity.this, CameraActivity.class);
                    startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                } else {
                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    albumIntent.setType("image/*");
                    startActivityForResult(albumIntent, REQUEST_CODE_ALBUM);
                }
            }
        });
    }

    /**
     * A submitted record goes straight to the image viewer for the part. An editable one offers
     * camera, album or viewer, where entries past index 1 mean the viewer. The viewer gets the
     * part's photos as an array and its title, and it is editable only when not submitted.
     */
    private void showSelectDialog(final int position) {
        if (mIsSubmitted) {
            String[] images = new String[guiseList.get(position).getImageList().size()];
            images = guiseList.get(position).getImageList().toArray(images);
            String title = guiseList.get(position).getTitle();
            Intent imagePagerIntent = new Intent(context, ImagePagerActivity.class);
            imagePagerIntent.putExtra("images", images);
            imagePagerIntent.putExtra("title", title);
            imagePagerIntent.putExtra("editable", mIsSubmitted ? false : true);
            startActivityForResult(imagePagerIntent, REQUEST_CODE_SHOW_IMAGES);
        } else {
            // Unlike showDialog, this route runs no storage or permission checks before the camera
            // or album opens.
            Utils.showAlertDialog(context, R.string.select, R.array.photo_scan_entries, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent cameraIntent = new Intent();
                        cameraIntent.setClass(PaintSurfaceDrawActivity.this, CameraActivity.class);
                        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                    } else if (which == 1) {
                        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        albumIntent.setType("image/*");
                        startActivityForResult(albumIntent, REQUEST_CODE_ALBUM);
                    } else {
                        String[] images = new String[guiseList.get(position).getImageList().size()];
                        images = guiseList.get(position).getImageList().toArray(images);
                        String title = guiseList.get(position).getTitle();
                        Intent imagePagerIntent = new Intent(context, ImagePagerActivity.class);
                        imagePagerIntent.putExtra("images", images);
                        imagePagerIntent.putExtra("title", title);
                        imagePagerIntent.putExtra("editable", mIsSubmitted ? false : true);
                        startActivityForResult(imagePagerIntent, REQUEST_CODE_SHOW_IMAGES);
                    }
                }
            });
        }

    }

    /**
     * Maps the focused tool button to a shape type on the paint view: 5 for deform, 3 for scratch,
     * 2 for nick and 8 for discoloration. It also hides the photo panel. hasFocus is not checked,
     * so the handler runs on focus loss as well as on gain.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.deform:
                mPhotoViewLayout.setVisibility(View.GONE);
                mPaintView.setVisibility(View.VISIBLE);
                mPaintView.setCurrentShapType(5);
                break;
            case R.id.scratch:
                mPhotoViewLayout.setVisibility(View.GONE);
                mPaintView.setVisibility(View.VISIBLE);
                mPaintView.setCurrentShapType(3);
                break;
            case R.id.nick:
                mPhotoViewLayout.setVisibility(View.GONE);
                mPaintView.setVisibility(View.VISIBLE);
                mPaintView.setCurrentShapType(2);
                break;
            case R.id.discoloration:
                mPhotoViewLayout.setVisibility(View.GONE);
                mPaintView.setVisibility(View.VISIBLE);
                mPaintView.setCurrentShapType(8);
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation before wiping every drawn shape. clearAll(false) removes them and the
     * screen is marked changed so the user is asked to save.
     */
    private void clearDialog() {
        String title = getString(R.string.condition_paint_surface);
        String msg = getString(R.string.clear_paint_surface_shaps);
        String ok = getString(R.string.ok);
        String cancel = getString(R.string.cancel);
        Utils.showMessageDialog(context, title, msg, ok, cancel, new Utils.OnDialogDismissListener() {

            @Override
            public void onClick() {
                mPaintView.clearAll(false);
                isChange = true;
            }
        }, null);
    }

    /**
     * Prompts to save unsaved drawing. Confirming saves and passes isFinish through. Cancelling
     * does nothing and keeps the screen open.
     */
    private void showSaveConfirmDialog(final boolean isFinish) {
        Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.save_paint_surface_shaps),
                getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {

                    @Override
                    public void onClick() {
                        savePaintSurface(isFinish);
                    }
                }, new Utils.OnDialogDismissListener() {

                    @Override
                    public void onClick() {
                    }
                });
    }

    /**
     * Serializes the current drawing to Graphics JSON and stores it as a draft under the plate,
     * VIN, info number and order number. On success it keeps the surface string for the result,
     * clears the change flag and, when isFinish is true, closes the screen with that result. On
     * failure a toast is shown and the screen stays open.
     */
    private void savePaintSurface(final boolean isFinish) {
        Graphics graphics = mPaintView.toJsonString();
        mPsShapJson = gson.toJson(graphics);
        boolean success = DraftManager.getInstance().addPaintSurfaceDraw(mCarPlate, mCarVin, mInfoNumber, mPsShapJson, mOrderNumber, this);
        if (!success) {
            Utils.showToast(this, getString(R.string.save_paint_surface_shaps_failed));
        } else {
            // The surface string is kept separately so that finishActivity returns only that
            // string, not the full JSON.
            mPsShapData = graphics.getSurface();
            isChange = false;
            Utils.showToast(getApplicationContext(), getString(R.string.save_paint_surface_shaps_success));
            if (isFinish) {
                finishActivity();
            }
        }
    }

    /**
     * Returns the surface string to the caller under EXTRA_PAINT_SHAP with RESULT_OK, even when
     * nothing was drawn.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PAINT_SHAP, mPsShapData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds the layer that sits beneath the paint surface. A submitted record with a saved image
     * shows that image stretched to the area. Otherwise the car outline is shown as both image and
     * background, but only when checktype is "4" or "3". For any other type the ImageView is added
     * without a picture or layout size.
     */
    @SuppressWarnings("deprecation")
    private void buildImageView(int width, int height) {
        if (mIsSubmitted && !TextUtils.isEmpty(mPsImageUrl)) {
            ImageView mPaintImageView = new ImageView(context);
            mPaintImageView.setAdjustViewBounds(false);
            mPaintImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mPaintImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            if (Utils.IsLocalFilePath(mPsImageUrl)) {
                mPsImageUrl = Uri.fromFile(new File(mPsImageUrl)).toString();
            }
            mImageLoader.displayImage(mPsImageUrl, mPaintImageView, mOptions, mAnimateFirstListener);
            mPaintViewLayout.addView(mPaintImageView);
        } else {
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Both accepted types load the same resource. It is decoded by
            // Utils.getResourcesBitmap and set as both the image and the background of the view.
            if (checktype.equals("4")) {
                bitmap = Utils.getResourcesBitmap(this, R.mipmap.main, true);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                imageView.setImageDrawable(bd);
                imageView.setBackgroundDrawable(bd);

            } else if (checktype.equals("3")) {
                bitmap = Utils.getResourcesBitmap(this, R.mipmap.main, true);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                imageView.setImageDrawable(bd);
                imageView.setBackgroundDrawable(bd);
            }
            mPaintViewLayout.addView(imageView);
        }
    }

    /**
     * Releases the bitmaps held by the paint view after the base class finishes its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPaintView.recycleMBitmap();
        mPaintView.recycleOrgBitmap();
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes trigger a confirmation. Saving from that dialog passes isFinish=true,
        // which closes the screen once the save succeeds.
        if (isChange) {
            showSaveConfirmDialog(true);
        } else {
            finishActivity();
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, including a cancelled picker. Every accepted
     * photo is added to guiseList at mCurrentPhotoIndex. After that, clearCache or updateView
     * refreshes the thumbnails and badge counts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (intent == null) {
                return;
            }
            // The camera screen returns the saved file path under "path". A photo is attached only
            // if that path points to an existing regular file.
            String imagePath = intent.getStringExtra("path");
            File mFile = new File(imagePath);
            if (mFile.exists() && mFile.isFile()) {
                isChange = true;
                guiseList.get(mCurrentPhotoIndex).getImageList().add(imagePath);
                clearCache();

            } else {
                Utils.showToast(context, R.string.camera_failed, true);
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (intent == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            Uri uri = intent.getData();
            if (uri == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            // Content URIs with this gallery authority are rejected with their own toast before
            // any decoding happens.
            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }
            // An album image is re-encoded into the app photo directory. The file is named with
            // the current time in milliseconds, so a quick second pick gets a different name. If
            // decoding returns null, no file is written and the failure toast is shown.
            String fileName = "" + System.currentTimeMillis();
            File mFile = new File(BitmapToolkit.DIR_PHOTO, fileName);
            WeakReference<Bitmap> weakReference = BitmapToolkit.GetBitMap(context, uri);
            if (weakReference != null) {
                BitmapToolkit.compressBitmapToFile(weakReference, mFile.getAbsolutePath());
            }
            if (mFile.exists() && mFile.isFile()) {
                isChange = true;
                guiseList.get(mCurrentPhotoIndex).getImageList().add(mFile.getAbsolutePath());
                clearCache();
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }

        } else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
            // The local flag shadows the field. The field is only ever set to true here, so a
            // viewer that made no changes cannot clear an earlier unsaved change.
            if (intent != null && intent.hasExtra("isChanged")) {
                boolean isChange = intent.getBooleanExtra("isChanged", false);
                if (isChange) {
                    this.isChange = isChange;
                }
            }
            if (intent != null && intent.hasExtra("images")) {
                String[] images = intent.getStringArrayExtra("images");
                // The viewer's returned array replaces the part's photo list entirely, so
                // deletions made in the viewer take effect. An empty array leaves the part with no
                // photos, and updateView then shows its add icon.
                guiseList.get(mCurrentPhotoIndex).getImageList().clear();
                for (int i = 0; i < images.length; i++) {
                    guiseList.get(mCurrentPhotoIndex).getImageList().add(images[i]);
                }
                updateView();
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
            // The edited image path is appended to the current part and the thumbnails are
            // refreshed through clearCache.
            String imagePath = intent.getStringExtra("imagePath");
            guiseList.get(mCurrentPhotoIndex).getImageList().add(imagePath);
            clearCache();
        }
    }

    /**
     * 初始化Map
     */
    @SuppressWarnings("unused")
    public boolean retrieveDetectionValues(HashMap<String, Value> map) {
        // Rebuilds the map from guiseList, with one Value per part key. Each Value holds the
        // part's ids, defaulting to NORMAL_VALUE when empty, and its photo list. The drawing is
        // also stored as a draft unless its surface equals the R.string.brackets resource. The
        // method returns true in every case, whatever the draft store reports.
        if (map == null) {
            map = new HashMap<String, Value>();
        }
        map.clear();
        for (Guise guise : guiseList) {
            Value value = new Value();
            ArrayList<Integer> values = guise.getValues();
            if (values == null) {
                values = new ArrayList<Integer>();
                values.add(NORMAL_VALUE);
            } else if (values.size() < 1) {
                values.add(NORMAL_VALUE);
            }
            value.setIds(values);
            value.setDataList(guise.getImageList());
            map.put(guise.getKey(), value);
        }
        Graphics graphics = mPaintView.toJsonString();
        String paintSurface = gson.toJson(graphics);
        String surfaceIsNotNull = graphics.getSurface();
        if (!surfaceIsNotNull.equals(getString(R.string.brackets))) {
            boolean success = DraftManager.getInstance().addPaintSurfaceDraw(mCarPlate, mCarVin, mInfoNumber,
                    paintSurface, mOrderNumber, this);
        }
        return true;
    }

    /**
     * Returns true as soon as any part has at least one result id and none of its ids is
     * NORMAL_VALUE. For example, ids [3] give true, while [1, 3] or an empty list give false.
     */
    public boolean changeCarTypeNeedConfirm() {
        for (Guise guise : guiseList) {
            ArrayList<Integer> values = guise.getValues();
            if (values != null && values.size() >= 1 && !values.contains(NORMAL_VALUE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the body-part set to another known car type. A real change clears the incoming
     * results and the draft JSON, then rebuilds the parts and thumbnails. An unknown type, or the
     * current type, changes nothing.
     */
    public void resetCarType(int type) {
        switch (type) {
            case NORMAL_VALUE:
            case TRADER_VALUE:
            case HIGHGRADE_VALUE:
                // Only a real change of type resets the results. guiseList is cleared and setData
                // then fills it with the new type's parts.
                if (type != mCurrentType) {
                    mCurrentType = type;
                    mResultMap.clear();
                    mPsShapJson = "";
                    guiseList.clear();
                    setData();
                    updateView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the background view to the car outline resource, as the image and as the background.
     * It needs imageView, which exists only in editable mode.
     */
    public void NotBitmap() {
        bitmap = Utils.getResourcesBitmap(this, R.mipmap.main, true);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        imageView.setImageDrawable(bd);
        imageView.setBackgroundDrawable(bd);
    }

    public int getCurrentCarType() {
        return mCurrentType;
    }

    /**
     * Serializes the drawing as it is now into Graphics JSON without saving a draft or touching
     * the change flag.
     */
    public String getCurrentShapData() {
        Graphics graphics = mPaintView.toJsonString();
        String paintSurface = gson.toJson(graphics);
        return paintSurface;
    }

    public void PaintBitmap() {
    }

    /**
     * Clears the loader's memory and disc caches before refreshing the part slots, so every
     * thumbnail is loaded again from its source.
     */
    public void clearCache() {
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiscCache();
        updateView();
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of the
     * same URI show at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of URIs already shown is shared by every listener
         * instance and by any loading thread. It lasts for the life of the process, and entries
         * are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade-in is skipped when loading gives no bitmap, and that URI is not
                // recorded, so a later successful load still fades in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


}
