/*
 * Shows a checklist of fire-facility items in four headed sections, each item holding an integer
 * status and a list of photo paths. The user can change a status, attach photos from the camera or
 * the album, and review them. Items are built from string-array resources and prefilled from a
 * serializable map passed in the intent; getFireDetectionValues writes them back into a map under
 * the same keys. mCurrentPhotoIndex carries the row position from the click that starts another
 * activity to onActivityResult, which adds or replaces that row's photos and sets the inherited
 * isChange flag.
 */
package cn.melrivio.fyc.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.DetectionAdapter;
import cn.melrivio.fyc.model.FireModel;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消防设施检测
 */
public class FireActivity extends BaseActivity {

    /**
     * Intent key for a HashMap from item key to Value, used to prefill the list.
     */
    public static final String EXTRA_FIRE_DETECTION_RESULT = "fire_detection_result";

    private StickyListHeadersListView mDetectionLv = null;
    private DetectionAdapter mDetectionAdapter = null;

    /**
     * Read from the is_submitted extra. It is passed to the adapter, and its inverse becomes the
     * image pager's editable flag.
     */
    private boolean mIsSubmitted = false;
    /**
     * Starts empty, so buildeDetection can look keys up even when no result extra is given.
     */
    private HashMap<String, Value> mFireResultMap = new HashMap<>();

    /**
     * Row position of the item whose photos are being added or viewed. It is set before launching
     * the camera, album or pager and read when the result returns.
     */
    private int mCurrentPhotoIndex = 0;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_SHOW_IMAGES = 3;
    private static final int REQUEST_CODE_IMAGE_EDIT = 4;

    private boolean isAllGranted;
    /**
     * All three must be granted before the photo-source dialog is shown.
     */
    private String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);
        // initData must run before setData, because buildeDetection reads mFireResultMap and the
        // adapter reads mIsSubmitted.
        initData();
        initView();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        if (getIntent().hasExtra(EXTRA_FIRE_DETECTION_RESULT)) {
            try {
                // If reading or casting the extra throws, the exception is logged and the empty
                // map is kept.
                mFireResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_FIRE_DETECTION_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        mDetectionLv = (StickyListHeadersListView) findViewById(R.id.detection_listView);
    }

    private void setData() {
        ArrayList<FireModel> dataList = new ArrayList<>();

        // keys_fire is one flat array covering all four sections in order; each section's keys
        // start at the sum of the lengths of the title arrays before it.
        String[] keys_fire = getStrArr(R.array.fire_key_entries);
        String[] titles_tab = getStrArr(R.array.fire_tabspec_entries);

        String[] titles_line = getStrArr(R.array.frie_line_entries);
        dataList.addAll(buildeDetection(0, titles_tab[0], titles_line, keys_fire, 0));

        // Example: with 5 line titles and 3 sign titles, sign keys start at index 5 and insurance
        // keys at index 8.
        int index_sgin = titles_line.length;
        String[] ii_sgin = getStrArr(R.array.frie_sign_entries);
        dataList.addAll(buildeDetection(1, titles_tab[1], ii_sgin, keys_fire, index_sgin));

        int index_ins = titles_line.length + ii_sgin.length;
        String[] ii_ins = getStrArr(R.array.fire_insurance_check_entries);
        dataList.addAll(buildeDetection(2, titles_tab[2], ii_ins, keys_fire, index_ins));

        int index_blu = titles_line.length + ii_sgin.length + ii_ins.length;
        String[] ii_blu = getStrArr(R.array.fire_bluing_values);
        dataList.addAll(buildeDetection(3, titles_tab[3], ii_blu, keys_fire, index_blu));

        mDetectionAdapter = new DetectionAdapter(this, dataList, mIsSubmitted, new DetectionAdapter.IItemOnClickListener() {

            @Override
            public void onClickItems(final FireModel item) {
                Utils.showAlertDialog(context, item.getTitle(), R.array.have_entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // have_values runs parallel to have_entries, so the chosen row index picks
                        // the numeric status.
                        int value = Integer.parseInt(getResources().getStringArray(R.array.have_values)[which]);
                        item.setValue(value);
                        isChange = true;
                        mDetectionAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAddPhotoClick(FireModel model, int position) {
                // Photos need an SD card that is present and not full, plus granted permissions;
                // only then is the camera or album choice offered.
                if (!BitmapToolkit.sdAvailable()) {
                    Utils.showToast(context, R.string.sd_unfind, true);
                } else if (BitmapToolkit.isSdFullStorage()) {
                    Utils.showToast(context, R.string.sd_full_storage, true);
                } else {
                    isAllGranted = Utils.checkPermissionAllGranted(context, permission);
                    if (!isAllGranted) {
                        Utils.ShowCustomDialog(context, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
                            @Override
                            public void onClick() {
                                ActivityCompat.requestPermissions(getParent(), permission, 10000);
                            }
                        }, null);
                    } else {
                        showSelectPhotoDialog(position);
                    }
                }
            }

            @Override
            public void onPhotoClick(String[] images, String title, int position) {
                // An empty or null image list opens nothing.
                if (images != null && images.length > 0) {
                    mCurrentPhotoIndex = position;
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("title", title);
                    intent.putExtra("index", position);
                    intent.putExtra("editable", (!mIsSubmitted));
                    startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
                }
            }
        });
        mDetectionLv.setAdapter(mDetectionAdapter);
    }

    /**
     * Creates one model per title in keyList, tagged with the section number and header name, with
     * its key taken from typeList at index + i. A key found in mFireResultMap supplies the status
     * id and, when non-null, the photo list; otherwise status 2 is used. typeList must hold at
     * least index + keyList.length entries, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private List<FireModel> buildeDetection(int tag, String nameHeader, String[] keyList, String[] typeList, int index) {
        List<FireModel> list = new ArrayList<>();
        for (int i = 0; i < keyList.length; i++) {
            FireModel model = new FireModel();
            model.setHeaderTag(tag);
            model.setHeaderName(nameHeader);
            model.setTitle(keyList[i]);
            String type = typeList[index + i];
            model.setKey(type);
            if (mFireResultMap.containsKey(type)) {
                Value value = mFireResultMap.get(type);
                model.setValue(value.getId());
                if (value.getDataList() != null) {
                    model.setImageList(value.getDataList());
                }
            } else {
                model.setValue(2);
            }
            list.add(model);
        }
        return list;
    }

    private void showChangeStatusConfirmDialog(int position) {
        Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.lose_photo_message), getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
            @Override
            public void onClick() {
                // Confirming only marks the data as changed.
                isChange = true;

            }
        }, null);
    }

    /**
     * 获取消防检测结果
     */
    public boolean getFireDetectionValues(HashMap<String, Value> fireBaseInfoMap) {
        // Each row becomes a Value holding its status and photo list; a key already in the
        // caller's map is overwritten. Returns true in every case.
        for (FireModel model : mDetectionAdapter.getData()) {
            Value info = new Value();
            info.setId(model.getValue());
            info.setDataList(model.getImageList());
            fireBaseInfoMap.put(model.getKey(), info);
        }
        return true;
    }

    /**
     * 显示选择照片对话框
     */
    private void showSelectPhotoDialog(final int position) {

        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recorded here so onActivityResult knows which row gets the photo.
                mCurrentPhotoIndex = position;
                // Choice 0 opens the in-app camera; any other choice opens a system picker for
                // openable image content.
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setClass(FireActivity.this, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing for any request, including the pager.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data == null) {
                return;
            }
            // 读取照相机数据
            String imagePath = data.getStringExtra("path");
            // The camera returns a file path in the path extra; the photo is added only if that
            // path is an existing regular file.
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                isChange = true;
                mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex, imagePath);
                mDetectionAdapter.clearCache();
            } else {
                Utils.showToast(context, R.string.camera_failed, true);
            }

        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (data == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            // Images from this Google gallery provider are refused with a message instead of being
            // loaded.
            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }
            // 压缩后的图片路径
            String imageName = System.currentTimeMillis() + "";
            WeakReference<Bitmap> weakCameraBitmap;
            File pcfile;
            // The album image is copied into BitmapToolkit.DIR_PHOTO under a millisecond-timestamp
            // name, so the row stores a local file path rather than the content URI.
            File apkFile = new File(
                    BitmapToolkit.DIR_PHOTO, imageName);
            weakCameraBitmap = BitmapToolkit.GetBitMap(context,
                    uri);
            if (weakCameraBitmap != null) {
                BitmapToolkit.compressBitmapToFile(weakCameraBitmap, apkFile.getAbsolutePath());
            }
            pcfile = new File(apkFile.getAbsolutePath());
            // Success is judged by the file existing afterwards; if GetBitMap returned null,
            // nothing is written and the failure toast is shown.
            if (pcfile.exists() && pcfile.isFile()) {
                isChange = true;
                mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex, apkFile.getAbsolutePath());
                mDetectionAdapter.clearCache();
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }

        } else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
            // A pager result can only set isChange to true, never clear it.
            if (data != null && data.hasExtra("isChanged")) {
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    isChange = isChanged;
                }
            }
            if (data != null && data.hasExtra("images")) {
                String[] images = data.getStringArrayExtra("images");
                // The returned array replaces the row's images rather than adding to them.
                mDetectionAdapter.updateItemImages(mCurrentPhotoIndex, images);
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
            // 编辑完成之后，返回图片路径
            String singleImg = data.getStringExtra("imagePath");
            // The edited image is appended to the remembered row, the same way a camera photo is.
            mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex, singleImg);
            mDetectionAdapter.clearCache();
        }
    }

}
