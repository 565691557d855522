/*
 * Lets the user record a laser-ranging check as one of several mutually exclusive options and
 * attach photos when the chosen option needs them. onCreate loads the option names and keys,
 * initData rebuilds the selection and photo slot from intent extras, initView wires the views, and
 * setData fills defaults, installs the cycling selector and renders the current state. The
 * selection lives in mArrayList and the photos in the single Skeleton in skeletonItems; camera,
 * album, editor and pager results all feed back into that image list and refresh the thumbnail
 * through setPhoto. Callers read the outcome through retrieveLaserDetectionValues first and
 * ResultLaser second, since the latter uses the isPhoto flag the former sets.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.ConditionMaintenance;
import cn.melrivio.fyc.model.Skeleton;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AccidentLaserRangingActivity extends BaseActivity {
    private static final int REQUEST_CODE_CAMERA = 1;// 拍照
    private static final int REQUEST_CODE_ALBUM = 2;// 相册选取照片,第三方
    private static final int REQUEST_CODE_SHOW_IMAGES = 3;
    private static final int REQUEST_CODE_IMAGE_EDIT = 4;
    /**
     * One entry per option, index-aligned with mBtnName and mBtnKey; its ifThere flag marks the
     * chosen option, and the click handler always leaves exactly one flag set.
     */
    private ArrayList<ConditionMaintenance> mArrayList = new ArrayList<ConditionMaintenance>();
    private String[] tabSpec;
    private String[] mBtnName;
    private String[] mBtnKey;
    public static final String EXTRA_ACCIDENT_LASERRANGING_RESULT = "accident_laserranging_result";
    private HashMap<String, ArrMapValue> mLaserResultMap = new HashMap<String, ArrMapValue>();
    private TextView mTitleTv2;
    private TextView mLaserTv;
    private LinearLayout mPhotoImteLl;
    private FrameLayout mPhotoFl;
    private RoundAngleImageView mPhotoIv;
    private ImageView photoAddIv;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = null;
    /**
     * Holds at most one photo slot: initData adds an empty one when the laser_photo map lacks
     * PICKEY, setData adds one filled from the map when it has it, and none is added without that
     * extra; the code reaches it only through index 0.
     */
    private List<Skeleton> skeletonItems = new ArrayList<Skeleton>();
    public static final String CAR_PHOTO="car_photo";
    private static final String PICKEY = "ldmt_check[ldmt_value]";
    /**
     * Photo values passed in under the laser_photo extra, keyed by PICKEY.
     */
    private HashMap<String, Value> mSkeletonResultMap = new HashMap<String, Value>();
    private AnimateFirstDisplayListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    /**
     * When true the screen is read-only: no add-photo button, no selector listener, and the image
     * pager opens non-editable.
     */
    private Boolean isSubmitted = false;
    private BadgeView mBage;
    /**
     * Written by retrieveLaserDetectionValues and read by ResultLaser to decide whether an empty
     * photo list makes the check unfinished.
     */
    private boolean isPhoto=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_laser);
        // Thumbnails decode as RGB_565 with exact scaling, show a stub while loading, are cached
        // in memory and on disc, and start after a 100 ms delay.
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.mipmap.default_image_small)
                .cacheInMemory()
                .cacheOnDisc()
                .delayBeforeLoading(100)
                .build();
        // These arrays must be loaded before initData and setData, which index them in parallel
        // with mArrayList.
        tabSpec = getStrArr(R.array.laser_ranging_menu);
        mBtnName = getStrArr(R.array.laser_falut_value);
        mBtnKey = getStrArr(R.array.laser_falut_key);
        if (getIntent().hasExtra("is_submitted")) {
            isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        }
        // initData must run before setData, which only fills default options when no saved options
        // were built, and initView must run before setData, which writes to the views.
        initData();
        initView();
        setData();
    }


    private void initData() {
        // 如果已有激光测距结果，按其标记已选项
        if (getIntent().hasExtra(EXTRA_ACCIDENT_LASERRANGING_RESULT)) {
            mLaserResultMap = (HashMap<String, ArrMapValue>) getIntent().getSerializableExtra(EXTRA_ACCIDENT_LASERRANGING_RESULT);
            if (mLaserResultMap != null && mLaserResultMap.size() > 0) {
                try {
                    // The inner result map is stored under the same string as the extra's name; a
                    // missing entry throws here before any option is added, and the exception is
                    // caught below, so setData then falls back to its defaults.
                    HashMap<String, Integer> laserResult = mLaserResultMap.get("accident_laserranging_result").getLaserResult();
                    int length = mBtnKey.length;
                    for (int i = 0; i < length; i++) {
                        String key = mBtnKey[i].toString();
                        ConditionMaintenance mConditionMaintenance = new ConditionMaintenance(mBtnKey[i]);
                        // An option counts as chosen when its key is present in the stored map,
                        // whatever value it maps to, so several options may start out chosen.
                        if (laserResult.containsKey(key)) {
                            mConditionMaintenance.setIfThere(true);
                        }
                        mArrayList.add(mConditionMaintenance);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (getIntent().hasExtra("laser_photo")) {
            mSkeletonResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra("laser_photo");
            // Without a saved photo value under PICKEY an empty slot is created here so new photos
            // have a place to go; the filled case is built in setData.
            if (!mSkeletonResultMap.containsKey(PICKEY)) {
                Skeleton mSkeleton = new Skeleton();
                mSkeleton.setId(0);
                mSkeleton.setKey(PICKEY);
                mSkeleton.setTitle(getResources().getString(R.string.laser_ranging));
                skeletonItems.add(mSkeleton);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleTv2 = (TextView) findViewById(R.id.laser_result);
        mLaserTv = (TextView) findViewById(R.id.laser_mainten_tv);
        // The second menu entry is the heading for the result selector.
        mTitleTv2.setText(tabSpec[1]);
        mPhotoImteLl = (LinearLayout) findViewById(R.id.laser_item_photo_container);
        mPhotoFl = (FrameLayout) findViewById(R.id.laser_item_photo_fl);
        mPhotoIv = (RoundAngleImageView) findViewById(R.id.laser_item_photo_iv);
        photoAddIv = (ImageView) findViewById(R.id.laser_item_add_photo_iv);
        // The badge sits over the thumbnail frame and shows the photo count; setPhoto shows or
        // hides it.
        mBage = new BadgeView(this, mPhotoFl);
        mBage.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mBage.hide();
        // Read-only mode hides the add button and disables the selector text; setData also skips
        // installing the selector listener.
        if (isSubmitted) {
            photoAddIv.setVisibility(View.GONE);
            mLaserTv.setEnabled(false);
        }
        photoAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photos are only offered when external storage is present and not full, and each
                // failure gives its own toast.
                if (!BitmapToolkit.sdAvailable()) {
                    Utils.showToast(context, R.string.sd_unfind, true);
                } else {
                    if (BitmapToolkit.isSdFullStorage()) {
                        Utils.showToast(context, R.string.sd_full_storage, true);
                    } else {
                        showSelectPhotoDialog();
                    }

                }
            }
        });
        mPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the slot's image paths into an array for the pager; an empty list opens
                // nothing.
                String[] urls = new String[skeletonItems.get(0).getImageList().size()];
                urls = skeletonItems.get(0).getImageList().toArray(urls);
                if (urls != null && urls.length > 0) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("images", urls);
                    intent.putExtra("title", skeletonItems.get(0).getTitle());
                    intent.putExtra("index", 0);
                    // The pager reports back an isChanged flag and the new image list, handled
                    // under REQUEST_CODE_SHOW_IMAGES.
                    intent.putExtra("editable", !isSubmitted);
                    startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
                }
            }
        });
    }

    /**
     * 选择照片
     */
    private void showSelectPhotoDialog() {
        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first dialog entry opens the in-app camera; any other entry asks the system
                // for an openable image.
                if (which == 0) {
                    // 拍照
                    Intent intent = new Intent();
                    intent.setClass(AccidentLaserRangingActivity.this, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    // 相册中选取
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            }
        });
    }

    private void setData() {
        // Compares the list's text form with the brackets resource; on a match it adds one option
        // per button name and preselects index 3, which needs at least four keys.
        if (mArrayList.toString().equals(getString(R.string.brackets))) {
            for (int i = 0, length = mBtnName.length; i < length; i++) {
                ConditionMaintenance mConditionMaintenance = new ConditionMaintenance(mBtnKey[i]);
                mArrayList.add(mConditionMaintenance);
            }
            mArrayList.get(3).setIfThere(true);
        }
        if (!isSubmitted) {
            // Each tap advances the selection 0 → 1 → 2 → 3 → 0, and a list with nothing chosen
            // also goes to 0. Options 1 and 2 show the photo row with red text; options 0 and 3
            // hide it with black text and discard any photos taken.
            mLaserTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with option 0 chosen, a tap chooses option 1, shows mBtnName[1],
                    // reveals the photo row and redraws the thumbnail for the current photo count,
                    // or hides the frame when there is no slot.
                    if (mArrayList.get(0).isIfThere()) {
                        mArrayList.get(0).setIfThere(false);
                        mArrayList.get(1).setIfThere(true);
                        mArrayList.get(2).setIfThere(false);
                        mArrayList.get(3).setIfThere(false);
                        mLaserTv.setText(mBtnName[1].toString());
                        mPhotoImteLl.setVisibility(View.VISIBLE);
                        int size = skeletonItems.isEmpty() ? 0 : skeletonItems.get(0).getImageList().size();
                        setPhoto(size);
                        mLaserTv.setTextColor(getResources().getColor(R.color.red));
                    } else if (mArrayList.get(1).isIfThere()) {
                        mArrayList.get(0).setIfThere(false);
                        mArrayList.get(1).setIfThere(false);
                        mArrayList.get(2).setIfThere(true);
                        mArrayList.get(3).setIfThere(false);
                        mLaserTv.setText(mBtnName[2].toString());
                        mPhotoImteLl.setVisibility(View.VISIBLE);
                        int size = skeletonItems.isEmpty() ? 0 : skeletonItems.get(0).getImageList().size();
                        setPhoto(size);
                        mLaserTv.setTextColor(getResources().getColor(R.color.red));
                    } else if (mArrayList.get(2).isIfThere()) {
                        mArrayList.get(0).setIfThere(false);
                        mArrayList.get(1).setIfThere(false);
                        mArrayList.get(2).setIfThere(false);
                        mArrayList.get(3).setIfThere(true);
                        mLaserTv.setText(mBtnName[3].toString());
                        // Leaving the photo-bearing options clears the slot's image list, so
                        // ResultLaser then reports no photos.
                        if (!skeletonItems.isEmpty()) {
                            skeletonItems.get(0).getImageList().clear();
                        }
                        mPhotoImteLl.setVisibility(View.GONE);
                        mLaserTv.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        mArrayList.get(0).setIfThere(true);
                        mArrayList.get(1).setIfThere(false);
                        mArrayList.get(2).setIfThere(false);
                        mArrayList.get(3).setIfThere(false);
                        mLaserTv.setText(mBtnName[0].toString());
                        if (!skeletonItems.isEmpty()) {
                            skeletonItems.get(0).getImageList().clear();
                        }
                        mPhotoImteLl.setVisibility(View.GONE);
                        mLaserTv.setTextColor(getResources().getColor(R.color.black));

                    }
                    // Marks the screen as edited.
                    isChange = true;
                }
            });
        }
        // Restores saved photos into the slot; a null data list leaves the slot's own list in
        // place.
        if (mSkeletonResultMap.containsKey(PICKEY)) {
            Value value = mSkeletonResultMap.get(PICKEY);
            Skeleton mSkeleton = new Skeleton();
            mSkeleton.setId(0);
            mSkeleton.setKey(PICKEY);
            mSkeleton.setTitle(getResources().getString(R.string.laser_ranging));
            if (value.getDataList() != null) {
                mSkeleton.setImageList(value.getDataList());
            }
            skeletonItems.add(mSkeleton);
        }
        // Shows only the first chosen option, with the same visibility and colour rules as the
        // click handler; if none is chosen the text and row stay as laid out.
        for (int i = 0; i < mArrayList.size(); i++) {
            if (mArrayList.get(i).isIfThere()) {
                mLaserTv.setText(mBtnName[i].toString());
                if (i == 0 || i == 3) {
                    mPhotoImteLl.setVisibility(View.GONE);
                    mLaserTv.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mPhotoImteLl.setVisibility(View.VISIBLE);
                    mLaserTv.setTextColor(getResources().getColor(R.color.red));
                }
                break;
            }
        }
        // Draws the thumbnail and badge for saved photos, or hides the frame when the list is
        // empty.
        if (skeletonItems.size() > 0) {
            setPhoto(skeletonItems.get(0).getImageList().size());
        }
    }

    /**
     * Builds the result as key → 1 for every chosen option. As a side effect it sets isPhoto from
     * the chosen keys, so it must be called before ResultLaser.
     */
    public ArrMapValue retrieveLaserDetectionValues() {
        ArrMapValue mArrMapValue = new ArrMapValue();
        List<ConditionMaintenance> mLaserList = mArrayList;
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < mLaserList.size(); i++) {
            if (mLaserList.get(i).isIfThere()) {
                map.put(mLaserList.get(i).getBtnKey(), 1);
                // Keys "2" and "3" require photos; with several chosen options the last one in
                // list order decides isPhoto. Example: only key "2" chosen gives the map {"2"=1}
                // and isPhoto true.
                if(mLaserList.get(i).getBtnKey().equals("2")){
                    isPhoto=true;
                }else if(mLaserList.get(i).getBtnKey().equals("3")){
                    isPhoto=true;
                }else{
                    isPhoto=false;
                }
            }
        }
        mArrMapValue.setLaserResult(map);
        return mArrMapValue;
    }

    /**
     * Writes one Value per photo slot into the caller's map under the slot's key and returns false
     * only when isPhoto is set and a slot has no images; with no slot it writes nothing and
     * returns true.
     */
    public boolean ResultLaser(HashMap<String, Value> map) {
        boolean isFinished = true;
        for (Skeleton skeleton : skeletonItems) {
            Value value = new Value();
            value.setId(skeleton.getIntValue());
            value.setDataList(skeleton.getImageList());
            // Slots are written to the map even when unfinished, so the caller gets the photo list
            // either way.
            if(isPhoto){
                if (isFinished && value.getDataList().size() < 1) {
                    isFinished = false;
                }
            }
            map.put(skeleton.getKey(), value);
        }
        return isFinished;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (data == null) {
                    return;
                }
                String path = data.getStringExtra("path");
                File tmp = new File(path);
                if (!tmp.exists() || !tmp.isFile()) {
                    Utils.showToast(context, R.string.camera_failed, true);
                    return;
                }
                // The compressed copy is named after the current time in milliseconds and saved in
                // BitmapToolkit.DIR_PHOTO; whether that file exists afterwards, not a return
                // value, decides success.
                String fileName = System.currentTimeMillis() + "";
                File newFile = new File(BitmapToolkit.DIR_PHOTO, fileName);
                BitmapToolkit.compressImgFile(tmp.getAbsolutePath(), newFile.getAbsolutePath());
                if (!newFile.exists() || !newFile.isFile()) {
                    Utils.showToast(context, R.string.camera_failed, true);
                } else {
                    isChange = true;
                    skeletonItems.get(0).getImageList().add(newFile.getAbsolutePath());
                    // The camera's file is deleted only after the compressed copy is confirmed and
                    // recorded, then the new file goes to the editor.
                    tmp.delete();
                    Intent intent = new Intent(this, PhotoProcessActivity.class);
                    intent.putExtra("image_file_path", newFile.getAbsolutePath());
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
                }
            } else if (requestCode == REQUEST_CODE_ALBUM) {
                if (data == null) {
                    Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                    return;
                }
                Uri imgUri = data.getData();
                if (null == imgUri) {
                    Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                    return;
                }
                String imgPath = imgUri.toString();
                // Content URIs from this gallery provider are refused with a toast before any
                // decoding.
                if (imgPath.startsWith("content://com.google.android.gallery3d")) {
                    Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                    return;
                }
                String fileName = System.currentTimeMillis() + "";
                File newFile = new File(BitmapToolkit.DIR_PHOTO, fileName);
                // Decodes the picked image; when decoding yields nothing no file is written, and
                // the existence check below reports the failure.
                WeakReference<Bitmap> bitMap = BitmapToolkit.GetBitMap(context, imgUri);
                if (bitMap != null) {
                    BitmapToolkit.compressBitmapToFile(bitMap,
                            newFile.getAbsolutePath());
                }
                if (newFile.exists() && newFile.isFile()) {
                    isChange = true;
                    skeletonItems.get(0).getImageList().add(newFile.getAbsolutePath());
                    Intent intent = new Intent(this, PhotoProcessActivity.class);
                    intent.putExtra("image_file_path", newFile.getAbsolutePath());
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
                } else {
                    Utils.showToast(context, R.string.select_photo_from_album_failed, true);
                }
            } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
                // The editor was given an existing path, so both caches are cleared before the
                // thumbnail is reloaded, letting the file at that path be decoded again.
                mImageLoader.clearMemoryCache();
                mImageLoader.clearDiscCache();
                setPhoto(skeletonItems.get(0).getImageList().size());
            } else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
                if (data != null && data.hasExtra("isChanged")) {
                    boolean isChanged = data.getBooleanExtra("isChanged", false);
                    // Only a true flag is copied, so an earlier edit is never reset here.
                    if (isChanged) {
                        isChange = isChanged;
                    }
                }
                if (data != null && data.hasExtra("images")) {
                    String[] urls = data.getStringArrayExtra("images");
                    // The pager's array replaces the whole image list, so removals made there
                    // carry over.
                    skeletonItems.get(0).getImageList().clear();
                    for (int i = 0; i < urls.length; i++) {
                        skeletonItems.get(0).getImageList().add(urls[i]);
                    }
                    setPhoto(skeletonItems.get(0).getImageList().size());
                }

            }
        }
    }

    /**
     * Shows the count badge and the first image's thumbnail, or hides both when the count is zero.
     */
    private void setPhoto(int size) {
        if (size == 0) {
            mPhotoFl.setVisibility(View.GONE);
            mBage.hide();
        } else {
            String imagePath = skeletonItems.get(0).getImageList().get(0);
            String uri = "";
            // Local paths become file URIs; server paths have a suffix swapped before loading.
            if (Utils.IsLocalFilePath(imagePath)) {
                // 如果是本地路径
                uri = Uri.fromFile(new File(imagePath)).toString();
            } else {
                // 否则是服务器文件
                if (imagePath.indexOf(Utils.CONSTANT) != -1) {
                    // Example: a path containing Utils.CONSTANT with "!1024" in it is loaded with
                    // "!72" instead; otherwise "_1024-1024_9_0_0" becomes "_72-72_9_0_0". Paths
                    // with neither pattern load unchanged.
                    uri = imagePath.replace("!1024", "!72");
                } else {
                    uri = imagePath.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
                }
            }
            // The tag holds the URI currently shown in the thumbnail.
            mPhotoIv.setTag(uri);
            mImageLoader.displayImage(uri, mPhotoIv, mOptions, mAnimateFirstListener);
            mBage.setText(size + "");
            mBage.show();
            mPhotoFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades an image in for 500 ms only the first time its URI finishes loading; the static
     * synchronized list remembers URIs across all instances for the life of the process, so later
     * loads of the same URI appear at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
