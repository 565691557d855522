/*
 * Shows a sectioned list of structural inspection items, lets the user set a condition for each
 * and attach photos, and hands the results back as a map keyed by item key. onCreate reads the
 * submitted flag and any earlier result map from the intent. It then builds the code and file-name
 * lookup tables, creates Skeleton rows from five string-array groups, and gives them to a
 * sticky-header adapter. Adapter callbacks open a condition dialog, an image pager, a camera or
 * album chooser, or a tips dialog built from asset images. Photo results come back through
 * onActivityResult and go to the row at mCurrentPhotoIndex, and retrieveSkeletonDetectionValues
 * reads the rows back out for the caller.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.AccidentSkeletonAdapter;
import cn.melrivio.fyc.model.Skeleton;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccidentSkeletonActivity extends BaseActivity {
	
	/**
	 * Static, so it is shared by every instance; onDestroy sets it back to true.
	 */
	public static boolean isClickEnable = true;
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 2;
	private static final int REQUEST_CODE_SHOW_IMAGES = 3;
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;
	/**
	 * Condition codes stored in each Skeleton's int value, where NORMAL_VALUE is 1. Any code above
	 * 1 counts as a defect: only those rows keep restored images in buildeSkeleton, and they need
	 * at least one photo in retrieveSkeletonDetectionValues.
	 */
	public static final int NORMAL_VALUE = 1;
	private static final int SLIGHT_SCAR_VALUE = 2;
	private static final int SEVERE_SCAR_VALUE = 3;
	private static final int LOOSE_SCAR_VALUE = 4;
	private static final int REPLACE_SCAR_VALUE = 5;
	private static final int RUST_SCAR_VALUE = 6;
	public static final String EXTRA_SKELETON_DETECTION_RESULT = "skeleton_detection_result";
	private StickyListHeadersListView skeletonListView = null;

	private List<Skeleton> skeletonItems = new ArrayList<Skeleton>();
	private AccidentSkeletonAdapter skeletonAdapter = null;
	
	/**
	 * Row position that the next photo or pager result applies to. Each launch overwrites it, and
	 * onActivityResult uses whatever value was set last.
	 */
	private int mCurrentPhotoIndex = 0;
	private boolean mIsSubmitted = false;
	/**
	 * Earlier results keyed by the entries of skeleton_keys. When the intent has no such extra it
	 * stays empty, so every row starts as NORMAL_VALUE.
	 */
	private HashMap<String, Value> mSkeletonResultMap= new HashMap<String, Value>();
	
	private String dirName = "skeleton";
	private String defFileName = "pad_bg.jpg";
	/**
	 * Maps an item title to an asset file-name prefix. onShowTips joins it with the suffix letter
	 * from codeMap, which is keyed by condition code.
	 */
	private HashMap<String, String> fileNameMap = new HashMap<String, String>();
	private SparseArray<String> codeMap = new SparseArray<String>();
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/**
	 * Runtime permissions that must all be granted before the photo chooser opens.
	 */
	private String[] permission = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };
	private boolean isAllGranted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_accident_skeleton);

		initData();
		initCodeMap();
		initFileNameMap();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initData() {
		mIsSubmitted = getIntent().getBooleanExtra(EXTRA_IS_SUBMITTED, false);
		if (getIntent().hasExtra(EXTRA_SKELETON_DETECTION_RESULT)) {
			try {
				// The cast is unchecked; if reading the extra throws, the exception is printed and
				// the empty default map is kept.
				mSkeletonResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_SKELETON_DETECTION_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only codes 1 to 3 get a suffix, and slight and severe both map to "b". For example, code 2
	 * gives "b" and code 1 gives "a".
	 */
	private void initCodeMap() {
		codeMap.put(NORMAL_VALUE, "a");
		codeMap.put(SLIGHT_SCAR_VALUE, "b");
		codeMap.put(SEVERE_SCAR_VALUE, "b");
	}
	
	/**
	 * A group's titles get prefixes only when its array has at least as many entries as prefixes
	 * listed. The engine group needs three or more entries, the safety posts six or more, and the
	 * rear box five or more.
	 */
	private void initFileNameMap() {
		String[] entries;
		entries = getStrArr(R.array.skeleton_engine_entries);
		if(entries.length > 2) {
			fileNameMap.put(entries[0], "pad_5_");
			fileNameMap.put(entries[1], "pad_12_");
			fileNameMap.put(entries[2], "pad_3_");
		}
		entries = getStrArr(R.array.skeleton_front_beam_entries);
		if(entries.length > 2) {
			fileNameMap.put(entries[0], "pad_11_");
			fileNameMap.put(entries[1], "pad_2_");
			fileNameMap.put(entries[2], "pad_1_");
		}
		entries = getStrArr(R.array.skeleton_safety_post_entries);
		if(entries.length > 5) {
			fileNameMap.put(entries[0], "pad_13_");
			fileNameMap.put(entries[1], "pad_15_");
			fileNameMap.put(entries[2], "pad_18_");
			fileNameMap.put(entries[3], "pad_4_");
			fileNameMap.put(entries[4], "pad_6_");
			fileNameMap.put(entries[5], "pad_7_");
		}
		entries = getStrArr(R.array.skeleton_behind_beam_entries);
		if(entries.length > 2) {
			fileNameMap.put(entries[0], "pad_20_");
			fileNameMap.put(entries[1], "pad_9_");
			fileNameMap.put(entries[2], "pad_17_");
		}
		entries = getStrArr(R.array.skeleton_behind_box_entries);
		if(entries.length > 4) {
			fileNameMap.put(entries[0], "pad_19_");
			fileNameMap.put(entries[1], "pad_8_");
			fileNameMap.put(entries[2], "pad_16_");
			fileNameMap.put(entries[3], "pad_10_");
			fileNameMap.put(entries[4], "pad_14_");
		}
	}

	private void initView() {
		skeletonListView = (StickyListHeadersListView) findViewById(R.id.skeleton_listView);
		// Must run before the adapter is built, because the adapter is given skeletonItems.
		initDatas();
		skeletonAdapter = new AccidentSkeletonAdapter(context, skeletonItems, 0,
				new AccidentSkeletonAdapter.IItemOnClickListener() {

					@Override
					public void onResultItemSelect(Skeleton item) {
						showSelectDialog(item);
					}

					@Override
					public void onPhotoClick(String[] images, String title, int position) {
						// The pager opens only for rows that already have images, and it allows
						// edits only while the record is not submitted.
						if(images!=null&&images.length > 0) {
							mCurrentPhotoIndex = position;
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("images", images);
							intent.putExtra("title", title);
							intent.putExtra("index", position);
							intent.putExtra("editable", !mIsSubmitted);
							startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
						}
					}

					@Override
					public void onAddPhotoClick(Skeleton item, final int position) {
						
						//SD卡不可用
						if(!BitmapToolkit.sdAvailable()) {
							Utils.showToast(context, R.string.sd_unfind, true);
							return;
						}
						
						if(BitmapToolkit.isSdFullStorage()) {
							Utils.showToast(context, R.string.sd_full_storage, true);
							return;
						}
						
						//动态加权限
						isAllGranted = Utils.checkPermissionAllGranted(context, permission);
						// If any permission is missing, a prompt asks for it and the chooser is
						// not opened, so the user has to tap add again after granting.
						if (!isAllGranted) {
							Utils.ShowCustomDialog(context, "\u63d0\u793a",
									"\u4e3a\u4e86\u66f4\u597d\u7684\u4e3a\u60a8\u670d\u52a1\uff0c\u9700\u8981\u83b7\u53d6\u60a8\u8bbe\u5907\u7684\u7167\u7247\u3001\u5a92\u4f53\u5185\u5bb9\u3001\u6587\u4ef6\u7684\u6743\u9650\u548c\u76f8\u673a\u6743\u9650\u3002",
									"\u540c\u610f", "\u53d6\u6d88", new Utils.OnDialogDismissListener() {
								
								@Override
								public void onClick() {
									ActivityCompat.requestPermissions(AccidentSkeletonActivity.this.getParent(), permission, 10000);
								}
							}, null);
							return;
						}
						
						showSelectPhotoDialog(position);
					}

					@Override
					public void onShowTips(int position) {
						List<Skeleton> list = skeletonAdapter.getData();
						List<String> addList = new ArrayList<String>();
						
						for(Skeleton item : list) {
							if(item.getHeaderTag() == position) {
								String key = fileNameMap.get(item.getTitle());
								String value = codeMap.get(item.getIntValue());
								addList.add("assets://" + dirName + File.separator + key + value + ".png");
							}
						}
						
						Intent intent = new Intent(AccidentSkeletonActivity.this, SkeletonImageDialog.class);
						intent.putExtra("src", "assets://" + dirName + "/" + defFileName);
						intent.putStringArrayListExtra("add", (ArrayList<String>) addList);
						startActivity(intent);
					}
				}, mIsSubmitted);
		skeletonListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		skeletonListView.setAdapter(skeletonAdapter);
	}

	private void initDatas() {
		// skeleton_keys is one flat array covering all five groups in order, and index adds up the
		// group lengths to give each group's offset. For example, three engine items put the front
		// beam at offset 3; if the front beam also has three, the safety posts start at 6. tabSpec
		// needs at least five entries.
		String[] tabSpec = getStrArr(R.array.skeleton_tabspec_entries);
        String[] keys = getStrArr(R.array.skeleton_keys) ;

		String[] items = getStrArr(R.array.skeleton_engine_entries);
		List<Skeleton> skeletons = buildeSkeleton(0, tabSpec[0], items, keys, 0);
		skeletonItems.addAll(skeletons);

		int index = items.length;
		items = getStrArr(R.array.skeleton_front_beam_entries);
		skeletons = buildeSkeleton(1, tabSpec[1], items, keys, index);
		skeletonItems.addAll(skeletons);

		index += items.length;
		items = getStrArr(R.array.skeleton_safety_post_entries);
		skeletons = buildeSkeleton(2, tabSpec[2], items, keys, index);
		skeletonItems.addAll(skeletons);
		
		index += items.length;
		items = getStrArr(R.array.skeleton_behind_beam_entries);
		skeletons = buildeSkeleton(3, tabSpec[3], items, keys, index);
		skeletonItems.addAll(skeletons);
		
		index += items.length;
		items = getStrArr(R.array.skeleton_behind_box_entries);
		skeletons = buildeSkeleton(4, tabSpec[4], items, keys, index);
		skeletonItems.addAll(skeletons);
	}

	/**
	 * Builds one row per title, taking the key at i + startIndex. The condition comes from the
	 * earlier result map, or NORMAL_VALUE if the key is absent. Images are restored only when the
	 * code is above 1 and the list is non-null.
	 */
	private List<Skeleton> buildeSkeleton(int headerTag,String headerName, String[] items, String[] keys, int startIndex) {
		List<Skeleton> skeletons = new ArrayList<Skeleton>();
		
		for (int i = 0; i < items.length; i++) {
			Skeleton skeleton = new Skeleton();
			skeleton.setHeaderTag(headerTag);
			skeleton.setHeaderName(headerName);
			skeleton.setTitle(items[i]);
			String key = keys[i+ startIndex];
			skeleton.setKey(key);
			if (mSkeletonResultMap.containsKey(key)) {
				Value value = mSkeletonResultMap.get(key);
				skeleton.setIntValue(value.getId());
				if(value.getId() > 1 && value.getDataList() != null) {
					skeleton.setImageList(value.getDataList());
				}
			}else{
				skeleton.setIntValue(NORMAL_VALUE);
			}
			skeletons.add(skeleton);
		}
		return skeletons;
	}
	
	private void showSelectDialog(final Skeleton skeleton) {
		Utils.showAlertDialog(context, skeleton.getTitle(), R.array.skeleton_value_entries, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog index i maps to code i + 1. Choosing normal on a defect row that has
				// photos asks for confirmation first, because those photos would be dropped; every
				// other choice applies at once and marks the screen changed.
				switch (which) {
				// 正常
				case 0:
					if(skeleton.getIntValue() > 1 && skeleton.getImageList() != null && skeleton.getImageList().size() > 0) {
						showChangeStatusConfirmDialog(skeleton, 1);
					} else {
						isChange = true;
						skeleton.setIntValue(NORMAL_VALUE);
					}
					break;
				// 轻微划痕
				case 1:
					isChange = true;
					skeleton.setIntValue(SLIGHT_SCAR_VALUE);
					break;
				// 严重划痕
				case 2:
					isChange = true;
					skeleton.setIntValue(SEVERE_SCAR_VALUE);
					break;
				// 松动
				case 3:
					isChange = true;
					skeleton.setIntValue(LOOSE_SCAR_VALUE);
					break;
				// 有更换
				case 4:
					isChange = true;
					skeleton.setIntValue(REPLACE_SCAR_VALUE);
					break;
				// 有锈蚀
				case 5:
					isChange = true;
					skeleton.setIntValue(RUST_SCAR_VALUE);
					break;
					
				default:
					break;
				}
				// Runs for every choice, including the confirmation path, where the value only
				// changes after the user agrees.
				skeletonAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void showSelectPhotoDialog(final int position) {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 opens CameraActivity; any other index opens the system content picker
				// filtered to images.
				mCurrentPhotoIndex = position;
				
				// photoCapture
				if (which == 0) {
					Intent intent = new Intent();
					intent.setClass(AccidentSkeletonActivity.this, CameraActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CAMERA);

				}
				// photoalbum
				else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CODE_ALBUM);
				}
			}
		});
	}

	/**
	 * On confirm, clears the row's images, sets the new code and refreshes the list; cancel leaves
	 * the row as it was.
	 */
	private void showChangeStatusConfirmDialog(final Skeleton item, final int value) {

		Utils.ShowCustomDialog(this,
				getString(R.string.prompt),
				getString((R.string.lose_photo_message)),
				getString(R.string.ok),
				getString(R.string.cancel),
				new Utils.OnDialogDismissListener() {

					@Override
					public void onClick() {
						isChange = true;
						item.setImageList(new ArrayList<String>());
						item.setIntValue(value);
						skeletonAdapter.notifyDataSetChanged();
					}
				}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}

		// 拍照
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (data == null) {
				return;
			}

			// 用相机拍摄的照片的绝对路径
			String filename = data.getStringExtra("path");
			File photoFile = new File(filename);

			if (photoFile == null || !photoFile.exists() || !photoFile.isFile()) {
				// 拍照失败
				Utils.showToast(context, R.string.camera_failed, true);
			} else {
				isChange = true;
				skeletonAdapter.addItemPhoto(mCurrentPhotoIndex, filename);
				skeletonAdapter.clearCache();
			}
		}

		// 选择相册图片
		else if (requestCode == REQUEST_CODE_ALBUM) {
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}

			Uri imageUri = data.getData();
			if (imageUri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}

			String result = imageUri.toString();

			// Images from this gallery provider are refused with a toast rather than loaded.
			if (result.startsWith("content://com.google.android.gallery3d")) {
				// Google相册
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
			} else {
				// The picked image is decoded, compressed into DIR_PHOTO under a millisecond
				// timestamp name, and added only if that file exists afterwards. This existence
				// check is what catches a failed decode or compress.
				String filename = System.currentTimeMillis() + "";
				File compressedFile = new File(BitmapToolkit.DIR_PHOTO, filename);
				WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, imageUri);
				if (bitmap != null) {
					BitmapToolkit.compressBitmapToFile(bitmap, compressedFile.getAbsolutePath());
				}
				if (!compressedFile.exists() || !compressedFile.isFile()) {
					Utils.showToast(context, R.string.select_photo_from_album_failed, true);
				} else {
					isChange = true;
					skeletonAdapter.addItemPhoto(mCurrentPhotoIndex, compressedFile.getAbsolutePath());
					skeletonAdapter.clearCache();
				}
			}
		}
		
		// 显示图片
		else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
			// Only a true isChanged is copied over, so a change already recorded is never cleared
			// here. A returned image array replaces the current row's images.
			if(data != null && data.hasExtra("isChanged")) {
				boolean isChanged = data.getBooleanExtra("isChanged", false);
				if(isChanged) {
					this.isChange = isChanged;
				}
			}
			if(data != null && data.hasExtra("images")){
				String[] images = data.getStringArrayExtra("images");
				skeletonAdapter.updateItemImages(mCurrentPhotoIndex, images);
			}
		}

		// 图片编辑
		else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
			String imagePath = data.getStringExtra("imagePath");
			skeletonAdapter.addItemPhoto(mCurrentPhotoIndex, imagePath);
			skeletonAdapter.clearCache();
		}
	}

	/**
	 * Writes one Value per row into the caller's map under the row key, overwriting entries with
	 * the same key. It returns false if any defect row (code above 1) has no photos, but it still
	 * fills in every row. For example, a row with code 3 and an empty list makes the result false.
	 */
	public boolean retrieveSkeletonDetectionValues(HashMap<String, Value> skeletonResultMap) {
		boolean isSuccessRetrieved = true;
		
		List<Skeleton> skeletons = skeletonAdapter.getData();
		for (Skeleton skeleton : skeletons) {
			Value value = new Value();
			value.setId(skeleton.getIntValue());
			value.setDataList(skeleton.getImageList());
			if(isSuccessRetrieved && value.getId()>1 && value.getDataList().size() < 1) {
				isSuccessRetrieved = false;
			}
			skeletonResultMap.put(skeleton.getKey(), value);
		}
		return isSuccessRetrieved;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops references to the row data, adapter and lookup tables.
		skeletonItems = null;
		mSkeletonResultMap = null;
		skeletonAdapter = null;
		fileNameMap = null;
		codeMap = null;
		isClickEnable = true;
	}
}
