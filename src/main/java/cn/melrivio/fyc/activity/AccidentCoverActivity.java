/*
 * Shows a list of body panels, each with a status and optional photos, restores any earlier result
 * passed in through the intent and lets the user change statuses and attach photos. initData fills
 * the covers list first, because initView hands that same list and the submitted flag to
 * AccidentCoverAdapter; from then on the adapter holds the row data. Row callbacks open a status
 * dialog, an image pager, or a camera or album chooser, and they store the tapped row in
 * mCurrentPhotoIndex for onActivityResult to use. retrieveDetectionValues reads the adapter rows
 * back into a key-to-Value map and reports whether every non-normal row has at least one photo.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.AccidentCoverAdapter;
import cn.melrivio.fyc.model.Covertion;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车身状况检查
 * 
 */
public class AccidentCoverActivity extends BaseActivity {

    private ListView mListView = null;
    private TextView mSubjectTv = null;

    /**
     * Row that the pending camera, album or image-pager result belongs to; it is set before each
     * of those activities starts and read when its result comes back.
     */
    private int mCurrentPhotoIndex = 0;
    private ArrayList<Covertion> covers = new ArrayList<Covertion>();
    /**
     * Earlier results keyed by the entries of R.array.cover_keys; it stays empty when the intent
     * carries none.
     */
    private HashMap<String, Value> mCoverResultMap = new HashMap<String, Value>();
    private AccidentCoverAdapter mCoverAdapter = null;

    /**
     * When true, the adapter and the image pager get a read-only flag, so submitted results can be
     * viewed but not edited.
     */
    private boolean mIsSubmitted = false;
    private boolean isAllGranted;
    private final static int REQUEST_CODE_CAMERA = 1;
    private final static int REQUEST_CODE_ALBUM = 2;
    private final static int REQUEST_CODE_SHOW_IMAGES = 3;
    private final static int REQUEST_CODE_IMAGE_EDIT = 4;
    /**
     * Status codes stored as Covertion int values and Value ids; only NORMAL_VALUE is 1, so
     * "greater than 1" elsewhere means any non-normal status.
     */
    public static final int NORMAL_VALUE = 1;
    public static final int DISREPAIR_VALUE = 2;
    public static final int REPLACE_VALUE = 5;
    public static final int REPAIR_VALUE = 6;
    public static final int CONVERSION_VALUE = 7;
    public static final int RUST_VALUE = 8;
    public static final String EXTRA_ACCIDENT_COVER_RESULT = "accident_cover_result";

    private Context mContext = this;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private String[] permission = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_cover);

        // Must run before initView, because the adapter is built over the covers list and
        // mIsSubmitted that initData fills.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        if (getIntent().hasExtra(EXTRA_ACCIDENT_COVER_RESULT)) {
            try {
                // If the extra cannot be cast, the exception is printed and the empty map stays,
                // so every row starts as normal.
                mCoverResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_ACCIDENT_COVER_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        buildeCover();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.manual_list);
        mSubjectTv = (TextView) findViewById(R.id.title_tv);
        mSubjectTv.setText(getString(R.string.check_part));

        // The last argument passes the submitted flag to the adapter, and the starting value of 0
        // passed before the listener is kept as given.
        mCoverAdapter = new AccidentCoverAdapter(mContext, mListView, covers, 0, new AccidentCoverAdapter.IItemOnClickListener() {

            @Override
            public void onPhotoClick(String[] images, String messageId, int position) {
                if (images != null && images.length > 0) {
                    // Although the images are for one row, the index sent to the pager is the same
                    // position, and it is also saved so a REQUEST_CODE_SHOW_IMAGES result updates
                    // that row.
                    mCurrentPhotoIndex = position;
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("title", messageId);
                    intent.putExtra("index", position);
                    intent.putExtra("editable", !mIsSubmitted);
                    startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
                }
            }

            @Override
            public void onClick(final Covertion item, final int position) {
                // Rows 2, 3 and 10 use a different entries array from the other rows; the chosen
                // index is mapped to a status in showSelectDialog either way.
                if (position != 2 && position != 3 && position != 10) {
                    showSelectDialog(item, position, R.array.cover_select_entries);
                } else {
                    showSelectDialog(item, position, R.array.cover_select_entries_fix);
                }
            }

            @Override
            public void onAddPhotoClick(Covertion item, int position) {
                if (!BitmapToolkit.sdAvailable()) {
                    // 未发现SD卡
                    Utils.showToast(context, R.string.sd_unfind, true);
                } else {
                    if (BitmapToolkit.isSdFullStorage()) {
                        // 存储容量不足
                        Utils.showToast(context, R.string.sd_full_storage, true);
                    } else {
                        // 判断权限
                        isAllGranted = Utils.checkPermissionAllGranted(context, permission);
                        // When any permission is missing, the photo source dialog is not shown
                        // here; after agreeing, the user has to tap add again once permissions are
                        // granted.
                        if (!isAllGranted) {
                            // 这里就是正常的项目中需要的权限
                            Utils.ShowCustomDialog(context, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消",
                                    new Utils.OnDialogDismissListener() {
                                @Override
                                public void onClick() {
                                    ActivityCompat.requestPermissions(getParent(), permission, 10000);
                                }
                            }, null);
                        } else {
                            // 已全部授权，选择照片来源
                            showSelectPhotoDialog(position);
                        }
                    }
                }
            }
        }, mIsSubmitted);
        // Stops image loading while the list scrolls or flings, which keeps scrolling smooth with
        // many thumbnails.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        mListView.setAdapter(mCoverAdapter);
    }

    /**
     * Builds one row per entry of R.array.conver_values, taking its key from R.array.cover_keys at
     * the same index, so the key array must be at least as long. For example, a saved Value with
     * id 5 and two photos gives a row with status 5 and those two photos. A saved id of 1 keeps no
     * photos, even if some were stored.
     */
    private void buildeCover() {
        String[] conver_values = getApplication().getResources().getStringArray(R.array.conver_values);
        String[] cover_keys = getApplication().getResources().getStringArray(R.array.cover_keys);
        int size = conver_values.length;
        for (int i = 0; i < size; i++) {
            // item init
            Covertion item = new Covertion();
            item.setTitle(conver_values[i]);
            String key = cover_keys[i];
            item.setKey(key);
            if (mCoverResultMap.containsKey(key)) {
                Value value = mCoverResultMap.get(key);
                item.setIntValue(value.getId());
                if (value.getId() > 1 && value.getDataList() != null) {
                    item.setImageList(value.getDataList());
                }
            } else {
                // 正常
                item.setIntValue(NORMAL_VALUE);
            }
            covers.add(item);
        }
    }

    /**
     * 显示选择（异常，修复，替换）对议框
     *
     * @param stringArrayId
     */
    private void showSelectDialog(final Covertion item, final int position, int stringArrayId) {
        // The which index maps to statuses in order: 0 to 1, 1 to 2, 2 to 5, 3 to 6, 4 to 7 and 5
        // to 8.
        Utils.showAlertDialog(context, item.getTitle(), stringArrayId, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 正常
                        if (item.getIntValue() > 1 && item.getImageList() != null && item.getImageList().size() > 0) {
                            // 切换时，需要弹出确认框
                            showChangeStatusConfirmDialog(item, NORMAL_VALUE, position);
                        } else {
                            isChange = true;
                            item.setIntValue(NORMAL_VALUE);
                        }
                        break;
                    case 1:
                        // 异常
                        isChange = true;
                        item.setIntValue(DISREPAIR_VALUE);
                        break;
                    case 2:
                        // 替换
                        isChange = true;
                        item.setIntValue(REPLACE_VALUE);
                        break;
                    case 3:
                        // 修复
                        isChange = true;
                        item.setIntValue(REPAIR_VALUE);
                        break;
                    case 4:
                        // 断板/接头
                        isChange = true;
                        item.setIntValue(CONVERSION_VALUE);
                        break;
                    case 5:
                        // 锈蚀/色差
                        isChange = true;
                        item.setIntValue(RUST_VALUE);
                        break;
                    default:
                        break;
                }
                // Runs right away, even while a confirm dialog is still open; the confirm callback
                // refreshes the row again after it changes it.
                mCoverAdapter.updateItem(position);
                //此处不会增加或者减少数据结构的容量，不用清理缓存
            }
        });

    }

    /**
     * 照片的选择：相册或照相
     */
    private void showSelectPhotoDialog(final int position) {
        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved before either branch, so the camera or album result is attached to the row
                // that asked for it.
                mCurrentPhotoIndex = position;
                if (which == 0) {
                    //拍照
                    Intent intent = new Intent();
                    intent.setClass(AccidentCoverActivity.this, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    //打开系统相册
                    Intent selectPic = new Intent(Intent.ACTION_GET_CONTENT);
                    selectPic.addCategory(Intent.CATEGORY_OPENABLE);
                    selectPic.setType("image/*");
                    startActivityForResult(selectPic, REQUEST_CODE_ALBUM);
                }
            }
        });
    }

    private void showChangeStatusConfirmDialog(final Covertion item, final int value, final int position) {
        Utils.ShowCustomDialog(this, getString(R.string.prompt), getString(R.string.lose_photo_message),
                getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
                    @Override
                    public void onClick() {
                        isChange = true;
                        // Clears the row's photos along with the status change, because normal
                        // rows do not keep photos when they are saved or restored.
                        item.setImageList(new ArrayList<String>());
                        item.setIntValue(value);
                        mCoverAdapter.updateItem(position);
                        //此处不会增加或者减少数据结构的容量，不用清理缓存
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed activities leave every row unchanged, for all request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            //自定义拍照返回
            if (data == null) {
                return;
            }
            String path = data.getStringExtra("path");
            File file = new File(path);
            // Checking that a real file exists protects against a returned path that was never
            // written.
            if (file.exists() && file.isFile()) {
                isChange = true;
                mCoverAdapter.addItemPhoto(mCurrentPhotoIndex, path);
                // The cache is cleared after a photo is added, unlike status changes, which only
                // refresh a row.
                mCoverAdapter.clearCache();
            } else {
                Utils.showToast(context, R.string.camera_failed, true);
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            //跳转至系统相册返回
            //相册返回
            if (data == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            Uri albumUri = data.getData();
            if (albumUri == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            // URIs with this prefix are rejected with a toast before any decoding is tried.
            if (albumUri.toString().startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }

            // The current time in milliseconds is used as the file name, which gives each album
            // copy its own name inside BitmapToolkit.DIR_PHOTO.
            String filename = "" + System.currentTimeMillis();
            File imgPath = new File(BitmapToolkit.DIR_PHOTO, filename);
            WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, albumUri);
            if (bitmap != null) {
                BitmapToolkit.compressBitmapToFile(bitmap, imgPath.getAbsolutePath());
            }
            //相册返回后，判断返回的照片是否存在切是否是文件
            if (imgPath.exists() && imgPath.isFile()) {
                isChange = true;
                //添加新的图片路径
                mCoverAdapter.addItemPhoto(mCurrentPhotoIndex, imgPath.getAbsolutePath());
                //既然添加路径完成了，然后需要清理缓存
                mCoverAdapter.clearCache();
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }
        } else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
            if (data != null && data.hasExtra("isChanged")) {
                boolean changed = data.getBooleanExtra("isChanged", false);
                if (changed) {
                    isChange = changed;
                }
            }
            if (data != null && data.hasExtra("images")) {
                String[] images = data.getStringArrayExtra("images");
                // The pager sends back the full image list after viewing or editing, and it
                // replaces the photos of the row saved in mCurrentPhotoIndex.
                mCoverAdapter.updateItemImages(mCurrentPhotoIndex, images);
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
            String path = data.getStringExtra("imagePath");
            mCoverAdapter.addItemPhoto(mCurrentPhotoIndex, path);
            mCoverAdapter.clearCache();
        }
    }

    /**
     * 结果提取
     * 
     * @param map
     * @return
     */
    public boolean retrieveDetectionValues(HashMap<String, Value> map) {
        boolean isOk = true;
        for (Covertion item : mCoverAdapter.getData()) {
            Value value = new Value();
            value.setId(item.getIntValue());
            value.setDataList(item.getImageList());
            if (isOk && value.getId() > 1 && value.getDataList().size() < 1) {
                isOk = false; // 有异常或修复没有照片
            }
            map.put(item.getKey(), value);
        }
        return isOk;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Drops the references to the row list and the restored map before the activity is
        // destroyed.
        covers = null;
        mCoverResultMap = null;
        super.onDestroy();
    }
}
