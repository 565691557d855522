/*
 * Lets the user fill in an engine manual-check form as a list of rows, where each row's answer
 * type is fixed by its position and some rows also carry photos. Saved answers (a key-to-Value
 * map) and a noise reading come in through the intent. setData builds one EngineManual per entry
 * of the parallel title and key arrays and hands the rows to ConditionEngineManualAdapter. Row
 * taps open choice dialogs, and photo taps go to the camera, the picker or the image pager.
 * onActivityResult turns returned images into files under BitmapToolkit.DIR_PHOTO and attaches
 * each to the row stored in mCurrentPhotoIndex, and getFunctionDetectionValues returns the
 * adapter's rows as the result.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.ConditionEngineManualAdapter;
import cn.melrivio.fyc.model.EngineManual;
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
 * 手册检查结果
 */
public class ConditionEngineManualActivity extends BaseActivity {
	/**
	 * 关键的key
	 */
	public static final String EXTRA_CONDITION_ENGINE_MANUAL_RESULT = "condition_engine_manual_result";
	/**
	 * Intent extra carrying the noise reading shown as text in the final rows.
	 */
	public static final String EXTRA_CONDITION_ENGINE_MANUAL_NOISE_RESULT = "condition_engine_manual_noise_result";

	/**
	 * Request codes that route onActivityResult: camera capture, album pick, image pager and photo
	 * editing.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 2;
	private static final int REQUEST_CODE_SHOW_IMAGES = 3;
	private static final int REQUEST_CODE_IMAGE_EDIT = 4;
	private ListView mManualLv = null;
	private TextView mSubjectTv = null;
	private ConditionEngineManualAdapter mEngineManualAdapter = null;

	// 当前相片的位置，用于返回填充相片时根据此位置来填充
	private int mCurrentPhotoIndex = 0;
	// 是否提交过此任务
	private boolean mIsSubmitted = false;
	/**
	 * Previously saved answers by row key; a Value's id becomes the row's choice and its data list
	 * becomes the row's photos.
	 */
	private HashMap<String, Value> mEmResultMap = new HashMap<String, Value>();
	private String mNoiseValue = "";
	private ConditionEngineManualAdapter.IItemOnClickListener mItemClickListener = null;
	/**
	 * Shared image loader, also paused while the list scrolls.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition_engine_manual);

		initData();

		initView();

		setData();
	}

	private void initData() {
		// Both values fall back to false and 0 when absent; status is passed on to the adapter.
		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		status = getIntent().getIntExtra("status", 0);
		if (getIntent().hasExtra(EXTRA_CONDITION_ENGINE_MANUAL_NOISE_RESULT)) {
			mNoiseValue = getIntent().getStringExtra(EXTRA_CONDITION_ENGINE_MANUAL_NOISE_RESULT);
		}
		// 尝试获取上次已保存的信息
		if (getIntent().hasExtra(EXTRA_CONDITION_ENGINE_MANUAL_RESULT)) {
			try {
				// If the extra cannot be read or cast, the exception is printed and the empty map
				// stays, so every row gets its default.
				mEmResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_CONDITION_ENGINE_MANUAL_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mManualLv = (ListView) findViewById(R.id.manual_list);
		mSubjectTv = (TextView) findViewById(R.id.subject_tv);
	}

	private void setData() {
		// 科目
		mSubjectTv.setText(getString(R.string.manual_check_parts));

		// 手册检查
		ArrayList<EngineManual> manualList = new ArrayList<EngineManual>();
		String[] valuesStringArray = getResources().getStringArray(R.array.engine_manual_values);
		String[] keysStringArray = getResources().getStringArray(R.array.engine_manual_keys);
		// Row type by index: 0 is a four-way choice (type 4, default 1); 1–4 are three-way choices
		// with photos (type 3, default 1); 5–6 are two-way (type 2, default 1); 7 is two-way with
		// default 2; 8 is two-way with default 2 and photos; 9 and beyond are text rows (type 1)
		// holding the noise value. Titles and keys must be parallel arrays of equal length.
		for (int i = 0, len = valuesStringArray.length; i < len; i++) {
			EngineManual engineManual = new EngineManual();

			engineManual.setTitle(valuesStringArray[i]);

			String key = keysStringArray[i];
			engineManual.setKey(key);
			if (i == 0) {
				engineManual.setValueType(4);
				engineManual.setIntValue(getIntValue(key, 1));
			} else if (i >= 1 && i <= 4) {
				engineManual.setValueType(3);
				engineManual.setIntValue(1);
				// A saved non-null Value overrides the default id and also brings its photo list.
				if (mEmResultMap.containsKey(key) && mEmResultMap.get(key) != null) {
					Value value = mEmResultMap.get(key);
					engineManual.setIntValue(value.getId());
					engineManual.setImageList(value.getDataList());
				}
			} else if (i > 4 && i <= 6) {
				engineManual.setValueType(2);
				engineManual.setIntValue(getIntValue(key, 1));

			} else if (i == 7) {
				engineManual.setValueType(2);
				engineManual.setIntValue(getIntValue(key, 2));
			} else if (i == 8) {
				// 维修机油
				engineManual.setValueType(2);
				engineManual.setIntValue(2);
				if (mEmResultMap.containsKey(key) && mEmResultMap.get(key) != null) {
					Value value = mEmResultMap.get(key);
					engineManual.setIntValue(value.getId());
					engineManual.setImageList(value.getDataList());
				}
			} else {
				// 座舱噪声
				engineManual.setValueType(1);
				engineManual.setStrValue(mNoiseValue);
			}
			manualList.add(engineManual);
		}

		// Callbacks from the adapter; type 1 text rows never open a choice dialog.
		mItemClickListener = new ConditionEngineManualAdapter.IItemOnClickListener() {
			@Override
			public void onClick(final int position, final EngineManual item) {
				if (item == null || item.getValueType() == 1) {
					return;
				}
				showSelectValueDialog(position, item);
			}

			@Override
			public void onAddPhotoClick(final EngineManual item, final int position) {

				// Photos are only offered when external storage is present and not full; otherwise
				// a toast explains why.
				if (!BitmapToolkit.sdAvailable()) {
					Utils.showToast(context, R.string.sd_unfind, true);
					return;
				}

				if (BitmapToolkit.isSdFullStorage()) {
					Utils.showToast(context, R.string.sd_full_storage, true);
					return;
				}
				showSelectPhotoDialog(position);
			}

			@Override
			public void onPhotoClick(final String[] images, final String title, final int position) {
				if (images == null || images.length <= 0)
					return;
				// Remembered so that the image list the pager returns replaces the photos of this
				// row.
				mCurrentPhotoIndex = position;
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("images", images);
				intent.putExtra("title", title);
				// 已提交的不显示删除图片的按钮
				intent.putExtra("editable", !mIsSubmitted);
				startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
			}

			@Override
			public void onChanged() {
				isChange = true;
			}
		};
		mEngineManualAdapter = new ConditionEngineManualAdapter(this, manualList, mItemClickListener, status, mIsSubmitted);
		// Universal Image Loader pauses loading while the list scrolls or flings.
		mManualLv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mManualLv.setAdapter(mEngineManualAdapter);
	}

	/**
	 * Returns the saved Value's id for key, or def when the key is absent or maps to null; e.g.
	 * row 7 with no saved entry gets 2.
	 */
	private int getIntValue(String key, int def) {
		if (mEmResultMap.containsKey(key)) {
			Value temp = mEmResultMap.get(key);
			if (temp == null)
				return def;
			else
				return temp.getId();
		} else {
			return def;
		}
	}

	/**
	 * Rows 1–4 and 8 carry photos, matching the rows that load image lists in setData.
	 */
	public static boolean IsNeedPhotoPosition(int position) {
		return (position > 0 && position < 5) || position == 8;
	}

	public static boolean IsOilItemNeedPhotoPosition(int position) {
		return position == 8;
	};

	/**
	 * 显示选项选择对话框
	 * @param item
	 */
	private void showSelectValueDialog(final int position, final EngineManual item) {
		hideKeyboard();
		if (item == null || item.getValueType() == 1)
			return;
		// Type 3 and type 4 rows use their own option arrays; any other type, here type 2, uses
		// the boolean entries.
		int resId = R.array.boolean_entries;
		switch (item.getValueType()) {
		case 3:
			resId = R.array.engine_manual_three_select_values;
			break;
		case 4:
			resId = R.array.engine_manual_four_select_values;
			break;
		default:
			resId = R.array.boolean_entries;
			break;
		}
		Utils.showAlertDialog(context, item.getTitle(), resId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击对应的按钮前有照片或者当前位置是油位时，并且修改前不是 有问题 时则询问是否要替换选中，并删除照片
				// 以上都不是时，直接替换掉选中图标
				if (ConditionEngineManualActivity.IsNeedPhotoPosition(position)) {
					if ((ConditionEngineManualActivity.IsOilItemNeedPhotoPosition(position) && which == 1) || (!ConditionEngineManualActivity.IsOilItemNeedPhotoPosition(position) && which == 0)) {
						// 当前选中的项有图片时询问
						if (item.getImageList().size() > 0) {
							showChangeStatusConfirmDialog(item, which + 1);
						} else {
							isChange = true;
							item.setIntValue(which + 1);
							mEngineManualAdapter.notifyDataSetChanged();
						}
					} else {
						isChange = true;
						item.setIntValue(which + 1);
						mEngineManualAdapter.notifyDataSetChanged();
					}
				} else {
					isChange = true;
					item.setIntValue(which + 1);
					mEngineManualAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 切换选项，有图片时的提示对话框
	 * @param item
	 * @param index
	 */
	private void showChangeStatusConfirmDialog(final EngineManual item, final int index) {
		Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.lose_photo_message), getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
			@Override
			public void onClick() {
				// Runs only on OK; the null cancel listener leaves both the value and the photos
				// as they were.
				isChange = true;
				item.getImageList().clear();
				item.setIntValue(index);
				mEngineManualAdapter.notifyDataSetChanged();
			}
		}, null);
	}

	/**
	 * 显示照片选择对话框
	 * @param index
	 */
	private void showSelectPhotoDialog(final int index) {
		Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before launching, so the result is attached to this row.
				mCurrentPhotoIndex = index;
				if (0 == which) {
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into a fixed temp file, which onActivityResult compresses
					// and then deletes.
					File tempFile = new File(BitmapToolkit.DIR_TEMP, "temp");
					File parent = tempFile.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					// From API 24 a file URI cannot be given to another app: the camera gets the
					// FileProvider's content URI of the same file.
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "cn.melrivio.fyc.fileprovider", tempFile));
					startActivityForResult(intent1, REQUEST_CODE_CAMERA);
				} else {
					// Any other choice opens a content picker limited to openable images.
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
					intent2.addCategory(Intent.CATEGORY_OPENABLE);
					// 相册请求的类型为所有的image类型
					intent2.setType("image/*");
					startActivityForResult(intent2, REQUEST_CODE_ALBUM);
				}
			}
		});
	}

	/**
	 * 获取结果数据
	 */
	public ArrayList<EngineManual> getFunctionDetectionValues() {
		// Returns the adapter's rows with their answers and photo lists as edited.
		return mEngineManualAdapter.getData();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		Utils.closeEditer(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything other than RESULT_OK (-1), such as a cancel, is ignored.
		if (resultCode != -1)
			return;

		if (requestCode == REQUEST_CODE_CAMERA) {
			String filePath = "";
			File temp_file = new File(BitmapToolkit.DIR_TEMP, "temp");
			if (!temp_file.exists() || !temp_file.isFile()) {
				Utils.showToast(context, R.string.camera_failed, true);
				return;
			}

			// Photos are named by the current time in milliseconds under DIR_PHOTO.
			String fileName = System.currentTimeMillis() + "";
			File m_file_photo = new File(BitmapToolkit.DIR_PHOTO, fileName);
			// The compressed copy is checked for existence before the temp file is deleted and the
			// path attached; the new photo then opens in PhotoProcessActivity.
			BitmapToolkit.compressImgFile(temp_file.getAbsolutePath(), m_file_photo.getAbsolutePath());
			filePath = m_file_photo.getAbsolutePath();// 从新压完文件的绝对路径
			if (!m_file_photo.exists() || !m_file_photo.isFile()) {
				Utils.showToast(context, R.string.camera_failed, true);
				return;
			}

			isChange = true;
			temp_file.delete();
			mEngineManualAdapter.addItemPhoto(this.mCurrentPhotoIndex, filePath);
			
			Intent intent = new Intent(this, PhotoProcessActivity.class);
			intent.putExtra("image_file_path", filePath);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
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

			// Content URIs from this gallery provider are rejected with a toast.
			if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
				return;
			}

			String fileName = System.currentTimeMillis() + "";
			String filePath = "";

			File m_file_photo = new File(BitmapToolkit.DIR_PHOTO, fileName);
			// The picked image is decoded into a bitmap and compressed into a new DIR_PHOTO file,
			// then handled like a camera photo.
			WeakReference<Bitmap> mWeakBitmap = BitmapToolkit.GetBitMap(context, uri);
			if (uri != null) {
				BitmapToolkit.compressBitmapToFile(mWeakBitmap, m_file_photo.getAbsolutePath());
			}

			filePath = m_file_photo.getAbsolutePath();
			if (!m_file_photo.exists() || !m_file_photo.isFile()) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, true);
				return;
			}
			isChange = true;
			mEngineManualAdapter.addItemPhoto(this.mCurrentPhotoIndex, filePath);

			Intent intent = new Intent(this, PhotoProcessActivity.class);
			intent.putExtra("image_file_path", filePath);
			startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
		} else if (requestCode == REQUEST_CODE_SHOW_IMAGES) {
			// 界面有改变
			if (data != null && data.hasExtra("isChanged")) {
				boolean isChanged = data.getBooleanExtra("isChanged", false);
				if (isChanged) {
					this.isChange = isChanged;
				}
			}
			// 更新照片列表
			if (data != null && data.hasExtra("images")) {
				// Replaces the photo list of the row opened in onPhotoClick with the images the
				// pager returns.
				mEngineManualAdapter.setItemPhotos(this.mCurrentPhotoIndex, data.getStringArrayExtra("images"));
			}
		}else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
			// After the editing screen returns OK, the adapter is asked to clear its cache; the
			// photo path attached before editing is kept.
			mEngineManualAdapter.clearCache();
		}
	}
}
