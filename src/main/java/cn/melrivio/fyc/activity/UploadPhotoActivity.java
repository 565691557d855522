/*
 * Shows a car's photo slots in a sticky-header list and lets the user fill, view, name or clear
 * each slot. Intent extras supply the config type, the submitted flag and an optional saved
 * CarPhoto list. initDate rebuilds the sections from that list, and setData builds them from
 * resource templates when no list is given. Both fill photodata, which CarPhotoAdapter renders.
 * Each tap records the section in positions and the child slot in mCurrentPhotoIndex before it
 * starts the camera, album or pager activity, and onActivityResult reads those two fields back to
 * decide which slot receives the result. Filling the last slot of a section opens a naming dialog
 * that appends a fresh empty slot, and isComplete and getUploadPhoto expose the finished state to
 * callers.
 */
package cn.melrivio.fyc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.CarPhotoAdapter;
import cn.melrivio.fyc.model.CarModel;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UploadPhotoActivity extends BaseActivity {

    /**
     * Sticky-header list bound to the adapter in initView.
     */
    private StickyListHeadersListView mPhoto = null;
    /**
     * Read from the "is_submitted" extra. When true, taps only open a read-only pager, the adapter
     * is built in submitted mode and initDate keeps a narrower set of saved photos.
     */
    private boolean isSubmitted = false;
    /**
     * Intent extra key under which a serializable ArrayList of CarPhoto is passed in.
     */
    public static final String CAR_PHOTO = "car_photo";
    private CarPhotoAdapter adapter;
    /**
     * Child index of the slot last tapped inside its section. onActivityResult and setAddPhoto
     * write the returned photo at this index. The pager paths first convert it to an index among
     * filled slots only.
     */
    private int mCurrentPhotoIndex = 0;
    /**
     * Sections shown by the list, each a CarModel holding its CarPhoto slots. Both setData and
     * initDate add a single section at index 0, but other methods also branch on sections 1 and 2.
     */
    private ArrayList<CarModel> photodata = new ArrayList<>();
    /**
     * Section titles from a string array. A section's index in photodata is also its index here.
     */
    private String[] tabspec;
    /**
     * Size of the current section, captured in onActivityResult just before setAddPhoto runs. The
     * named slot gets id indexIds - 1 and the appended empty slot gets id indexIds.
     */
    private int indexIds = 0;
    /**
     * The naming dialog built by setAddPhoto and its inflated view. Its button listeners hide the
     * keyboard through dialogView.
     */
    private AlertDialog alertDialog;
    private View dialogView;
    /**
     * Target file for an album pick. setAddPhoto reads it again when called with an empty path, so
     * it must still hold the last compressed album image at that point.
     */
    private File toFile = null;
    /**
     * Request codes that onActivityResult uses to tell camera, album, pager and edit results
     * apart.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_SCAN_IMAGE = 3;
    private static final int REQUEST_CODE_EDIT_PHOTO = 4;
    /**
     * Section index of the pending request. It is set before or right after each launch and read
     * when the result arrives.
     */
    private int positions = 0;
    private Context mContext = UploadPhotoActivity.this;
    /**
     * Saved photos from the CAR_PHOTO extra. If it is absent or empty, onCreate falls back to the
     * template slots.
     */
    private ArrayList<CarPhoto> datas = new ArrayList<>();
    //获取选择的是那种方式
    private String mChecktype = "";
    /**
     * Set once by getChecked from mChecktype: false for types "3", "5", "7", "8", "9" and "10",
     * true otherwise. initData uses it as the required flag for most slots in layouts 1 and 2.
     */
    private boolean isTure = false;
    private String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Result of the last permission check, refreshed on every editable tap.
     */
    private boolean isAllGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        // Section titles must be loaded before initDate or setData, because both name section 0
        // from tabspec[0].
        tabspec = getStrArr(R.array.upload_photo_menu);
        // setData, initDate and getChecked all call equals on mChecktype, so the config type extra
        // must be present.
        mChecktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
        // Must run after mChecktype is read, because isTure is derived from it.
        getChecked();
        if (getIntent().hasExtra("is_submitted")) {
            isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        }
        if (getIntent().hasExtra(UploadPhotoActivity.CAR_PHOTO)) {
            // initDate clears photodata and rebuilds section 0 from this list.
            datas = (ArrayList<CarPhoto>) getIntent().getSerializableExtra(UploadPhotoActivity.CAR_PHOTO);
            initDate(datas);
        }
        // With no saved list, or an empty one, the default template slots are built instead.
        if (datas==null||datas.size()==0){
            setData();
        }
        // Runs last so the adapter receives the already filled photodata list.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mPhoto = (StickyListHeadersListView) findViewById(R.id.upload_listView);
        // The adapter gets the photodata reference, the submitted flag and three callbacks for
        // tap, long tap and delete.
        adapter = new CarPhotoAdapter(this, photodata, isSubmitted, new CarPhotoAdapter.PhotoItemOnClickListener() {
            @Override
            public void onPhotoClick(CarPhoto photo, int position, int childPosition) {
                // In submitted mode only filled slots react. The tap opens the read-only pager at
                // that photo.
                if (isSubmitted) {
                    if (!TextUtils.isEmpty(photo.getPath())) {
                        // The pager receives only filled slots, so each empty slot before the
                        // tapped one lowers the index by one. Example: paths [a, "", c, d] and
                        // childPosition 3 give index 2, which is d's place in [a, c, d].
                        mCurrentPhotoIndex = childPosition;
                        for (int j = 0; j < childPosition; j++) {
                            if (TextUtils.isEmpty(photodata.get(position).getCarPhotos().get(j).getPath())) {
                                mCurrentPhotoIndex--;
                            }
                        }
                        gotoImagePager(position);
                    }
                } else {
                    // In editable mode, storage availability, free storage and permissions are
                    // checked in that order, and each failure stops the tap with a toast or
                    // dialog.
                    if (!BitmapToolkit.sdAvailable()) {
                        Utils.showToast(context, R.string.sd_unfind, true);//sd卡失踪
                    } else if (BitmapToolkit.isSdFullStorage()) {
                        Utils.showToast(context, R.string.sd_full_storage, true);//sd卡内存不足
                    } else {
                        isAllGranted = Utils.checkPermissionAllGranted(mContext, permission);// 检查所选权限是否已经允许
                        // When any permission is missing, a consent dialog is shown. Agreeing
                        // requests the permissions through the parent activity with code 10000,
                        // and the tap itself is dropped, so the user has to tap again once
                        // permission is granted.
                        if (!isAllGranted) {
                            Utils.ShowCustomDialog(mContext, "提示", "为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
                                @Override
                                public void onClick() {
                                    ActivityCompat.requestPermissions(UploadPhotoActivity.this.getParent(), permission, 10000);
                                }
                            }, null);
                            return;
                        }
                        // Empty slots get the photo_entries menu and filled slots get
                        // photo_scan_entries. A third menu choice (which == 2) opens the editable
                        // pager.
                        if (TextUtils.isEmpty(photo.getPath())) {
                            showSelectPhotoDialog(position, childPosition, photo, R.array.photo_entries);
                        } else {
                            showSelectPhotoDialog(position, childPosition, photo, R.array.photo_scan_entries);
                        }
                    }
                }
            }

            @Override
            public void onPhotoLongClick(CarPhoto photo, int position) {
            }

            @Override
            public void onDeletePhotoClick(CarPhoto photo, int position, int childPosition) {
                // Asks for confirmation before clearing or removing the slot.
                showDeletePhotoDialog(position, childPosition);
            }
        });
        mPhoto.setAdapter(adapter);
    }

    /**
     * Builds the default single section from the template arrays using layout 0 of initData. Type
     * "3" uses the preview arrays.
     */
    private void setData() {
        if (mChecktype.equals("3")) {
            String[] pos = getStrArr(R.array.preview_upload_photo_entries);//显示的中文
            String[] posid = getStrArr(R.array.preview_upload_photo_values);//显示的位置
            // buildePhoto wraps the slot list in one CarModel titled with the first tab.
            photodata.addAll(buildePhoto(0, tabspec[0].toString(), initData(pos, posid, 0), 0));//照片名称反导入photodata
        } else {
            String[] pos = getStrArr(R.array.upload_photo_entries);//显示的中文
            String[] posid = getStrArr(R.array.upload_photo_values);//显示的位置
            photodata.addAll(buildePhoto(0, tabspec[0].toString(), initData(pos, posid, 0), 0));//照片名称反导入photodata
        }
    }

    /**
     * Opens the pager read-only at mCurrentPhotoIndex, which the caller has already converted to
     * an index among filled slots.
     */
    private void gotoImagePager(int position) {
        Intent intent = new Intent(context, PhotoImagePagerActivity.class);
        // The three arrays are parallel. Each holds one entry per slot with a non-empty path, so
        // index i refers to the same slot in images, desc and ids.
        intent.putExtra("images", getPhotoPaths(position));
        intent.putExtra("desc", getPhotoDesc(position));
        intent.putExtra("ids", getPhotoIds(position));
        String title = tabspec[position];
        intent.putExtra("title", title);
        intent.putExtra("editable", false);
        intent.putExtra("image_position", mCurrentPhotoIndex);
        startActivityForResult(intent, REQUEST_SCAN_IMAGE);
        // positions is set after the launch. The result is delivered later through
        // onActivityResult, which then reads this value.
        positions = position;
    }

    /**
     * 弹出菜单选择
     *
     * @param position 位置标记
     * @param entries  菜单数组资源
     */
    private void showSelectPhotoDialog(int position, final int index, final CarPhoto item, int entries) {
        Utils.showAlertDialog(context, R.string.select, entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored first, whichever option is picked, so the result handler knows the target
                // slot.
                mCurrentPhotoIndex = index;
                if (which == 0) {
                    positions = position;
                    Intent cameraIntent = new Intent();
                    try {
                        // The slot's pos string is passed to the camera as an int. A non-numeric
                        // pos throws NumberFormatException, which is caught below, and the camera
                        // is then not started.
                        cameraIntent.putExtra("intPos", Integer.valueOf(item.getPos()).intValue());
                        cameraIntent.setClass(UploadPhotoActivity.this, CameraActivity.class);
                        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (which == 1) {
                    positions = position;
                    // Lets the user pick any openable image. The returned content URI is handled
                    // in the REQUEST_CODE_ALBUM branch.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                } else if (which == 2) {
                    // Opens the pager for the whole section, editable unless submitted. An empty
                    // section opens nothing.
                    if (photodata != null && photodata.get(position).getCarPhotos().size() != 0) {
                        positions = position;
                        Intent intent = new Intent(context, PhotoImagePagerActivity.class);
                        intent.putExtra("images", getPhotoPaths(position));
                        intent.putExtra("desc", getPhotoDesc(position));
                        intent.putExtra("ids", getPhotoIds(position));
                        String title = tabspec[position];
                        intent.putExtra("title", title);
                        intent.putExtra("editable", !isSubmitted);
                        // Same filled-slot conversion as the submitted tap, done on a copy so
                        // mCurrentPhotoIndex keeps the raw slot index.
                        int mytCurrentPhotoIndex = mCurrentPhotoIndex;
                        for (int j = 0; j < mCurrentPhotoIndex; j++) {
                            if (TextUtils.isEmpty(photodata.get(position).getCarPhotos().get(j).getPath())) {
                                mytCurrentPhotoIndex--;
                            }
                        }
                        intent.putExtra("image_position", mytCurrentPhotoIndex);
                        startActivityForResult(intent, REQUEST_SCAN_IMAGE);
                    }
                }
            }
        });
    }

    /**
     * Collects the non-empty paths of a section in slot order. A section with no photos gives a
     * zero-length array.
     */
    private String[] getPhotoPaths(int position) {
        List<String> uris = new ArrayList<>();
        for (CarPhoto photo : photodata.get(position).getCarPhotos()) {
            String tmp = photo.getPath();
            if (!TextUtils.isEmpty(tmp)) {
                uris.add(tmp);
            }
        }
        return uris.toArray(new String[uris.size()]);
    }

    /**
     * Rebuilds section 0 from saved photos. It filters by pos according to type and submitted
     * state, drops pos "3" when needed, inserts required placeholders for template positions that
     * are missing, renumbers ids and wraps the result in one CarModel.
     */
    private void initDate(ArrayList<CarPhoto> datas) {
        photodata.clear();
        ArrayList<CarPhoto> dd = new ArrayList<>();

        String[] posid;//显示的位置
        String[] posname;//显示的中文
        // Type "3" matches saved photos against the preview template, and all other types use the
        // upload template.
        if (mChecktype.equals("3")) {
            posid = getStrArr(R.array.preview_upload_photo_values);
            posname = getStrArr(R.array.preview_upload_photo_entries);
        } else {
            posid = getStrArr(R.array.upload_photo_values);
            posname = getStrArr(R.array.upload_photo_entries);
        }

        for (CarPhoto carPhoto : datas) {
            // For type "4", a submitted record keeps only pos "4", "1", "2" and "24". An editable
            // record, like every other type, excludes one fixed list of pos values.
            if (mChecktype.equals("4")) {
                if (isSubmitted) {
                    if (carPhoto.getPos().equals("4") || carPhoto.getPos().equals("1") || carPhoto.getPos().equals("2") || carPhoto.getPos().equals("24")) {
                        dd.add(carPhoto);
                    }
                } else {
                    if (!carPhoto.getPos().equals("25") && !carPhoto.getPos().equals("12") && !carPhoto.getPos().equals("20") && !carPhoto.getPos().equals("21") && !carPhoto.getPos().equals("31") && !carPhoto.getPos().equals("22") && !carPhoto.getPos().equals("40") && !carPhoto.getPos().equals("41") && !carPhoto.getPos().equals("42") && !carPhoto.getPos().equals("58")) {
                        dd.add(carPhoto);
                    }
                }
            } else {
                if (!carPhoto.getPos().equals("25") && !carPhoto.getPos().equals("12") && !carPhoto.getPos().equals("20") && !carPhoto.getPos().equals("21") && !carPhoto.getPos().equals("31") && !carPhoto.getPos().equals("22") && !carPhoto.getPos().equals("40") && !carPhoto.getPos().equals("41") && !carPhoto.getPos().equals("42") && !carPhoto.getPos().equals("58")) {
                    dd.add(carPhoto);
                }
            }
        }

        if (!isSubmitted) {
            // Photos with pos "3" are taken out before gap filling, so they never count against
            // the template.
            for (int i = 0; i < dd.size(); i++) {
                if (dd.get(i).getPos().equals("3")) {
                    dd.remove(i);
                }
            }
            // Gap filling runs only for types other than "4", and only when the counts differ. The
            // i >= dd.size() test is checked first, so placeholders past the end are appended
            // without calling get out of range. A pos "24" entry never counts as a mismatch.
            if (!mChecktype.equals("4") && posid.length != dd.size()) {
                // The loop stops before the last template entry. Example: template [a, b, c, d]
                // with saved [a, c] inserts b at index 1, giving [a, b, c], and d is not added.
                for (int i = 0; i < posid.length - 1; i++) {
                    if (i >= dd.size() || (!posid[i].toString().equals(dd.get(i).getPos()) && !dd.get(i).getPos().equals("24"))) {
                        CarPhoto carPhoto = new CarPhoto(i, "", posid[i], posname[i]);
                        carPhoto.setNeeded(true);
                        dd.add(i, carPhoto);
                    }
                }
            }
            // Ids become list indices, which is what getPhotoIds reads for section 0 and what the
            // pager's returned ids are used to index.
            for (int i = 0; i < dd.size(); i++) {
                dd.get(i).setId(i);
            }
        } else {
            // Submitted type "4" records also drop pos "3" and are renumbered. Other submitted
            // types keep their ids as received.
            if (mChecktype.equals("4")) {
                for (int i = 0; i < dd.size(); i++) {
                    if (dd.get(i).getPos().equals("3")) {
                        dd.remove(i);
                    }
                }
                for (int i = 0; i < dd.size(); i++) {
                    dd.get(i).setId(i);
                }
            }
        }

        // Only i == 0 acts, so exactly one section titled tabspec[0] is added, holding every kept
        // photo. tabspec must not be empty.
        for (int i = 0; i < tabspec.length; i++) {
            if (i == 0) {
                CarModel carModel = new CarModel();
                carModel.setHeaderName(tabspec[i]);
                carModel.setHeaderTag(i);
                carModel.setCarPhotos(dd);
                photodata.add(carModel);
            }
        }

    }

    /**
     * Returns the description of each filled slot, in the same order and length as getPhotoPaths.
     */
    private String[] getPhotoDesc(int position) {
        List<String> uris = new ArrayList<>();
        for (CarPhoto photo : photodata.get(position).getCarPhotos()) {
            String tmp = photo.getPath();
            if (!TextUtils.isEmpty(tmp)) {
                uris.add(photo.getStrPos());
            }
        }
        return uris.toArray(new String[uris.size()]);
    }

    /**
     * Returns, for each photo that has a path, the id the pager sends back in its "ids" extra.
     * Once ids pass the last fixed slot they are numbered in sequence after it instead. For
     * example, in section 0 with type "4", ids [0, 1, 3, 7] become [0, 1, 3, 5]. With other types
     * the threshold is 18 and the sequence starts at 19.
     */
    private int[] getPhotoIds(int position) {
        // Section 0 maps the stored ids of filled slots. Sections 1 and 2 use list indices
        // instead.
        if (position == 0) {
            List<Integer> listNum = new ArrayList<>();
            for (int i = 0; i < photodata.get(position).getCarPhotos().size(); i++) {
                if (!TextUtils.isEmpty(photodata.get(position).getCarPhotos().get(i).getPath())) {
                    listNum.add(photodata.get(position).getCarPhotos().get(i).getId());
                }
            }

            List<Integer> listNum2 = new ArrayList<>();

            // cv counts ids already found above the threshold, so they are renumbered as
            // threshold+1, threshold+2, and so on, in slot order.
            int cv = 0;
            if (mChecktype.equals("4")) {
                for (int j = 0; j < listNum.size(); j++) {
                    if (listNum.get(j) > 4) {
                        listNum2.add(cv + 5);
                        cv = cv + 1;
                    } else {
                        listNum2.add(listNum.get(j));
                    }
                }
            } else {
                for (int j = 0; j < listNum.size(); j++) {
                    if (listNum.get(j) > 18) {
                        listNum2.add(cv + 19);
                        cv = cv + 1;
                    } else {
                        listNum2.add(listNum.get(j));
                    }
                }
            }

            // listNum2 gets exactly one entry per listNum entry, so both lists have the same
            // length.
            int[] array = new int[listNum.size()];
            for (int ddvv = 0; ddvv < listNum.size(); ddvv++) {
                array[ddvv] = listNum2.get(ddvv);
            }
            return array;

        } else if (position == 1) {
            // In section 1, type "4" renumbers indices above 1 from 2, and other types renumber
            // indices above 3 from 4. Example: with type "4", indices [0, 2, 5] become [0, 2, 3].
            List<Integer> listNum = new ArrayList<>();
            for (int i = 0; i < photodata.get(position).getCarPhotos().size(); i++) {
                if (!TextUtils.isEmpty(photodata.get(position).getCarPhotos().get(i).getPath())) {
                    listNum.add(i);
                }
            }
            List<Integer> listNum2 = new ArrayList<>();

            int cv = 0;
            if (mChecktype.equals("4")) {
                for (int j = 0; j < listNum.size(); j++) {
                    if (listNum.get(j) > 1) {
                        listNum2.add(cv + 2);
                        cv = cv + 1;
                    } else {
                        listNum2.add(listNum.get(j));
                    }
                }
            } else {
                for (int j = 0; j < listNum.size(); j++) {
                    if (listNum.get(j) > 3) {
                        listNum2.add(cv + 4);
                        cv = cv + 1;
                    } else {
                        listNum2.add(listNum.get(j));
                    }
                }
            }

            int[] array = new int[listNum.size()];
            for (int ddvv = 0; ddvv < listNum.size(); ddvv++) {
                array[ddvv] = listNum2.get(ddvv);
            }
            return array;

        } else {
            // Any other section renumbers indices above 1 from 2, whatever the type.
            List<Integer> listNum = new ArrayList<>();
            for (int i = 0; i < photodata.get(position).getCarPhotos().size(); i++) {
                if (!TextUtils.isEmpty(photodata.get(position).getCarPhotos().get(i).getPath())) {
                    listNum.add(i);
                }
            }
            List<Integer> listNum2 = new ArrayList<>();

            int cv = 0;
            for (int j = 0; j < listNum.size(); j++) {
                if (listNum.get(j) > 1) {
                    listNum2.add(cv + 2);
                    cv = cv + 1;
                } else {
                    listNum2.add(listNum.get(j));
                }
            }

            int[] array = new int[listNum.size()];
            for (int ddvv = 0; ddvv < listNum.size(); ddvv++) {
                array[ddvv] = listNum2.get(ddvv);
            }
            return array;

        }
    }

    /**
     * Confirmation dialog titled with the slot's description. Confirming removes slots above a
     * per-section threshold and only clears the path of slots at or below it, so the leading
     * template slots keep their place.
     */
    private void showDeletePhotoDialog(final int position, final int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        builder.setView(linearLayout);
        TextView alertDialogTitle = (TextView) linearLayout.findViewById(R.id.alert_dialog_title);
        TextView messageTv = (TextView) linearLayout.findViewById(R.id.dialog_message_tv);
        final TextView cancelTv = (TextView) linearLayout.findViewById(R.id.dialog_cancel_tv);
        final TextView confirmTv = (TextView) linearLayout.findViewById(R.id.dialog_determine_tv);
        alertDialogTitle.setText(photodata.get(position).getCarPhotos().get(childPosition).getStrPos());
        messageTv.setText(R.string.delete_photo_message);
        final Dialog dialogDel = builder.create();
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChange is an inherited flag, not declared here, and it is set before the
                // branch, so even a section outside 0 to 2 is marked as changed.
                isChange = true;
                // Section 1 thresholds: index above 1 for type "4", above 0 for type "3" and above
                // 3 otherwise. Removal calls setData because the list shrinks, while clearing only
                // needs a refresh.
                if (position == 1) {
                    if (mChecktype.equals("4")) {
                        if (childPosition > 1) {
                            photodata.get(position).getCarPhotos().remove(childPosition);
                            adapter.setData(photodata);
                            adapter.notifyDataSetChanged();
                        } else {
                            photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mChecktype.equals("3")) {
                            if (childPosition > 0) {
                                photodata.get(position).getCarPhotos().remove(childPosition);
                                adapter.setData(photodata);
                                adapter.notifyDataSetChanged();
                            } else {
                                photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (childPosition > 3) {
                                photodata.get(position).getCarPhotos().remove(childPosition);
                                adapter.setData(photodata);
                                adapter.notifyDataSetChanged();
                            } else {
                                photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (position == 0) {
                    if (mChecktype.equals("4")) {
                        if (childPosition > 4) {
                            photodata.get(position).getCarPhotos().remove(childPosition);
                            adapter.setData(photodata);
                            adapter.notifyDataSetChanged();
                        } else {
                            photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mChecktype.equals("3")) {
                            if (childPosition > 5) {
                                photodata.get(position).getCarPhotos().remove(childPosition);
                                adapter.setData(photodata);
                                adapter.notifyDataSetChanged();
                            } else {
                                photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (childPosition > 18) {
                                photodata.get(position).getCarPhotos().remove(childPosition);
                                adapter.setData(photodata);
                                adapter.notifyDataSetChanged();
                            } else {
                                photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (position == 2) {
                    // Section 2 removes slots above index 1 whatever the type.
                    if (childPosition > 1) {
                        photodata.get(position).getCarPhotos().remove(childPosition);
                        adapter.setData(photodata);
                        adapter.notifyDataSetChanged();
                    } else {
                        photodata.get(position).getCarPhotos().get(childPosition).setPath("");
                        adapter.notifyDataSetChanged();
                    }
                }
                dialogDel.dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDel.dismiss();
            }
        });
        // The width is applied to the dialog window after show(), using the shared size from
        // OrderActivity.
        dialogDel.show();
        WindowManager.LayoutParams layoutParams = dialogDel.getWindow().getAttributes();
        layoutParams.width = OrderActivity.dialogWidthSize;
        dialogDel.getWindow().setAttributes(layoutParams);
    }

    /**
     * Wraps a slot list in a one-element list holding a CarModel with the given tag and title.
     */
    private ArrayList<CarModel> buildePhoto(int headTag, String title, ArrayList<CarPhoto> photos, int position) {
        ArrayList<CarModel> photoData = new ArrayList<>();
        CarModel carModel = new CarModel();
        carModel.setHeaderTag(headTag);
        carModel.setHeaderName(title);
        carModel.setCarPhotos(photos);
        photoData.add(carModel);
        return photoData;
    }

    /**
     * Builds template slots from parallel title and pos arrays. id selects the layout, and any
     * other id returns an empty list. CarPhoto takes an index, an empty path, the pos and the
     * title.
     */
    private ArrayList<CarPhoto> initData(String[] title, String[] pos, int id) {
        ArrayList<CarPhoto> photos = new ArrayList<>();
        int uu = 0;
        switch (id) {
            case 0:
                for (int i = 0; i < title.length; i++) {
                    CarPhoto carPhoto = new CarPhoto(i, "", pos[i], title[i]);
                    // Type "4" keeps only pos "5", "4", "1", "2", "37" and "24", and gives them
                    // consecutive ids through uu. Example: pos [1, 3, 4, 24] yields ids 0, 1, 2
                    // for pos 1, 4 and 24. Only "24" is optional.
                    if (mChecktype.equals("4")) {
                        if (pos[i].equals("5")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[i].equals("4")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[i].equals("1")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[i].equals("2")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[i].equals("37")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[i].equals("24")) {
                            carPhoto.setId(uu);
                            carPhoto.setNeeded(false);
                            carPhoto.setStrPos(title[i]);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        }
                    } else {
                        // Other types keep every template entry. Indices 6 and 19 are optional and
                        // the rest are required.
                        if (i == 19 || i == 6) {
                            carPhoto.setNeeded(false);
                            carPhoto.setStrPos(title[i]);
                        } else {
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[i]);
                        }
                        photos.add(carPhoto);
                    }
                }
                break;
            case 1:

                for (int j = 0; j < title.length; j++) {
                    CarPhoto carPhoto = new CarPhoto(j, "", pos[j], title[j]);
                    // Layout 1 for type "4" keeps pos "12", "22" and "40", numbered through uu,
                    // with only "40" optional.
                    if (mChecktype.equals("4")) {
                        if (pos[j].equals("12")) {
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[j]);
                            carPhoto.setId(uu);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[j].equals("22")) {
                            carPhoto.setNeeded(true);
                            carPhoto.setStrPos(title[j]);
                            carPhoto.setId(uu);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        } else if (pos[j].equals("40")) {
                            carPhoto.setNeeded(false);
                            carPhoto.setStrPos(title[j]);
                            carPhoto.setId(uu);
                            photos.add(carPhoto);
                            uu = uu + 1;
                        }
                    } else {
                        // Type "3" requires only the first slot. Other types make index 4 optional
                        // and let isTure decide for the rest.
                        if (mChecktype.equals("3")) {
                            if (j == 0) {
                                carPhoto.setNeeded(true);
                                carPhoto.setStrPos(title[j]);
                            } else {
                                carPhoto.setNeeded(false);
                                carPhoto.setStrPos(title[j]);
                            }
                        } else {
                            if (j == 4) {
                                carPhoto.setNeeded(false);
                                carPhoto.setStrPos(title[j]);
                            } else {
                                carPhoto.setNeeded(isTure);
                                carPhoto.setStrPos(title[j]);
                            }
                        }
                        photos.add(carPhoto);
                    }

                }
                break;
            case 2:
                for (int j = 0; j < title.length; j++) {
                    CarPhoto carPhoto = new CarPhoto(j, "", pos[j], title[j]);
                    // Layout 2 makes index 2 optional and lets isTure decide for every other slot.
                    if (j == 2) {
                        carPhoto.setNeeded(false);
                        carPhoto.setStrPos(title[j]);
                    } else {
                        carPhoto.setNeeded(isTure);
                        carPhoto.setStrPos(title[j]);
                    }

                    photos.add(carPhoto);
                }

                break;
        }

        return photos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves photodata untouched, including
        // after pager closes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data == null) {
                return;
            }
            // The camera returns a file path. A missing or non-file path only shows a toast.
            final String strPath = data.getStringExtra("path");
            File f = new File(strPath);
            if (!f.exists() || !f.isFile()) {
                Utils.showToast(context, R.string.camera_failed, true);
                return;
            }
            isChange = true;
            // When the tapped slot is the last one in the section, the naming dialog attaches the
            // photo and appends a new empty slot. Its pos is "40" in section 1, "42" in section 2
            // and "24" otherwise. Any other slot just takes the path.
            indexIds = photodata.get(positions).getCarPhotos().size();
            if (positions == 1) {
                if (mCurrentPhotoIndex == indexIds - 1) {
                    setAddPhoto("40", strPath);
                } else {
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(strPath);
                    adapter.notifyDataSetChanged();
                }
            } else if (positions == 2) {
                if (mCurrentPhotoIndex == indexIds - 1) {
                    setAddPhoto("42", strPath);
                } else {
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(strPath);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (mCurrentPhotoIndex == indexIds - 1) {
                    setAddPhoto("24", strPath);
                } else {
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(strPath);
                    adapter.notifyDataSetChanged();
                }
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
            // Content URIs from the com.google.android.gallery3d provider are rejected with a
            // toast.
            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }
            // The picked image is decoded and compressed into a file named by the current time in
            // milliseconds. Success is judged only by that file existing afterwards.
            String f = System.currentTimeMillis() + "";
            toFile = new File(BitmapToolkit.DIR_PHOTO, f);
            WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, uri);
            if (bitmap != null) {
                BitmapToolkit.compressBitmapToFile(bitmap, toFile.getAbsolutePath());
            }
            if (toFile.exists() && toFile.isFile()) {
                isChange = true;
                indexIds = photodata.get(positions).getCarPhotos().size();
                if (positions == 1) {
                    if (mCurrentPhotoIndex == indexIds - 1) {
                        // An empty path makes setAddPhoto fall back to toFile's path.
                        setAddPhoto("40", "");
                    } else {
                        photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(toFile.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    }
                } else if (positions == 2) {
                    if (mCurrentPhotoIndex == indexIds - 1) {
                        setAddPhoto("42", "");
                    } else {
                        photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(toFile.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (mCurrentPhotoIndex == indexIds - 1) {
                        setAddPhoto("24", "");
                    } else {
                        photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(toFile.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }
        } else if (requestCode == REQUEST_SCAN_IMAGE) {
            // The pager returns parallel "images" and "ids" arrays for the photos it kept.
            String[] s = new String[data.getStringArrayExtra("images").length];
            String[] s_a = data.getStringArrayExtra("images");

            int[] s_b = new int[data.getIntArrayExtra("ids").length];
            int[] s_b_b = data.getIntArrayExtra("ids");

            // This local variable hides the inherited isChange field, which is why the field is
            // written through this below.
            boolean isChange = data.getBooleanExtra("isChanged", false);
            // Every path in the section is cleared first, and section 0 ids are reset to list
            // indices, so slots the pager did not return end up empty.
            if (photodata.get(positions).getCarPhotos().size() != 0) {
                for (int dd = 0; dd < photodata.get(positions).getCarPhotos().size(); dd++) {
                    if (positions == 0) {
                        photodata.get(positions).getCarPhotos().get(dd).setId(dd);
                        photodata.get(positions).getCarPhotos().get(dd).setPath("");
                    } else {
                        photodata.get(positions).getCarPhotos().get(dd).setPath("");
                    }
                }
            }
            // Each returned path is written to the slot whose index equals its id. Example: ids
            // [0, 2] with images [p, q] set slot 0 to p and slot 2 to q. Each id must be a valid
            // index in the section.
            if (isSubmitted) {
                if (positions == 0) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                } else if (positions == 1) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                } else if (positions == 2) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                }
            } else {
                if (positions == 0) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                } else if (positions == 1) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                } else if (positions == 2) {
                    for (int i = 0; i < s_b_b.length; i++) {
                        photodata.get(positions).getCarPhotos().get(s_b_b[i]).setPath(s_a[i]);
                    }
                }
            }

            // The adapter cache is cleared only when the pager reports changes, but the data is
            // always pushed back to the adapter.
            if (isChange) {
                this.isChange = true;
                adapter.clearCache();
            }
            adapter.setData(photodata);
        } else if (requestCode == REQUEST_CODE_EDIT_PHOTO) {
            // An edit result always marks a change and clears the adapter's cache.
            this.isChange = true;
            adapter.clearCache();
        }
    }

    /**
     * Sections 0 and 1 fail on their first required slot without a path. In section 2, the first
     * required slot that has a photo returns true at once and later sections are skipped. There,
     * an empty required slot fails only when its pos is "58" and it is reached first. No sections
     * means true.
     */
    public boolean isComplete() {
        for (int i = 0; i < photodata.size(); i++) {
            for (CarPhoto carPhoto : photodata.get(i).getCarPhotos()) {
                if (i == 2) {
                    if (carPhoto.isNeeded() && !TextUtils.isEmpty(carPhoto.getPath()))
                        return true;
                    if (carPhoto.getPos().equals("58") && carPhoto.isNeeded() && TextUtils.isEmpty(carPhoto.getPath()))
                        return false;
                } else {
                    if (carPhoto.isNeeded() && TextUtils.isEmpty(carPhoto.getPath())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Flattens every section in order into a new list. The CarPhoto objects themselves are the
     * ones held by photodata.
     */
    public ArrayList<CarPhoto> getUploadPhoto() {
        ArrayList<CarPhoto> carPhotoAry = new ArrayList<>();
        for (CarModel carModel : photodata) {
            for (CarPhoto carPhoto : carModel.getCarPhotos()) {
                carPhotoAry.add(carPhoto);
            }
        }
        return carPhotoAry;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void getChecked() {
        // Called once from onCreate, after mChecktype is set.
        if (mChecktype.equals("3") || mChecktype.equals("5") || mChecktype.equals("7") || mChecktype.equals("8") || mChecktype.equals("9") || mChecktype.equals("10")) {
            isTure = false;
        } else {
            isTure = true;
        }
    }

    /**
     * Asks the user to name a photo placed in the last slot of the section. The message is hidden
     * and the text field shown, and the dialog cannot be dismissed by touching outside it.
     */
    private void setAddPhoto(final String type, final String strPath) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        TextView alertDialogTitle = (TextView) dialogView.findViewById(R.id.alert_dialog_title);
        TextView messageTv = (TextView) dialogView.findViewById(R.id.dialog_message_tv);
        final TextView cancelTv = (TextView) dialogView.findViewById(R.id.dialog_cancel_tv);
        final TextView confirmTv = (TextView) dialogView.findViewById(R.id.dialog_determine_tv);
        LinearLayout dialogEtLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_et_layout);

        alertDialogTitle.setText(R.string.photo_dialog_title);
        messageTv.setVisibility(View.GONE);
        dialogEtLayout.setVisibility(View.VISIBLE);

        final EditText valueEt = (EditText) dialogView.findViewById(R.id.dialog_et);

        alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
        alertDialog.setCanceledOnTouchOutside(false);

        // Cancel closes the dialog without changing photodata, so the slot stays as it was.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.HideKeyboard(context, dialogView);
                alertDialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(valueEt.getText().toString().trim())) {
                    Utils.showToast(context, R.string.photo_dialog_et);
                } else {
                    Utils.HideKeyboard(context, dialogView);
                    alertDialog.dismiss();
                    // The slot becomes an optional named photo with the given pos and the typed
                    // name. Its path is strPath, or toFile's path for album picks.
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setId(indexIds - 1);
                    if (!TextUtils.isEmpty(strPath)) {
                        photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(strPath);
                    } else {
                        photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPath(toFile.getAbsolutePath());
                    }
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setNeeded(false);
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setPos(type);
                    photodata.get(positions).getCarPhotos().get(mCurrentPhotoIndex).setStrPos(valueEt.getText().toString().trim());


                    // A new empty optional slot with the same pos and id indexIds is appended. The
                    // section therefore always ends with an unfilled slot that opens this dialog
                    // again.
                    CarPhoto carPhoto = new CarPhoto(indexIds, "", type, " ");
                    carPhoto.setNeeded(false);
                    carPhoto.setPath("");

                    photodata.get(positions).getCarPhotos().add(carPhoto);


                    adapter.setData(photodata);
                    // photodata is re-read from the adapter so that the activity and the adapter
                    // refer to the list the adapter now holds.
                    photodata = adapter.getData();
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = OrderActivity.dialogWidthSize;
        alertDialog.getWindow().setAttributes(layoutParams);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println(">>>" + requestCode);
    }

}
