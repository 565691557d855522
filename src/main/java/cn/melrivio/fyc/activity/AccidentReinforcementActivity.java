/*
 * Shows an editable checklist of reinforcement parts, one row per entry of two paired string
 * arrays, where each row holds a rating code and a list of photo paths. initData reads earlier
 * results from the launching intent, buildeRein turns them into Covertion rows, and initView hands
 * the rows to AccidentReinforcementAdapter with a listener that opens the rating, photo source and
 * image viewer dialogs or screens. Photos come back through onActivityResult and go to the row in
 * mCurrentPhotoIndex, so that field must be set before any photo screen starts. getDetectionValues
 * copies the rows back into a map keyed by part key.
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
import cn.melrivio.fyc.adapter.AccidentReinforcementAdapter;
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
import java.util.List;

/**
 * Each edit that alters a row sets the inherited isChange flag to true, and nothing in this class
 * clears it.
 */
public class AccidentReinforcementActivity extends BaseActivity {

    private ListView mListView = null;
    private TextView mSubjectTv = null;
    private AccidentReinforcementAdapter mDetectionAdapter = null;
    /**
     * Read from the is_submitted intent extra; it is passed to the adapter, and when true the
     * image viewer is opened with editing turned off.
     */
    private boolean mIsSubmitted = false;
    /**
     * Earlier results keyed by part key; replaced by the intent's serialized map when present, and
     * left empty if the extra is missing or the cast throws, so every row then starts as normal.
     */
    private HashMap<String, Value> mResultMap = new HashMap<>();
    /**
     * Rows built once in buildeRein and passed to the adapter; getDetectionValues later reads the
     * adapter's data rather than this field.
     */
    private ArrayList<Covertion> mRein = new ArrayList<>();
    private Context mContext = this;

    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_SHOW_IMAGES = 3;
    private static final int REQUEST_CODE_IMAGE_EDIT = 4;
    /**
     * Row that the next camera, album or image viewer result applies to; set just before each of
     * those screens starts, since onActivityResult only receives the request code.
     */
    private int mCurrentPhotoIndex = 0;
    public static final String EXTRA_ACCIDENT_REINFORCEMENT_RESULT = "accident_reinforcement_result";
    /**
     * Rating code for an undamaged part; higher codes mark damage and are the only ones that keep
     * photos when rows are built.
     */
    public static final int NORMAL_VALUE = 1;

    /**
     * Static, so it outlives this activity; onDestroy sets it back to true.
     */
    public static boolean isClickEnable = true;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private boolean isAllGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_cover);
        initData();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checked together before adding a photo; all three must be granted for the photo source
     * dialog to open.
     */
    private String[] permission = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private void initData() {
        mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        // The hasExtra guard keeps the default empty map when the activity is opened without prior
        // results.
        if (getIntent().hasExtra(EXTRA_ACCIDENT_REINFORCEMENT_RESULT)) {
            try {
                mResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_ACCIDENT_REINFORCEMENT_RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run after the map is loaded, because each row's starting rating and photos are
        // taken from it.
        buildeRein();
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.manual_list);

        mSubjectTv = (TextView) findViewById(R.id.title_tv);
        mSubjectTv.setText(getString(R.string.check_part));

        mDetectionAdapter = new AccidentReinforcementAdapter(mContext, mListView, mRein, 0,
                new AccidentReinforcementAdapter.IItemOnClickListener() {
                    @Override
                    public void onPhotoClick(String[] images, String title, int index) {
                        // Null or empty image arrays are ignored, so the viewer never opens with
                        // nothing to show.
                        if (images != null && images.length > 0) {
                            mCurrentPhotoIndex = index;
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("images", images);
                            intent.putExtra("title", title);
                            intent.putExtra("index", index);
                            // Viewing stays possible after submission, but the viewer is told to
                            // block edits.
                            intent.putExtra("editable", !mIsSubmitted);
                            startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
                        }
                    }

                    @Override
                    public void onClick(Covertion covertion, int index) {
                        // these parts offer the alternative option list
                        if (index == 4 || index == 6 || index == 14 || index == 15 || index == 16) {
                            // Rows 4, 6, 14, 15 and 16 get the alternate entries array and all
                            // other rows the default one; showSelectDialog maps the chosen
                            // position to a rating.
                            showSelectDialog(covertion, index, R.array.reinforcement_select_entries_fix);
                        } else {
                            showSelectDialog(covertion, index, R.array.reinforcement_select_entries);
                        }

                    }

                    @Override
                    public void onAddPhotoClick(Covertion covertion, int index) {
                        // Storage is checked before permissions: a missing card and a full card
                        // each end with a toast and no dialog.
                        if (!BitmapToolkit.sdAvailable()) {
                            Utils.showToast(context, R.string.sd_unfind, true);
                        } else if (BitmapToolkit.isSdFullStorage()) {
                            Utils.showToast(context, R.string.sd_full_storage, true);
                        } else {
                            isAllGranted = Utils.checkPermissionAllGranted(context, permission);
                            // When any permission is missing, confirming the dialog only sends the
                            // permission request with request code 10000; the photo source dialog
                            // is not opened on this tap, so the user taps again once access is
                            // granted.
                            if (!isAllGranted) {
                                Utils.ShowCustomDialog(context, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
                                    @Override
                                    public void onClick() {
                                        ActivityCompat.requestPermissions(getParent(),
                                                permission, 10000);
                                    }
                                },null);
                            } else {
                                showSelectPhotoDialog(index);
                            }
                        }
                    }

                }, mIsSubmitted);

        // Pauses image loading while the list scrolls, both during touch scrolling and during a
        // fling.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        mListView.setAdapter(mDetectionAdapter);

    }

    /**
     * Pairs names[i] with keys[i] by position, so both arrays must share one order and keys must
     * be at least as long as names. A key stored with id 3 and a photo list gives rating 3 with
     * those photos; a stored id 1 keeps rating 1 but drops any photos; a key not stored gets
     * rating 1.
     */
    private void buildeRein() {
        String[] names = getResources().getStringArray(R.array.reinforcement_values);
        String[] values = getResources().getStringArray(R.array.reinforcement_keys);
        int count = names.length;
        for (int i = 0; i < count; i++) {
            Covertion covertion = new Covertion();
            covertion.setTitle(names[i]);
            String key = values[i];
            covertion.setKey(key);
            if (mResultMap.containsKey(key)) {
                Value value = mResultMap.get(key);
                covertion.setIntValue(value.getId());
                if (value.getId() > NORMAL_VALUE && value.getDataList() != null) {
                    covertion.setImageList(value.getDataList());
                }
            } else {
                covertion.setIntValue(NORMAL_VALUE);
            }
            mRein.add(covertion);
        }
    }

    /**
     * Rating codes stored in the row's int value; dialog positions 1 to 5 map to 2, 3, 4, 5 and 6
     * in that order.
     */
    private static final int LOOSE_SCAR_VALUE = 4;
    private static final int REPLACE_SCAR_VALUE = 5;
    private static final int RUST_SCAR_VALUE = 6;
    private static final int SEVERE_SCAR_VALUE = 3;
    private static final int SLIGHT_SCAR_VALUE = 2;

    private void showSelectDialog(final Covertion covertion, final int index, int arrayResId) {
        Utils.showAlertDialog(context, covertion.getTitle(), arrayResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 resets the part to normal. If the row is rated above normal and still
                // has photos, the reset waits for the confirm dialog, which clears the photos;
                // otherwise it applies at once. Other positions set their rating and keep any
                // photos.
                switch (which) {
                    case 0:
                        if (covertion.getIntValue() > NORMAL_VALUE
                                && covertion.getImageList() != null
                                && covertion.getImageList().size() > 0) {
                            showChangeStatusConfirmDialog(covertion, NORMAL_VALUE, index);
                        } else {
                            isChange = true;
                            covertion.setIntValue(NORMAL_VALUE);
                        }
                        break;
                    case 1:
                        isChange = true;
                        covertion.setIntValue(SLIGHT_SCAR_VALUE);
                        break;
                    case 2:
                        isChange = true;
                        covertion.setIntValue(SEVERE_SCAR_VALUE);
                        break;
                    case 3:
                        isChange = true;
                        covertion.setIntValue(LOOSE_SCAR_VALUE);
                        break;
                    case 4:
                        isChange = true;
                        covertion.setIntValue(REPLACE_SCAR_VALUE);
                        break;
                    case 5:
                        isChange = true;
                        covertion.setIntValue(RUST_SCAR_VALUE);
                        break;
                }
                // Runs for every choice, so while the confirm dialog is pending the row is redrawn
                // with its old rating; the confirm callback redraws it again.
                mDetectionAdapter.updateItem(index);
            }
        });
    }

    private void showSelectPhotoDialog(final int index) {
        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before either screen starts so the returned photo is added to the tapped
                // row.
                mCurrentPhotoIndex = index;
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setClass(AccidentReinforcementActivity.this, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    // The album pick uses the system content chooser limited to images; the result
                    // comes back as a URI in the intent data.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            }
        });
    }

    /**
     * Used only when resetting a damaged row that has photos; on confirm the photo list is
     * replaced by an empty one before the rating changes, and cancel leaves the row untouched.
     */
    private void showChangeStatusConfirmDialog(final Covertion item,
                                               final int value, final int index) {
        Utils.ShowCustomDialog(this, getString(R.string.prompt),
                getString(R.string.lose_photo_message),
                getString(R.string.ok), getString(R.string.cancel),
                new Utils.OnDialogDismissListener() {
                    @Override
                    public void onClick() {
                        isChange = true;
                        item.setImageList(new ArrayList<String>());
                        item.setIntValue(value);
                        mDetectionAdapter.updateItem(index);
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed screens change nothing, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data == null) {
                return;
            }
            // The camera screen returns the saved file path; the photo is kept only if that path
            // names an existing regular file.
            String photoPath = data.getStringExtra("path");
            File picture = new File(photoPath);
            if (picture.exists() && picture.isFile()) {
                isChange = true;
                mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex,
                        photoPath);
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
            String scheme = uri.toString();
            // Content URIs with this prefix are refused with a toast instead of being decoded.
            if (scheme.startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }

            // The album image is copied into the photo directory under a name made from the
            // current time in milliseconds.
            String id = System.currentTimeMillis() + "";
            File dest = new File(BitmapToolkit.DIR_PHOTO, id);
            WeakReference<Bitmap> src = BitmapToolkit.GetBitMap(context, uri);
            if (src != null)
                BitmapToolkit.compressBitmapToFile(src, dest.getAbsolutePath());
            // Success is judged by whether the compressed file exists, not by a return value, so a
            // null bitmap from decoding falls through to the failure toast.
            if (dest.exists() && dest.isFile()) {
                isChange = true;
                mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex,
                        dest.getAbsolutePath());
                mDetectionAdapter.clearCache();
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }
        } else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
            if (data != null) {
                // isChanged can only raise the isChange flag; a false value leaves an earlier true
                // in place.
                if (data.hasExtra("isChanged")) {
                    boolean result = data.getBooleanExtra("isChanged", false);
                    if (result) {
                        isChange = result;
                    }
                }

                // The viewer's returned array replaces the row's image list, which is how
                // deletions made in the viewer reach the adapter.
                if (data.hasExtra("images")) {
                    String[] images = data.getStringArrayExtra("images");
                    mDetectionAdapter.updateItemImages(mCurrentPhotoIndex,
                            images);
                }
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
            // Adds the returned edited image path to the current row, as the camera branch does.
            String imagePath = data.getStringExtra("imagePath");
            mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex, imagePath);
            mDetectionAdapter.clearCache();
        }
    }

    /**
     * Fills the caller's map with one Value per row, keyed by part key, and returns false if any
     * row rated above normal has no photos. Every row is still written after the first gap is
     * found; for example rows rated 1, 3 with two photos and 2 with none give three entries and
     * false.
     */
    public boolean getDetectionValues(HashMap<String, Value> map) {
        boolean isAllInput = true;
        List<Covertion> data = mDetectionAdapter.getData();
        for (Covertion covertion : data) {
            Value value = new Value();
            value.setId(covertion.getIntValue());
            value.setDataList(covertion.getImageList());
            if (isAllInput && value.getId() > NORMAL_VALUE && value.getDataList().size() < 1) {
                isAllInput = false;
            }
            map.put(covertion.getKey(), value);
        }
        return isAllInput;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static flag, which would otherwise keep its last value for the next
        // instance.
        isClickEnable = true;
        // Drops the references to the result map, the rows and the adapter once the activity is
        // destroyed.
        mResultMap = null;
        mRein = null;
        mDetectionAdapter = null;
    }

}
