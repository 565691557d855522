/*
 * Shows a scrollable list of inspection items grouped under sticky headers for three sections,
 * lets the user set each item's status and attach photos, and reports the results back as a map.
 * onCreate reads the incoming extras first, then builds one DipModel per key and hands the list to
 * DipAdapter. The adapter's callbacks open dialogs, the camera, the album or an image pager,
 * always after storing the target item in mCurrentPhotoIndex. onActivityResult reads that field to
 * know which item receives the new or edited photos. getDipDetectionValues turns the adapter's
 * models back into a key-to-Value map.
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
import cn.melrivio.fyc.adapter.DipAdapter;
import cn.melrivio.fyc.model.DipModel;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DipActivity extends BaseActivity {

	public static final String EXTRA_DIP_DETECTION_RESULT = "dip_detection_result";
	private static final int REQUEST_CODE_CAMERA = 1;				// 相机
	private static final int REQUEST_CODE_ALBUM = 2;				// 相册
	private static final int REQUEST_CODE_SHOW_IMAGES = 3;			// 查看图片
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;           //编辑图片

	private StickyListHeadersListView mDetectionLv = null;
	private DipAdapter mDetectionAdapter = null;

	private boolean mIsSubmitted = false;										// 客户端是否已提交
	/**
	 * Saved results keyed by item key. buildeDetection reads this map, so initData must replace it
	 * before setData runs.
	 */
	private HashMap<String, Value> mDipResultMap = new HashMap<String, Value>();
	/**
	 * Position of the item that the camera, album or pager result belongs to. It is set just
	 * before each activity launch and read in onActivityResult.
	 */
	private int mCurrentPhotoIndex = 0;											// 拍照index

	private ImageLoader mImageLoader = ImageLoader.getInstance();				//获取图片加载实例
	//权限
	private String[] permission = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};
	private boolean isAllGranted;
	private String checktype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection);
		// checktype must be read before setData, because buildeDetection calls equals on it for
		// every item.
		checktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		initData();
		initView();
		setData();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		if (getIntent().hasExtra(EXTRA_DIP_DETECTION_RESULT)) {
			try {
				// If the cast fails, the exception is only printed and the empty map stays in
				// place, so every item gets its default status.
				mDipResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_DIP_DETECTION_RESULT);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mDetectionLv = (StickyListHeadersListView)findViewById(R.id.detection_listView);
	}

	private void setData() {
		ArrayList<DipModel> dipModels = new ArrayList<DipModel>();
		int startIndex = 0;											// key所在的开始位置
		// The key array is flat and the three sections take consecutive slices of it. For example,
		// with 5 engine names and 4 cabin names, the engine keys are 0–4, the cabin keys are 5–8
		// and the trunk keys start at 9. keyArr must therefore be at least as long as all three
		// name arrays together.
		String[] keyArr = getStrArr(R.array.dip_key_entries);

		// 发动机检查
		String[] dipTabs = getStrArr(R.array.dip_tabspec_entries);
		String[] dipEngineArr = getStrArr(R.array.dip_engine_entries);

		dipModels.addAll(buildeDetection(0, dipTabs[0], dipEngineArr, keyArr, startIndex));
		startIndex += dipEngineArr.length;

		// 驾驶仓
		String[] dipCabinArr = getStrArr(R.array.dip_cabin_entries);
		dipModels.addAll(buildeDetection(1, dipTabs[1], dipCabinArr, keyArr, startIndex));
		startIndex += dipCabinArr.length;

		// 后备厢
		String[] dipTrunArr = getStrArr(R.array.dip_trunk_entries);
		dipModels.addAll(buildeDetection(2, dipTabs[2], dipTrunArr, keyArr, startIndex));

		mDetectionAdapter = new DipAdapter(DipActivity.this, dipModels, mIsSubmitted, new DipAdapter.IItemOnClickListener() {
			// 点击意外情况，状态改变
			@Override
			public void onClickItems(final DipModel item) {
				Utils.showAlertDialog(context, item.getTitle(),
						R.array.have_entries, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int index) {
								// The chosen row index is mapped through the parallel have_values
								// array. A parsed value of 1 marks the item as having a finding,
								// and any other value clears it.
								String[] statusValues = getResources().getStringArray(R.array.have_values);
								int value = Integer.parseInt(statusValues[index]);
								item.setValue(value);
								item.setIsTrue(value == 1);
								isChange = true;
								mDetectionAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onAddPhotoClick( final DipModel model, final int index) {

				if (!BitmapToolkit.sdAvailable()) {				// 检查sd卡状态
					Utils.showToast(context, R.string.sd_unfind, true);
					return;
				}
				if(BitmapToolkit.isSdFullStorage()){
					Utils.showToast(context, R.string.sd_full_storage, true);
					return;
				}

				// Each early return leaves mCurrentPhotoIndex unchanged, so the photo chooser only
				// opens once storage and all three permissions are available.
				isAllGranted = Utils.checkPermissionAllGranted(context, permission);//检查权限
				if (!isAllGranted){
					Utils.ShowCustomDialog(context, "提示","为了更好的为您服务，需要获取您设备的照片、媒体内容、文件的权限和相机权限。", "同意", "取消", new Utils.OnDialogDismissListener() {
						@Override
						public void onClick() {
							// The request code 10000 is not handled in onActivityResult. After
							// granting, the user has to tap add photo again.
							ActivityCompat.requestPermissions(getParent(),permission,10000);
						}
					},null);
					return;
				}
				showSelectPhotoDialog(index);
			}

			@Override
			public void onPhotoClick(String[] imageUrls, String name, int index) {
				if (imageUrls == null || imageUrls.length <= 0) {
					return;
				}
				// The pager result in onActivityResult replaces the images of the item at this
				// position.
				mCurrentPhotoIndex = index;

				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("images", imageUrls);
				intent.putExtra("title", name);
				intent.putExtra("index", index);
				intent.putExtra("editable", !mIsSubmitted);
				startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
			}
		});
		mDetectionLv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true,true));//设置滑动监听
		mDetectionLv.setAdapter(mDetectionAdapter);
	}

	// 通过循环添加dipModels
	private List<DipModel> buildeDetection(int sectionId, String header, String[] nameArr, String[] keyArr, int startIndex) {
		List<DipModel> dipModels = new ArrayList<DipModel>();
		for (int i=0; i<nameArr.length; i++) {
			DipModel model = new DipModel();
			model.setHeaderTag(sectionId);
			model.setHeaderName(header);
			model.setTitle(nameArr[i]);
			String key = keyArr[startIndex+i];
			model.setKey(key);
			if (mDipResultMap.containsKey(key)) {
				Value value = mDipResultMap.get(key);
				// A stored id of 1 means a finding was recorded. Stored images are copied only
				// when the list is non-null, otherwise the model keeps its own list.
				model.setValue(value.getId());
				model.setIsTrue(value.getId() == 1);
				if (value.getDataList() != null) {
					model.setImageList(value.getDataList());
				}
			} else {
				// Items with no saved entry start with value 2.
				model.setValue(2);		// 默认选中没有
			}
			if (checktype.equals("3")){

			}
			dipModels.add(model);
		}
		return dipModels;
	}

	/**
	 * 显示选择照片dialog
	 * @param index
	 */
	private void showSelectPhotoDialog(final int index) {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The index is stored only when an option is picked, so dismissing the
						// dialog leaves the previous target in place.
						mCurrentPhotoIndex = index;

						if (arg1 == 0) {			// 照相
							Intent intent = new Intent(DipActivity.this, CameraActivity.class);
							startActivityForResult(intent, REQUEST_CODE_CAMERA);

						} else {					// 从相册获取
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_ALBUM);
						}
					}
				});
	}

	/**
	 * 获取检查的数据，若有标记为有的项没有图片返回false，否则返回true
	 */
	public boolean getDipDetectionValues(HashMap<String, Value> map) {
		boolean flag = true;
		for (DipModel model : mDetectionAdapter.getData()) {
			Value value = new Value();
			value.setId(model.getValue());
			value.setDataList(model.getImageList());
			if (model.isTrue()) {
				if (flag == true && value.getDataList().size() < 1) {
					flag = false;
				}
			}
			map.put(model.getKey(), value);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed child activity changes nothing, whatever the request code.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_CODE_CAMERA) { 			// 拍照
			if (data == null) {
				return;
			}
			String path = data.getStringExtra("path");
			File file = new File(path);
			if (file != null && file.exists() && file.isFile()){

				isChange = true;
				// The cache is cleared after adding the photo so the list reloads the item's
				// images.
				mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex,  path);
				mDetectionAdapter.clearCache();
			}else{
				Utils.showToast(context, R.string.camera_failed, true);
			}

		}else if (requestCode == REQUEST_CODE_ALBUM) { 		// 选择相册图片
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			Uri uri = data.getData();
			if(uri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}
			// Gallery URIs with this prefix are rejected before any file work.
			if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
				// 使用google相册获取图片，目前无法获取到图片路径
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
				return;
			}

			// The picked image is copied into the photo directory under a file name made from the
			// current millisecond time. The adapter stores that local path rather than the URI.
			String filename = System.currentTimeMillis() + "";
			File dest = new File(BitmapToolkit.DIR_PHOTO, filename);
			WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context,
					uri);
			if (bitmap != null) {
				BitmapToolkit.compressBitmapToFile(bitmap, dest.getAbsolutePath());
			}
			// Success is judged only by whether the destination file exists. This also covers the
			// case where GetBitMap returned null and nothing was written.
			if(dest != null && dest.exists() && dest.isFile()){
				isChange = true;

				mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex,  dest.getAbsolutePath());
				mDetectionAdapter.clearCache();
			}else{
				Utils.showToast(context, R.string.select_photo_from_album_failed, true);
			}

		}else if (requestCode == REQUEST_CODE_SHOW_IMAGES) { 	// 查看图片信息
			if(data != null){
				if(data.hasExtra("isChanged")){
					boolean isChanged = data.getBooleanExtra("isChanged", false);
					if(isChanged){
						// isChange is only ever raised here and never reset. A false reply leaves
						// an earlier change flag in place.
						isChange = isChanged;
					}
				}
			}
			if (data != null && data.hasExtra("images")) {
				String[] images = data.getStringArrayExtra("images");

				// The pager returns the full remaining image list, which replaces the item's list
				// instead of being appended.
				mDetectionAdapter .updateItemImages(mCurrentPhotoIndex,  images);
			}
		}else if(requestCode == REQUEST_CODE_IMAGE_EDIT){
			String imagePath = data.getStringExtra("imagePath");
			mDetectionAdapter.addItemPhoto(mCurrentPhotoIndex,  imagePath);
			mDetectionAdapter.clearCache();
		}
	}
}
