/*
 * Shows the exterior parts checklist: each row pairs a title and a key, read from two parallel
 * string arrays, with chosen condition codes and optional photos, seeded from a map of part key to
 * Value passed in the launching intent. Tapping a row opens a multi-choice dialog whose checks are
 * turned back into codes. An add-photo tap checks storage and permissions, then opens a camera or
 * gallery picker, and a thumbnail tap opens a pager preview. mCurrentPhotoIndex carries the target
 * row from each launch to onActivityResult, which writes photo paths back through the adapter, and
 * retrieveDetectionValues copies all rows back into a map.
 */
package cn.melrivio.fyc.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import cn.melrivio.fyc.adapter.ConditionGuiseAdapter;
import cn.melrivio.fyc.model.Guise;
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
 * Description：车况检查-外观检查 Activity
 */
public class ConditionGuiseActivity extends BaseActivity {

	/**车况结果-外观检查**/
	public static final String EXTRA_CONDITION_GUISE_RESULT = "condition_guise_result";

	/**正常**/
	public static final int NORMAL_VALUE = 0x01;

	/**维修**/
	public static final int DISREPAIR_VALUE = 0x02;

	/**松动**/
	public static final int LOOSE_VALUE = 0x03;

	/**缺损**/
	public static final int LOSE_VALUE = 0x04;
	
	/**无**/
	public static final int NONE_VALUE = 0x09;

	/**
	 * Request codes that onActivityResult uses to tell which launched screen is returning.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 2;
	private static final int REQUEST_CODE_SHOW_IMAGES = 3;
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;
	
	private File dirParentFile;
	private ListView mGuiseLv = null;
	private TextView mSubjectTv = null;
	private ConditionGuiseAdapter mGuiseAdapter = null;
	/**
	 * Adapter position of the row a photo or preview was last opened for; it is set before each
	 * launch and read when the result arrives, so the result lands on that row.
	 */
	private int mCurrentPhotoIndex = 0;
	/**
	 * Passed to the adapter, and inverted as the preview screen's editable flag.
	 */
	private boolean mIsSubmitted = false;
	/**
	 * Stored results keyed by part key; replaced by the intent extra in initData, otherwise left
	 * empty so every row starts as normal.
	 */
	private HashMap<String, Value> mGuiseResultMap = new HashMap<>();
	private ImageLoader mImageLoader = ImageLoader
			.getInstance();

	/** 权限申请 */
	private String[] permission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
	private boolean isAllGranted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_guise);
		// initData must run first because setData reads mIsSubmitted and mGuiseResultMap, and
		// initView must run before setData fills the views.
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
		if (getIntent().hasExtra(EXTRA_CONDITION_GUISE_RESULT)) {
			try {
				// Unchecked cast; an exception while reading the extra is printed and leaves the
				// earlier empty map in place.
				mGuiseResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(
						EXTRA_CONDITION_GUISE_RESULT); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mGuiseLv = (ListView) findViewById(R.id.guise_list);
		mSubjectTv = (TextView) findViewById(R.id.title_tv);
	}

	private void setData() { 
		mSubjectTv.setText(getString(R.string.guise_check_parts)); 
		ArrayList<Guise> guiseList = new ArrayList<>();
		// Titles and keys are read by the same index, so both arrays must list parts in the same
		// order and keys needs at least as many entries as values.
		String[] values = getResources().getStringArray(R.array.guise_values);
		String[] keys = getResources().getStringArray(R.array.guise_keys);
		int len = values.length;
		Guise guise = null;
		for (int i = 0; i < len; i++) {
			guise = new Guise();
			guise.setTitle(values[i]);
			String key = keys[i];
			guise.setKey(key); 
			if(mGuiseResultMap.containsKey(key)){
				Value value = mGuiseResultMap.get(key);
				ArrayList<Integer> valueId = value.getIds();
				if(valueId == null){
					valueId = new ArrayList<>();
				}
				// A stored row with no codes is shown as normal.
				if(valueId.size() == 0){
					valueId.add(ConditionGuiseActivity.NORMAL_VALUE);
				}
				guise.setValues(valueId);
				// Photos are restored only for rows that are not normal, so a normal row always
				// starts without photos.
				if(!valueId.contains(ConditionGuiseActivity.NORMAL_VALUE)){
					if(value.getDataList() != null){
						guise.setImageList(value.getDataList()); 
					}
				}  
			}else{
				// Parts absent from the stored map default to normal.
				guise.getValues().add(ConditionGuiseActivity.NORMAL_VALUE);
			}
			guiseList.add(guise);
		}
		mGuiseAdapter = new ConditionGuiseAdapter(this, guiseList, new ConditionGuiseAdapter.IItemOnClickListener() {

			@Override
			public void onClick(Guise guise) {
				showSelectValueDialog(guise);
			}

			@Override
			public void onAddPhotoClick(Guise guise, final int position) { 
				// Photos need external storage, so a missing or full SD card stops here with a
				// toast.
				if (!BitmapToolkit.sdAvailable()) {
					Utils.showToast(context, R.string.sd_unfind);
				} else if (BitmapToolkit.isSdFullStorage()) {
					Utils.showToast(context, R.string.sd_full_storage);
				} else {
					isAllGranted = Utils.checkPermissionAllGranted(context, permission);
					// Without all three permissions the user is asked to agree, the permissions
					// are requested with code 10000, and this tap returns without opening the
					// picker, so the user must tap again after granting.
					if (!isAllGranted) {
						Utils.ShowCustomDialog(context, "提示",
								"为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消",
								new Utils.OnDialogDismissListener() {
									@Override
									public void onClick() {
										ActivityCompat.requestPermissions(getParent(), permission, 10000);
									}
								}, null);
						return;
					}
					showSelectPhotoDialog(position);
				}
			}

			@Override
			public void onPhotoClick(String[] images, String title, int position) {
				if (images != null && images.length > 0) {
					// Remembered so that the preview result handled in onActivityResult updates
					// this row.
					mCurrentPhotoIndex = position;
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("images", images);
					intent.putExtra("title", title);
					intent.putExtra("editable", !mIsSubmitted);
					startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
				}
			}
		}, mIsSubmitted);
		// Image loading pauses while the list scrolls and while it flings.
		mGuiseLv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true)); 
		mGuiseLv.setAdapter(mGuiseAdapter);
	}

	private void showSelectValueDialog(Guise guise) {
		// Options map to codes by position: index 0 is NORMAL_VALUE, index 1 is NONE_VALUE and
		// each later index i is code i, so with five options indices 2, 3 and 4 give
		// DISREPAIR_VALUE, LOOSE_VALUE and LOSE_VALUE.
		int valueLen = getResources().getStringArray(R.array.guise_select_values).length;
		final boolean[] checkedItems = new boolean[valueLen];
		ArrayList<Integer> valueIds = guise.getValues();
		// A row without codes is treated as normal, so the dialog opens with one option checked.
		if(valueIds == null){
			valueIds = new ArrayList<>();
			valueIds.add(ConditionGuiseActivity.NORMAL_VALUE);
		}else if(valueIds.size() < 1){
			valueIds.add(ConditionGuiseActivity.NORMAL_VALUE);
		}
		for(int i=0; i<valueLen; i++){
			int value = i + 1;
			if(i == 1){
				value = ConditionGuiseActivity.NONE_VALUE;
			}else if(i > 1){
				value = i;
			}
			checkedItems[i] = valueIds == null? false : valueIds.contains(value); 
			if(checkedItems[i]){
				// The first, second and last options are exclusive: when one of them is stored,
				// every other check is cleared and the scan stops, so only that option shows as
				// checked.
				if(i < 2 || i == valueLen-1){
					for(int j=0; j<valueLen; j++){
						checkedItems[j] = false;
					}
					checkedItems[i] = true;  
					break;
				}
			} 
		}   
		final int count = valueLen;
		final Guise item = guise;
		Utils.showMultipleChoiceAlertDialog(context, guise.getTitle(), R.array.guise_select_values, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						boolean isHasChecked = false;
						// Both checkedItems and the dialog's ListView are updated, so the state
						// read on confirm matches what the user sees.
						ListView list = ((AlertDialog) dialog).getListView();
						if (isChecked) {
							// Checking an exclusive option clears all others; checking any other
							// option clears only the three exclusive ones, so codes 2 and 3 can be
							// combined.
							if(which < 2 || which == count-1){
								for(int i=0; i<count; i++){
									checkedItems[i] = false;
									list.setItemChecked(i, false);
								}
							}else{//其他选择项 处理
								checkedItems[0] = false;//如果选择了正常或无 则取消
								list.setItemChecked(0, false);
								checkedItems[1] = false;
								list.setItemChecked(1, false);
								checkedItems[count-1] = false;
								list.setItemChecked(count-1, false);
							} 
							checkedItems[which] = isChecked;
							list.setItemChecked(which, isChecked);
						} else { // 取消勾选时 需要检测是否还有选中的项
							checkedItems[which] = isChecked;
							list.setItemChecked(which, isChecked);
							// 如果都没有选择，则提示并恢复该项的勾选
							for (int i = 0; i < checkedItems.length; i++) {
								if (checkedItems[i]) {
									isHasChecked = true;
									break;
								}
							}
							if (!isHasChecked) {
								Utils.showToast(context, R.string.at_least_choice_one);
								checkedItems[which] = !isChecked;
								list.setItemChecked(which, !isChecked);
							}
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming marks the screen as changed even when the choice is
						// unchanged.
						isChange = true;
						ArrayList<Integer> values = new ArrayList<Integer>();
						try {
							// Exclusive options are tested first in order; the last option is
							// stored as its index count-1, e.g. 4 with five options. Otherwise
							// only indices 2 and 3 are read, as DISREPAIR_VALUE and LOOSE_VALUE.
							if(checkedItems[0]){
								values.add(ConditionGuiseActivity.NORMAL_VALUE);
							}else if(checkedItems[1]){
								values.add(ConditionGuiseActivity.NONE_VALUE);
							}else if(checkedItems[count-1]){
								values.add(count-1);
							}else{  
								if (checkedItems[2]) {
									values.add(ConditionGuiseActivity.DISREPAIR_VALUE);
								}  
								if (checkedItems[3]) {
									values.add(ConditionGuiseActivity.LOOSE_VALUE);
								}
							}
						} catch (Exception e) {
							// An exception is printed and the codes gathered so far are kept; an
							// empty result then falls back to normal.
							e.printStackTrace();
						}
						if(values.size() < 1){
							values.add(ConditionGuiseActivity.NORMAL_VALUE);
						}
						item.setValues(values);
						// Redraws the list so the row shows its new codes.
						mGuiseAdapter.notifyDataSetChanged();
					}
				});
	}

	private void showSelectPhotoDialog(final int index) {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is recorded only once a source is picked, so a dismissed dialog leaves
				// the previous index untouched.
				mCurrentPhotoIndex = index;
				if (which == 0) { // 前往自定义相机拍照
					Intent intent = new Intent();
					intent.setClass(ConditionGuiseActivity.this, CameraActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CAMERA); 
				} else { // 前往相册
					// Opens the system content picker limited to openable images.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CODE_ALBUM);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (data == null) {
				return;
			}
			// The camera screen returns the saved file's path in the "path" extra, and the photo
			// is added only if that file exists.
			String filepath = data.getStringExtra("path");
			File imgFile = new File(filepath);
			if (imgFile != null && imgFile.exists() && imgFile.isFile()) {
				isChange = true;
				mGuiseAdapter.addItemPhoto(mCurrentPhotoIndex, filepath);
				mGuiseAdapter.clearCache();
			} else {
				Utils.showToast(context, R.string.camera_failed, true);
			}
		}else if (requestCode == REQUEST_CODE_ALBUM) {
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			} 
			Uri orgUri = data.getData();
			if (orgUri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
			} else if (orgUri.toString().startsWith("content://com.google.android.gallery3d")) {
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
			}else{
				// 处理相册图片
				String imgStr = System.currentTimeMillis()+"";
				// The picked image is decoded and recompressed into the photo directory under a
				// millisecond timestamp name; success is judged only by whether that file exists
				// afterwards.
				File file = new File(BitmapToolkit.DIR_PHOTO, imgStr);
				WeakReference<Bitmap> bmpRef = BitmapToolkit.GetBitMap(context,orgUri);
				if(bmpRef != null){
					BitmapToolkit.compressBitmapToFile(bmpRef, file.getAbsolutePath());
				}
				if(file != null && file.exists() && file.isFile()){   
					isChange = true;
					mGuiseAdapter.addItemPhoto(mCurrentPhotoIndex, file.getAbsolutePath());
					mGuiseAdapter.clearCache();
				}else{
					Utils.showToast(context, R.string.select_photo_from_album_failed, true);
				}
			}
		} else if (requestCode == REQUEST_CODE_SHOW_IMAGES) { // 预览
			if(data != null){
				// isChange is only ever set to true here, so a preview without edits leaves an
				// earlier change flag as it was.
				if(data.hasExtra("isChanged")){
					//如果在详情中没有对图片做编辑操作，则无changeEvent
					boolean isChanged = data.getBooleanExtra("isChanged",false);
					if(isChanged){
						isChange = isChanged;
					}
				}
				if(data.hasExtra("images")){
					// The preview returns the remaining image list, which replaces the row's
					// photos.
					mGuiseAdapter.setItemPhotos(mCurrentPhotoIndex, data.getStringArrayExtra("images"));
				}
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_EDIT){
			String path = data.getStringExtra("imagePath");
			// Adds the returned image path to the row at mCurrentPhotoIndex.
			mGuiseAdapter.addItemPhoto(mCurrentPhotoIndex, path);
			mGuiseAdapter.clearCache();
		}
	}

	/**
	 * Clears the map and fills it with one Value per row keyed by part key, using [NORMAL_VALUE]
	 * for rows with no codes. Returns false if any row is neither normal nor none and has no
	 * photos.
	 */
	public boolean retrieveDetectionValues(HashMap<String, Value> map) {
		boolean isAnyItemNormalValue = true; //非正常且非无的项 是否都已有图片
		if(map == null){
			map = new HashMap<>();
		}
		map.clear();
		
		List<Guise> items = mGuiseAdapter.getData();
		Value value = null;
		for(Guise item : items){
			value = new Value();
			ArrayList<Integer> values = item.getValues();
			if(values == null){
				values = new ArrayList<>();
				values.add(ConditionGuiseActivity.NORMAL_VALUE);
			}else if(values.size() < 1){
				values.add(ConditionGuiseActivity.NORMAL_VALUE);
			}
			value.setIds(values);
			ArrayList<String> imgs = item.getImageList();
			value.setDataList(imgs);  
			// Once the flag turns false the check is skipped, so later rows cannot set it back to
			// true.
			if(isAnyItemNormalValue){
				if(values.contains(ConditionGuiseActivity.NORMAL_VALUE) || 
						values.contains(ConditionGuiseActivity.NONE_VALUE) || value.getDataList().size() >0){
					//正常、无 或 已有图片 的项视为通过
					isAnyItemNormalValue = true;
				}else{
					isAnyItemNormalValue = false;
				}
			}
			map.put(item.getKey(), value);
		}
		
		return isAnyItemNormalValue;
	}  

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
