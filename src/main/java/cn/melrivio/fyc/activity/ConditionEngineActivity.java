/*
 * Shows a checklist of performance inspection rows plus an optional engine photo, and lets the
 * user record one or more 1-based choices per row. Saved choices and a photo path arrive through
 * intent extras in initData, are turned into Detection rows in setData, and are handed to a
 * PerformanceAdapter. Taps on rows open single- or multi-choice dialogs that replace the row's
 * value list and set the inherited isChange flag. A photo taken by camera or picked from an album
 * is compressed into BitmapToolkit.DIR_PHOTO and shown in a round thumbnail. Callers read the
 * results back through getPhoto and getDetectionValues.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.PerformanceAdapter;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.Detection;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends BaseActivity, which supplies the context, status and isChange fields used throughout.
 */
public class ConditionEngineActivity extends BaseActivity {
    /**
     * Intent extra key for the saved engine photo path, local or remote; read once in initData.
     */
    public static final String EXTRA_CONDITION_PERFORMANCE_PHOTO = "condition_performance_photo";

    /**
     * Intent extra key for a serialized HashMap from row key to selected values, restored into
     * mResultMap.
     */
    public static final String EXTRA_CONDITION_PERFORMANCE_RESULT = "condition_performance_result";

    /**
     * Saved selections keyed by performance key; each list holds 1-based choice positions, or -1
     * for a row of value type 1 with nothing chosen.
     */
    private HashMap<String ,ArrayList<Integer>> mResultMap = new HashMap<>();

    /**
     * Fallback value written into any row list that would otherwise be empty, so every row reports
     * at least one entry.
     */
    private static final int DEFAULT_VALUE = 1;
    /**
     * Value stored when the first, exclusive choice of a multi-choice row is checked; it equals
     * position 0 plus one.
     */
    public static final int NORMAL_VALUE = 1;
    private TextView mSubjectLayout = null;

    private PerformanceAdapter mAdapter = null;

    private ListView mListView = null;

    /**
     * When true the screen is read-only: no row click listener is created and the add-photo button
     * is hidden.
     */
    private boolean mIsSubmitted = false;
    /**
     * Stays null in submitted mode, so the adapter gets no callback and rows cannot be edited.
     */
    private PerformanceAdapter.IItemOnClickListener mItemClickListener = null;


    private FrameLayout mEnginePhotoFl;

    private RoundAngleImageView mEngineRoundIv;

    private ImageView mEngineAddPhotoIv;

    /**
     * Shared loader singleton; mOptions must be built before showPhoto runs, which onCreate
     * ensures.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = null;
    /**
     * Adds a fade-in the first time each URI is shown in the process.
     */
    private AnimateFirstDisplayListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Holds the engine photo; its path is empty until a saved path is restored or a new photo is
     * stored.
     */
    private CarPhoto photodata;

    /**
     * Request codes that tell onActivityResult whether the result came from CameraActivity or the
     * system content picker.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    private static final int REQUEST_CODE_ALBUM = 2;
    /**
     * Order matters: initData must set mIsSubmitted and photodata before initView reads them, and
     * initView must find mListView before setData attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_obd_foot);
        // RGB_565 uses two bytes per pixel instead of four, which keeps the cached thumbnails
        // small; images are cached in memory and on disk.
        mOptions = (new DisplayImageOptions.Builder()).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).showStubImage(R.mipmap.default_image_small).cacheInMemory()
                .cacheOnDisc().build();
        initData();
        initView();
        setData();
    }

    /**
     * Sets the title and list, and adds the photo header only when the stored config type is
     * "all"; otherwise the photo views stay null.
     */
    private void initView()
    {
        mSubjectLayout = (TextView) findViewById(R.id.title_tv);
        mSubjectLayout.setText(getString(R.string.condition_other));
        mListView = (ListView) findViewById(R.id.engine_list);
        View convertView = LayoutInflater.from(this).inflate(R.layout.engine_header,null);
        String scan = ConfigHelper.getInstance(this).loadKey(ConfigHelper.CONFIG_TYPE);
        // Only this branch wires the add-photo button, so the photo dialog, onActivityResult's
        // photo handling and showPhoto are reached only in "all" mode.
        if(scan.equals("all")){
            mListView.addHeaderView(convertView);

            mEnginePhotoFl =  (FrameLayout) findViewById(R.id.condition_engine_photo_fl);
            mEngineRoundIv = (RoundAngleImageView)findViewById(R.id.condition_engine_photo_iv);
            mEngineAddPhotoIv=(ImageView) findViewById(R.id.condition_engine_add_photo_iv);
            View vi_ge =(View)findViewById(R.id.vi_ge);
            // In submitted mode the add button and the vi_ge view are hidden so the photo cannot
            // be replaced.
            if(!mIsSubmitted)
            {
                mEngineAddPhotoIv.setVisibility(View.VISIBLE);
            }else{
                mEngineAddPhotoIv.setVisibility(View.GONE);
                vi_ge.setVisibility(View.GONE);
            }
            mEngineAddPhotoIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Refuses to start a capture when external storage is missing or full, since
                    // results are written to a file under DIR_PHOTO.
                    if (!BitmapToolkit.sdAvailable())
                        Utils.showToast(ConditionEngineActivity.this.context, R.string.sd_unfind, true);
                    else if (BitmapToolkit.isSdFullStorage())
                        Utils.showToast(ConditionEngineActivity.this.context, R.string.sd_full_storage, true);
                    else{

                        showSelectPhotoDialog();
                    }
                }
            });
            // Opens ImageShow with the current path under the "url" extra.
            mEngineRoundIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(ConditionEngineActivity.this, ImageShow.class);
                    intent.putExtra("url", photodata.getPath());
                    startActivity(intent);

                }
            });
            // A restored path is displayed right away; with an empty path the frame keeps its
            // layout visibility.
            if (!TextUtils.isEmpty(photodata.getPath())) {
                showPhoto(photodata.getPath());
            }
        }
    }

    /**
     * Offers the photo_entries choices; result handling happens in onActivityResult under the
     * matching request code.
     */
    private void showSelectPhotoDialog() {
        Utils.showAlertDialog(this, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Position 0 launches the in-app CameraActivity; any other position opens the
                // system picker limited to openable image content.
                if (which == 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(ConditionEngineActivity.this, CameraActivity.class);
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

    /**
     * Reads the intent extras; if the result map cast throws, the stack trace is printed and
     * mResultMap keeps its empty default.
     */
    private void initData()
    {
        // Starts with an empty path so later code can use TextUtils.isEmpty to tell whether a
        // photo exists.
        photodata = new CarPhoto(28, "", "", getString(R.string.condition_engine_decoding));
        mIsSubmitted =  getIntent().getBooleanExtra("is_submitted", false);
        status = getIntent().getIntExtra("status", 0);
        String engine_str = getIntent().getStringExtra(EXTRA_CONDITION_PERFORMANCE_PHOTO);
        if(getIntent().hasExtra(EXTRA_CONDITION_PERFORMANCE_RESULT)){
            try{
                mResultMap = (HashMap<String, ArrayList<Integer>>) getIntent().getSerializableExtra(EXTRA_CONDITION_PERFORMANCE_RESULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(engine_str)){
            photodata.setPath(engine_str);
        }
    }

    /**
     * Builds one Detection per entry in performance_entries, pairing it by index with
     * performance_keys, so both arrays must be the same length.
     */
    private void setData()
    {
        ArrayList<Detection> items = new ArrayList<Detection>();
        String[] mPerformances = getResources().getStringArray(
                R.array.performance_entries);
        String[] mPerformanceKeys = getResources().getStringArray(
                R.array.performance_keys);
        // Value types hang on row position relative to len-4; for example with 12 entries, len-4
        // is 8, so rows 0 and 2 to 6 are type 10, row 7 is type 1, and rows 1 and 8 to 11 are type
        // 11.
        int len = mPerformances.length;
        String headerName = getString(R.string.condition_other);
        for (int i = 0; i < len; i++)
        {
            Detection item = new Detection();
            item.setTitle(mPerformances[i]);
            String key = mPerformanceKeys[i];
            item.setKey(key);
            item.setHeaderTag(0);
            item.setHeaderName(headerName);
            // The row's choice array comes from its position, so reordering performance_entries
            // also needs getSelectValuesResId changed.
            item.setResId(getSelectValuesResId(i));
            // A restored row keeps its saved list object; the same position rules as the fresh
            // branch pick the value type.
            if(mResultMap.containsKey(key)){
                ArrayList<Integer> lists = mResultMap.get(key);
                if(i==1){
                    item.setValueType(11);
                }else if(i < len-4){
                    if(i == 7){
                        item.setValueType(1);
                    }else {
                        item.setValueType(10);
                    }
                }else {
                    item.setValueType(11);
                }
                // A missing or empty saved list is padded: -1 for type 1, DEFAULT_VALUE otherwise,
                // so each row always carries at least one value.
                if(lists == null){
                    lists = new ArrayList<Integer>();
                }
                if(lists.size() < 1 ){
                    if(item.getValueType() == 1){
                        lists.add(-1);
                    }else {
                        lists.add(DEFAULT_VALUE);
                    }
                }
                item.setValues(lists);
            }else {
                // With no saved result, row 7 gets only -1, the same as a restored empty row 7.
                // Every other row gets DEFAULT_VALUE.
                ArrayList<Integer> values = new ArrayList<Integer>();
                if(i < len-4){
                    if(i==1){
                        item.setValueType(11);
                    }else if(i == 7){
                        item.setValueType(1);
                        values.add(-1);
                    }else {
                        item.setValueType(10);
                    }
                    if(item.getValueType() != 1){
                        values.add(DEFAULT_VALUE);
                    }
                }else {
                    item.setValueType(11);
                    values.add(DEFAULT_VALUE);
                }
                item.setValues(values);
            }
            items.add(item);
        }


        // The listener opens the value dialog on tap and marks the screen changed when the adapter
        // reports an edit.
        if (!mIsSubmitted)
        {
            mItemClickListener = new PerformanceAdapter.IItemOnClickListener()
            {
                public void onClick(Detection item)
                {

                    showSelectValueDialog(item);
                }

                @Override
                public void onChanged() {
					isChange = true;
                }
            };
        }

        // The adapter receives the submitted flag and status as well, and is the source
        // getDetectionValues reads from later.
        mAdapter = new PerformanceAdapter(this, items, mIsSubmitted,
                status, mItemClickListener);
        mListView.setAdapter(mAdapter);
    }
    /**
     * Loads the image into the round view and makes the photo frame visible.
     */
    private void showPhoto(String path)
    {
        String url;
        if (Utils.IsLocalFilePath(path))
        {
            url = Uri.fromFile(new File(path)).toString();
        }
        else
        {
            // Remote URLs have the fixed "_1024-1024_9_0_0" segment swapped for "_72-72_9_0_0"
            // before loading; URLs without that segment are loaded unchanged.
            url = path.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
        }

        mImageLoader.displayImage(url, mEngineRoundIv, mOptions, mAnimateFirstListener);
        mEnginePhotoFl.setVisibility(View.VISIBLE);
    }
    /**
     * Returns the stored photo path, or an empty string when none is set.
     */
    public String getPhoto()
    {
        if (!TextUtils.isEmpty(photodata.getPath()))
            return photodata.getPath();
        return "";
    }
    /**
     * Always returns true, whatever the photo state.
     */
    public boolean getUploadPhoto()
    {
        return true;
    }
    /**
     * Copies every adapter row into the given map as key to value list, padding empty lists the
     * same way setData does, and always returns true.
     */
    public boolean getDetectionValues(HashMap<String, ArrayList<Integer>> map)
    {
        if(map == null){
            map = new HashMap<String, ArrayList<Integer>>();
        }
        List<Detection> device = mAdapter.getData();
        for (Detection item : device)
        {
            ArrayList<Integer> value = item.getValues();

            // A null list gets a new list holding -1 for type 1 rows, or DEFAULT_VALUE otherwise.
            if(value == null){
                value = new ArrayList<Integer>();
                if(item.getValueType() == 1){
                    value.add(-1);
                }else {
                    value.add(DEFAULT_VALUE);
                }
            }
            // An existing but empty list is padded in place, so the row's own list also gains the
            // fallback entry.
            if(value.size()<1){
                if(item.getValueType() == 1){
                    value.add(-1);
                }else {
                    value.add(DEFAULT_VALUE);
                }

            }
            int size = value.size();
            for(int i =0 ;i<size;i++){
                value.get(i).intValue();
            }
            // The row's list object itself is stored, not a copy, so later edits to that list show
            // up in the map.
            map.put(item.getKey(), value);

        }

        return true;
    }

    /**
     * Any non-OK result is ignored; otherwise the request code picks between camera and album
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CODE_CAMERA)
        {
            if (intent == null)
                return;
            // CameraActivity returns its file path under the "path" extra.
            String path = intent.getStringExtra("path");
            intent = null;
            File f = new File(path);
            if (f.exists() && f.isFile())
            {
                isChange=true;
                // The current time in milliseconds names the compressed copy, so each capture gets
                // its own file.
                String filename = "" + System.currentTimeMillis();
                File file = new File(BitmapToolkit.DIR_PHOTO, filename);
                // Compression writes a second file; success is judged only by whether that file
                // exists afterwards.
                BitmapToolkit.compressImgFile(f.getAbsolutePath(), file.getAbsolutePath());
                if (file.exists() && file.isFile()) {
                    isChange=true;
                    path = file.getAbsolutePath();
                    photodata.setPath(path);
                    showPhoto(path);
                    // The camera's original file is deleted only after the compressed copy is in
                    // place and shown.
                    f.delete();
                } else {
                    photodata.setPath("");
                    Utils.showToast(context, R.string.camera_failed, true);
                }
            }
            else
            {
                // A missing camera file clears any earlier photo path and shows a failure toast.
                photodata.setPath("");
                Utils.showToast(context, R.string.camera_failed, true);
            }
        }
        else if (requestCode == REQUEST_CODE_ALBUM)
        {
            if (intent == null)
            {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
            }
            else
            {
                Uri result = intent.getData();
                if (result == null)
                {
                    Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                }
                else
                {
                    // URIs from the com.google.android.gallery3d provider are rejected with a
                    // toast and no file is written.
                    if (result.toString().startsWith("content://com.google.android.gallery3d"))
                    {
                        Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                    }
                    else
                    {
                        String filename = "" + System.currentTimeMillis();
                        File file = new File(BitmapToolkit.DIR_PHOTO, filename);
                        // The decoded bitmap arrives in a weak reference; a null reference skips
                        // compression, and the file check below then reports failure.
                        WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, result);
                        if (bitmap != null)
                        {
                            BitmapToolkit.compressBitmapToFile(bitmap, file.getAbsolutePath());
                            bitmap = null;
                        }
                        // Success stores and shows the new path; failure clears the path and shows
                        // a toast.
                        if (file.exists() && file.isFile())
                        {isChange=true;
                            String path = file.getAbsolutePath();
                            photodata.setPath(path);
                            showPhoto(path);
                        }
                        else
                        {
                            photodata.setPath("");
                            Utils.showToast(context, R.string.select_photo_from_album_failed, true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Type 10 rows get a multi-choice dialog whose first entry excludes all others; every other
     * type gets a single-choice dialog.
     */
    private void showSelectValueDialog(final Detection item)
    {
        // Checked boxes map to values as position plus one, so checking positions 2 and 4 stores
        // [3, 5].
        if (item.getValueType() == 10)
        {
            final int count = getResources().getStringArray(item.getResId()).length;
            final boolean[] checkedItems = new boolean[count];
            ArrayList<Integer> values = item.getValues();
            if (values == null)
                values = new ArrayList<Integer>();
            // Pre-checks boxes from the stored values; a stored 1 clears all boxes, checks only
            // position 0 and stops, so [1, 3] shows just the first box checked.
            for (int i = 0; i < count; i++)
            {
                if(values.contains(i + 1)){
                    if(i == 0){
                        for (int j = 0; j < count; j++)
                        {
                            checkedItems[j] = false;
                        }
                        checkedItems[i] = true;
                        break;
                    }
                    checkedItems[i] = true;
                }else{
                    checkedItems[i] = false;
                }

            }
            Utils.showMultipleChoiceAlertDialog(context, item.getTitle(),
                    item.getResId(), checkedItems, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        // Keeps checkedItems and the dialog's list view in step, since the confirm
                        // handler reads only checkedItems.
                        public void onClick(DialogInterface dialog, int which, boolean isChecked)
                        {

                            ListView listView = ((AlertDialog) dialog).getListView();
                            boolean hasChecked = false;
                            // Unchecking the last checked box is undone with a toast, so at least
                            // one box stays checked.
                            if (!isChecked)
                            {
                                checkedItems[which] = isChecked;
                                listView.setItemChecked(which, isChecked);
                                for (int i = 0; i < count; i++)
                                    if (checkedItems[i])
                                    {
                                        hasChecked = true;
                                        break;
                                    }
                                if (!hasChecked)
                                {
                                    Utils.showToast(
                                            context,
                                            R.string.at_least_choice_one);
                                    checkedItems[which] = !isChecked;
                                    listView.setItemChecked(which, !isChecked); // 点中
                                }
                            }
                            else
                            {
                                // Checking position 0 clears every box first; checking any other
                                // box clears position 0, then the tapped box is set.
                                if (which == 0)
                                {
                                    for (int i = 0; i < count; i++)
                                    {
                                        checkedItems[i] = false;
                                        listView.setItemChecked(i, false);
                                    }
                                }
                                else
                                {
                                    checkedItems[0] = false;
                                    listView.setItemChecked(0, false);
                                }
                                checkedItems[which] = isChecked;
                                listView.setItemChecked(which, isChecked); // 点中
                            }
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        // On confirm, builds a new value list, replaces the row's list and
                        // refreshes the adapter.
                        public void onClick(DialogInterface dialog, int which)
                        {
							isChange = true;
                            ArrayList<Integer> values = new ArrayList<Integer>();
                            try
                            {
                                // If position 0 is checked the result is just NORMAL_VALUE;
                                // otherwise each checked position from 1 up adds position plus
                                // one.
                                if (checkedItems[0])
                                {
                                    values.add(NORMAL_VALUE);
                                }
                                else
                                {

                                    for (int index = 1; index < count; index++)
                                        if (checkedItems[index])
                                        {
                                            values.add(index + 1);
                                        }

                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // An empty result, e.g. after a caught exception, falls back to
                            // DEFAULT_VALUE.
                            if(values.size() < 1){
                                values.add(DEFAULT_VALUE);
                            }
                            item.setValues(values);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
        else
        {
            // A single tap both selects and commits: the list becomes just that one value and the
            // dialog offers no confirm step.
            Utils.showAlertDialog(context, item.getTitle(), item.getResId(),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                            isChange = true;
                            ArrayList<Integer> values = new ArrayList<Integer>();
                            // Stores the tapped position plus one, e.g. the third entry saves [3].
                            values.add(which + 1);
                            item.setValues(values);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }


    /**
     * Drops references to the result map, loader and listener once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mResultMap = null;
        mImageLoader = null;
        mAnimateFirstListener = null;

    }

    /**
     * Maps a row position to the string array of its choices; positions 0 to 11 each have their
     * own array.
     */
    static int getSelectValuesResId(int position){
        int strResid;
        switch (position){
            case 0:
                strResid = R.array.performance_engine_check_select_values;
                break;
            case 1:
                strResid = R.array.performance_gas_color_select_values;
                break;
            case 2:
                strResid = R.array.performance_gears_select_values;
                break;
            case 3:
                strResid = R.array.performance_steering_select_values;
                break;
            case 4:
                strResid = R.array.performance_oil_spill_select_values;
                break;
            case 5:
                strResid = R.array.performace_speed_oil_select_values;
                break;
            case 6:
                strResid = R.array.performace_part_oil_select_values;
                break;
            case 7:
                strResid = R.array.funciton_two_select_values;
                break;
            case 8:
                strResid = R.array.performance_engine_removal;
                break;
            case 9:
                strResid = R.array.performance_transmission_smooth;
                break;
            case 10:
                strResid = R.array.performance_speed;
                break;
            case 11:
                strResid = R.array.turn_abnormal;
                break;
            // Any other position gets 0, which is not a valid array id, so rows past 11 have no
            // usable choice list.
            default:
                strResid = 0;
                break;
        }
        return strResid;
    }

    /**
     * Fades an image in over 500 ms only on its first successful load; later loads of the same URI
     * appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the set of already-shown URIs is shared by all instances for the life of the
         * process; the synchronized wrapper guards access from several callbacks.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A linear contains check over the list is done on each load, so the cost grows
                // with the number of distinct URIs shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
