/*
 * Shows a paint-surface checklist in which each row pairs a title with a key and holds selected
 * status ids and photos, and gathers those results for the caller. onCreate reads the intent,
 * builds rows from the title/key arrays chosen by mCurrentType, and loads the saved shape JSON
 * from DraftManager. Taps on a row open a status dialog, a camera/album picker, an image pager or
 * the shape-drawing screen, and their results come back through onActivityResult to the adapter or
 * mPsShapJson. retrieveDetectionValues, changeCarTypeNeedConfirm, resetCarType and
 * getCurrentShapData let outside code read and reset this state.
 */
package cn.melrivio.fyc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionPaintSurfaceAdapter;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.model.Guise;
import cn.melrivio.fyc.model.Paint;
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

public class ConditionPaintSurfaceActivity extends BaseActivity {
	public static final String EXTRA_CONDITION_PAINT_SURFACE_RESULT = "condition_paint_surface_result";
	public static final String EXTRA_PAINT_TYPE = "paint_type";
	/**
	 * Id meaning "normal". Status ids are 1-based positions in the mResId array, so dialog slot 0
	 * is id 1, slot 2 is id 3. A row whose ids include this value has no defect.
	 */
	public static final int NORMAL_VALUE = 1;
	
	/**
	 * Supplies the paint-thickness rows used by onDrawShap to choose overlay images; with no
	 * listener set, no overlays are sent.
	 */
	public interface IGetPaintThicknessDataListener {
		List<Paint> onList();
	}
	
	private final String mDirName = "paint";
	
	/**
	 * Maps each title in paint_all_entries to its 1-based position as a string; the first title
	 * maps to "1". If a title repeats, the later position wins.
	 */
	private HashMap<String, String> fileNameMap = new HashMap<String, String>();
	/**
	 * Letter suffix of an overlay file name, indexed by a Paint's int result; onDrawShap only
	 * looks up results 1 and 2.
	 */
	private SparseArray<String> codeMap = new SparseArray<String>();
	
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 2;
	private static final int REQUEST_CODE_SHOW_IMAGES = 3;
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;
	private static final int REQUEST_CODE_DRAW_SHAP = 5;
	
	private ListView mListView = null;
	/**
	 * Only 1, 2 or 6 are accepted, and each picks one title/key array pair in setData; it starts
	 * at 1.
	 */
	private int mCurrentType = NORMAL_VALUE;
	
	private TextView mSubjectTv = null;
	private int mResId;
	
	private ConditionPaintSurfaceAdapter mAdapter = null;
	/**
	 * Row that a pending picker or image-pager result belongs to; set before each launch and read
	 * in onActivityResult.
	 */
	private int mCurrentPhotoIndex = 0;
	private boolean mIsSubmitted = false;	// 是否已经提交
	private File dirParentFile;
	private String mCarPlate = "";
	/**
	 * Shape data for PaintSurfaceDrawActivity: loaded from the draft in onCreate, replaced by that
	 * screen's result, and set to "" on a type change or when every row is normal.
	 */
	private String mPsShapJson = "";
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private String mPsImageUrl = "";
	
	/**
	 * Earlier results keyed by row key; setData uses it to restore each row's ids and photos.
	 */
	private HashMap<String, Value> mResultMap = new HashMap<String, Value>();
	private IGetPaintThicknessDataListener mGetPaintThicknessDataListener = null;
	
	public void setGetPaintThicknessDataListener(IGetPaintThicknessDataListener mGetPaintThicknessDataListener) {
		this.mGetPaintThicknessDataListener = mGetPaintThicknessDataListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_paint_surface);
		mResId = R.array.paint_surface_select_values;
		
		initData();
		initView();
		setData();
		initFileNameMap();
		initCodeMap();
		
		// Read after setData, so the first list never depends on it; resetCarType later sets it to
		// "".
		mPsShapJson = DraftManager.getInstance().getPaintSurface(mCarPlate, "", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Types other than 1, 2 and 6 are ignored, and so is the current type. A real change discards
	 * earlier results and the shape so that setData rebuilds every row with defaults.
	 */
	public void resetCarType(int carType) {
		if (carType == 1 || carType == 2 || carType == 6) {
			if (carType != mCurrentType) {
				mCurrentType = carType;
				
				mResultMap.clear();
				mPsShapJson = "";
				
				setData();
			}
		}
	}
	
	public int getCurrentCarType() {
		return mCurrentType;
	}
	
	public String getCurrentShapData() {
		return mPsShapJson;
	}
	
	private void initCodeMap() {
		codeMap.put(0, "G");
		codeMap.put(1, "Y");
		codeMap.put(2, "B");
	}
	
	private void initFileNameMap() {
		String[] keys = getStrArr(R.array.paint_all_entries);
		int index = 0;
		// Pre-increment gives the first key "1", not "0".
		for (String key : keys) {
			fileNameMap.put(key, "" + (++index));
		}
	}
	
	private void initData() {
		if (getIntent().hasExtra("car_plate")) {
			mCarPlate = getIntent().getStringExtra("car_plate");
		}
		
		if (getIntent().hasExtra("car_vin")) {
			mCarVin = getIntent().getStringExtra("car_vin");
		}
		
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		
		mPsImageUrl = getIntent().getStringExtra("paintSurfaceImageUrl");
		if (mPsImageUrl == null) {
			mPsImageUrl = "";
		}
		
		if (getIntent().hasExtra(EXTRA_PAINT_TYPE)) {
			int type = getIntent().getIntExtra(EXTRA_PAINT_TYPE, -1);
			// An unsupported type keeps the default type 1.
			if (type == 1 || type == 2 || type == 6) {
				mCurrentType = type;
			}
		}
		
		// If the cast throws, the stack trace is printed and the empty map from the field
		// initializer is kept.
		if (getIntent().hasExtra(EXTRA_CONDITION_PAINT_SURFACE_RESULT)) {
			try {
				mResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(
						EXTRA_CONDITION_PAINT_SURFACE_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.check_list);
		mSubjectTv = (TextView) findViewById(R.id.subject_tv);
	}
	
	/**
	 * Builds one Guise per title, paired by index with the key array, so the key array needs at
	 * least as many entries as the title array. For an unknown type both stay null and the adapter
	 * gets an empty list. A new adapter is made on each call, so any earlier rows are dropped.
	 */
	private void setData() {
		mSubjectTv.setText(getString(R.string.check_part));
		
		int resId = 0;
		String[] values = null, keys = null;
		switch (mCurrentType) {
		case 1:
			resId = R.array.paint_car_entries;
			values = getStrArr(resId);
			resId = R.array.paint_car_keys_entries;
			keys = getStrArr(resId);
			break;
		case 2:
			resId = R.array.paint_suv_entries;
			values = getStrArr(resId);
			resId = R.array.paint_suv_keys_entries;
			keys = getStrArr(resId);
			break;
		case 6:
			resId = R.array.paint_sports_entries;
			values = getStrArr(resId);
			resId = R.array.paint_sports_keys_entries;
			keys = getStrArr(resId);
			break;

		default:
			break;
		}
		ArrayList<Guise> list = new ArrayList<Guise>();
		if (values != null && keys != null) {
			Guise item = null;
			ArrayList<Integer> temp = null;
			Value value = null;
			for (int key = 0, length = values.length; key < length; key++) {
				item = new Guise();
				item.setTitle(values[key]);
				item.setKey(keys[key]);
				
				// Stored ids that are null or empty become [1]; photos are restored only when the
				// stored ids have no 1, since normal rows carry none.
				if (mResultMap.containsKey(keys[key])) {	// 有之前的数据
					value = mResultMap.get(keys[key]);
					temp = value.getIds();
					if (temp == null) {
						temp = new ArrayList<Integer>();
						temp.add(NORMAL_VALUE);				// 默认正常
					} else if (temp.size() < 1) {
						temp.add(NORMAL_VALUE);				// 默认正常
					}
					
					if (!temp.contains(NORMAL_VALUE) && value.getDataList() != null) { // 非正常，有照片，需要显示以前照片
						item.setImageList(value.getDataList());
					}
				} else {
					// A row with no earlier data gets an empty id list; the dialog,
					// retrieveDetectionValues and changeCarTypeNeedConfirm all treat an empty list
					// as normal.
					temp = new ArrayList<Integer>();
					item.setValue(NORMAL_VALUE);			// 默认正常
				}
				
				item.setValues(temp);
				list.add(item);
			}
		}
		mAdapter = new ConditionPaintSurfaceAdapter(this, list, mResId, 
				new ConditionPaintSurfaceAdapter.IItemOnClickListener() {
					
					@Override
					public void onClick(Guise item) {
						showSelectValueDialog(item);
					}
					
					@Override
					public void onAddPhotoClick(Guise item, int index) {
						// Storage is checked before the picker opens; failed checks show a toast
						// and nothing opens.
						if (!BitmapToolkit.sdAvailable()) {
							Utils.showToast(context, R.string.sd_unfind, true);
							return;
						}
						if (BitmapToolkit.isSdFullStorage()) {
							Utils.showToast(context, R.string.sd_full_storage, true);
							return;
						}
						showSelectPhotoDialog(index);
					}
					
					@Override
					public void onPhotoClick(String[] docUrls, String title, int position) {
						if (docUrls != null && docUrls.length > 0) {
							// The tapped position is kept so that a changed image list from the
							// pager replaces that row's photos.
							mCurrentPhotoIndex = position;
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("images", docUrls);
							intent.putExtra("title", title);
							intent.putExtra("editable", !mIsSubmitted);
							startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
						}
					}
					
					@Override
					public void onDrawShap(Guise item) {
						List<Paint> paintList = new ArrayList<Paint>();
						if (mGetPaintThicknessDataListener != null) {
							paintList = mGetPaintThicknessDataListener.onList();
						}
						ArrayList<String> urls = new ArrayList<String>();
						if (paintList != null && paintList.size() > 0) {
							for (int i = 0, length = paintList.size(); i < length; i++) {
								Paint paint = paintList.get(i);
								String filePath = fileNameMap.get(paint.getTitle());
								switch (paint.getIntResult()) {
									case 1:
									case 2:
										urls.add("assets://" + mDirName + File.separator + filePath + codeMap.get(paint.getIntResult()) + ".png");
										break;
								}
							}
						}
						
						// The row's first id is sent as the starting choice; a null item or empty
						// list sends 1.
						int value = NORMAL_VALUE;	// 缺省值
						if (item != null) {
							ArrayList<Integer> temp = item.getValues();
							if (temp != null && temp.size() > 0) {
								value = temp.get(0);
							}
						}
						
						Intent intent = new Intent(context, PaintSurfaceDrawActivity.class);
						intent.putExtra("car_plate", mCarPlate);
						intent.putExtra("car_vin", mCarVin);
						intent.putStringArrayListExtra("additional_images", urls);
						intent.putExtra("paint_shap", mPsShapJson);
						intent.putExtra("selected_index", value);
						startActivityForResult(intent, REQUEST_CODE_DRAW_SHAP);
					}
					
					@Override
					public void onFlagImageClick(String[] docUrls, String title) {
						// Opens only once submitted, so editable is always false here.
						if (docUrls != null && docUrls.length > 0 && mIsSubmitted) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("images", docUrls);
							intent.putExtra("title", title);
							intent.putExtra("page_display", false);
							intent.putExtra("editable", !mIsSubmitted);
							startActivity(intent);
						}
					}
				}, mIsSubmitted);
		mAdapter.setPsImageUrl(mPsImageUrl);
		// Image loading pauses while the list scrolls or flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Multi-choice dialog over mResId in which slot i stands for id i+1, and "normal" (slot 0)
	 * cannot be chosen alongside any defect.
	 */
	private void showSelectValueDialog(final Guise item) {
		String[] values = getResources().getStringArray(mResId);
		final boolean[] checkedItems = new boolean[values.length];
		
		final int count = checkedItems.length;
		ArrayList<Integer> ids = item.getValues();
		if (ids == null) {
			ids = new ArrayList<Integer>();
			ids.add(NORMAL_VALUE);	// 默认正常
		} else if (ids.size() < 1) {
			ids.add(NORMAL_VALUE);	// 默认正常
		}
		// The array index is taken before ++i, so slot i gets whether id i+1 is selected. If
		// normal is selected, every other slot is cleared and the loop stops: ids [1,3] show only
		// slot 0, while ids [3,4] check slots 2 and 3.
		for (int i = 0; i < count; ) {
			checkedItems[i] = ids.contains(++i);
			if (checkedItems[i - 1]) { 	//正常，单选
				if ((i - 1) == 0) {
					for (int j = 0; j < count; ++j) {
						checkedItems[j] = false;
					}
					checkedItems[i - 1] = true;
					
					break;
				}
			}
		}
		
		Utils.showMultipleChoiceAlertDialog(context, item.getTitle(), mResId,
				checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						ListView list = ((AlertDialog) dialog).getListView();
						// Unchecking is undone with a toast if no slot would remain checked;
						// falseCount only flags whether one is left.
						if (!isChecked) {	// 弹起的时候判断
							checkedItems[which] = isChecked;
							list.setItemChecked(which, isChecked);
							
							int falseCount = 0;
							for (int i = 0; i < count; ++i) {	// 至少保留一个选中项,否则弹出提示
								if (checkedItems[i]) {
									falseCount = 1;
									break;
								}
							}
							if (falseCount == 0) {
								Utils.showToast(context, R.string.at_least_choice_one);
								checkedItems[which] = !isChecked;
								list.setItemChecked(which, !isChecked);
							}
						} else {
							// Checking normal clears all defects, and checking any defect clears
							// normal.
							if (which == 0) {	// 正常默认
								for (int i = 0; i < count; ++i) {
									checkedItems[i] = false;
									list.setItemChecked(i, false);
								}
							} else {
								checkedItems[0] = false;
								list.setItemChecked(0, false);
							}
							checkedItems[which] = isChecked;
							list.setItemChecked(which, isChecked);
						}
					}
				}, new DialogInterface.OnClickListener() {
					
					// Converts checked slots back to ids: normal gives [1], otherwise each checked
					// slot i gives i+1, so slots 2 and 3 give [3,4]. An empty result falls back to
					// [1]. Photos stay on the row.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isChange = true;
						ArrayList<Integer> temp = new ArrayList<Integer>();
						try {
							if (checkedItems[0]) {
								temp.add(NORMAL_VALUE);
							} else {
								for (int i = 1; i < count; ++i) {	// 下标从1开始
									if (checkedItems[i]) {
										temp.add(i + 1);	// 说明选中
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (temp.size() < 1) {	// 默认正常
							temp.add(NORMAL_VALUE);
						}
						item.setValues(temp);
						
						mAdapter.notifyDataSetChanged();
					}
				});
	}
	
	private void showSelectPhotoDialog(final int index) {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row index is fixed when a source is chosen: option 0 opens the
						// camera screen, any other opens the system content picker for images.
						mCurrentPhotoIndex = index;
						if (which == 0) {
							Intent intent = new Intent();
							intent.setClass(ConditionPaintSurfaceActivity.this, CameraActivity.class);
							startActivityForResult(intent, REQUEST_CODE_CAMERA);
						} else {
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							i.setType("image/*");
							startActivityForResult(i, REQUEST_CODE_ALBUM);
						}
					}
				});
	}
	
	private void showChangeStatusConfirmDialog(final Guise item, final int value) {
		Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.lose_photo_message),
				getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
					
					// On confirm, the row loses all its photos before its value is set.
					@Override
					public void onClick() {
						isChange = true;
						item.setImageList(new ArrayList<String>());	// 删除所有照片
						item.setValue(value);
						
						mAdapter.notifyDataSetChanged();
					}
				}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode != RESULT_OK) {	// 处理结果不成功
			return;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {	// 拍照
			if (data == null) {
				return;
			}
			String bitmapPath = data.getStringExtra("path");
			
			File bitmapFile = new File(bitmapPath);
			if (!(bitmapFile.exists() && bitmapFile.isFile())) {	// 文件没创建成功
				Utils.showToast(context, R.string.camera_failed, true);
				return;
			}
			
			// The compressed copy goes into the photo directory under the current time in
			// milliseconds.
			String saveName = "" + System.currentTimeMillis();
			File file = new File(BitmapToolkit.DIR_PHOTO, saveName);
			BitmapToolkit.compressImgFile(bitmapFile.getAbsolutePath(), file.getAbsolutePath());
			if (!(file.exists() && file.isFile())) {	// 文件没创建成功
				Utils.showToast(context, R.string.camera_failed, true);
				return;
			}
			
			isChange = true;
			// The raw camera file is deleted only after the compressed copy is known to exist.
			bitmapFile.delete();
			
			// The photo is added to the row first, then opened in the editor by its path.
			mAdapter.addItemPhoto(mCurrentPhotoIndex, file.getAbsolutePath());
			
			Intent intent = new Intent(this, PhotoProcessActivity.class);
			intent.putExtra("image_file_path", file.getAbsolutePath());
			startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
		} else if (requestCode == REQUEST_CODE_ALBUM) {	// 相册
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			
			Uri imageUri = data.getData();
			if (imageUri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			
			// Content URIs from this gallery provider are refused with a toast.
			if(imageUri.toString().startsWith("content://com.google.android.gallery3d")){
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
				return;
			}
			
			String saveName = "" + System.currentTimeMillis();
			File file = new File(BitmapToolkit.DIR_PHOTO, saveName);
			WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, imageUri);
			if(bitmap != null) {
				BitmapToolkit.compressBitmapToFile(bitmap, file.getAbsolutePath());
			}
			
			// Success depends only on whether the compressed file was written; a null bitmap
			// leaves no file and shows the failure toast.
			if (file.exists() && file.isFile()) {
				isChange = true;
				mAdapter.addItemPhoto(mCurrentPhotoIndex, file.getAbsolutePath());
				
				Intent intent = new Intent(this, PhotoProcessActivity.class);
				intent.putExtra("image_file_path", file.getAbsolutePath());
				startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
			} else {
				Utils.showToast(context, R.string.select_photo_from_album_failed, true);
			}
		} else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {	// 查看图片
			if (data != null && data.hasExtra("isChanged")) {
				boolean isChanged = data.getBooleanExtra("isChanged", false);
				// Only a true flag is copied, so a change already recorded is never reset to
				// false.
				if (isChanged) {	// 可能发生了改变，仅在是此种情况下才修改变量
					isChange = isChanged;
				}
			}
			if (data != null && data.hasExtra("images")) {
				String[] list = data.getStringArrayExtra("images");
				mAdapter.setItemPhotos(mCurrentPhotoIndex, list);	// 更新当前指定位置数据
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
			// Editing acts on a path already added to the row, so only the adapter's cache is
			// cleared here.
			mAdapter.clearCache();
		} else if (requestCode == REQUEST_CODE_DRAW_SHAP) {
			if (data == null) {
				return;
			}
			
			if (data.hasExtra("paint_shap")) {
				mPsShapJson = data.getStringExtra("paint_shap");
				// A null shape extra is stored as "" so callers never get null.
				if (mPsShapJson == null) {
					mPsShapJson = "";
				}
			}
		}
	}
	
	/**
	 * Fills the map with one Value per row, keyed by the row key, after clearing it. It returns
	 * false if any row with a defect has no photo. Null or empty ids are treated as [1]; an empty
	 * list is filled in place, which also changes the row.
	 */
	public boolean retrieveDetectionValues(HashMap<String, Value> result) {
		if (result == null) {
			result = new HashMap<String, Value>();
		}
		result.clear();
		
		boolean isNormal = true;
		boolean isCompleted = true;			// 是否完成正常选项检测
		
		Value value = null;
		ArrayList<Integer> ids = null;		// 状态值
		
		List<Guise> list = mAdapter.getData();
		for (Guise t : list) {
			value = new Value();
			ids = t.getValues();
			if (ids == null) {
				ids = new ArrayList<Integer>();
				ids.add(NORMAL_VALUE);	// 默认正常
			} else if (ids.size() < 1) {
				ids.add(NORMAL_VALUE);	// 默认正常
			}
			
			value.setIds(ids);
			value.setDataList(t.getImageList());
			
			// One row without id 1 is enough to mark the whole result abnormal.
			if (!ids.contains(NORMAL_VALUE)) {			// 存在缺陷
				isNormal = false;
			}
			
			if (isCompleted && !ids.contains(NORMAL_VALUE)) {
				if (t.getImageList().size() < 1) {		// 没有提供照片
					isCompleted = false;
				}
			}
			result.put(t.getKey(), value);
		}
		
		// When every row is normal the shape data is set to "". For example, rows [1] and [3] with
		// a photo leave the shape and return true, and rows [1] and [1] clear the shape.
		if (isNormal) {
			mPsShapJson = "";	// 正常的话，清空形象照
		}
		
		return isCompleted;
	}
	
	/**
	 * Returns true as soon as one row has a non-empty id list without 1; null or empty lists count
	 * as normal, so an untouched list returns false.
	 */
	public boolean changeCarTypeNeedConfirm() {
		List<Guise> list = mAdapter.getData();
		for (Guise t : list) {
			ArrayList<Integer> ids = t.getValues();
			if (ids != null && ids.size() >= 1) {
				if (!ids.contains(NORMAL_VALUE)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void resetPaintThicknessResult(HashMap<String, ArrayList<Float>> result) {
	}
}
