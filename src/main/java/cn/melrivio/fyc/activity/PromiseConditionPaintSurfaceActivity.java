/*
 * Lists the car body parts for one car type and records a paint-surface condition for each part:
 * one or more value ids chosen from a multi-choice dialog, plus photos. The part list is built
 * from resource arrays chosen by the type (1, 2 or 6), and each row is pre-filled from a
 * serialized result map in the intent. Camera and album results are compressed, attached to the
 * row whose index was remembered before launch, and then opened for editing. The drawing screen
 * receives marker images built from thickness data supplied through a listener, along with the
 * stored shape JSON. Callers read the results back through retrieveDetectionValues and
 * changeCarTypeNeedConfirm.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.PromiseCondtionPaintSurfaceAdapter;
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

public class PromiseConditionPaintSurfaceActivity extends BaseActivity {
    public static final String EXTRA_PAINT_TYPE = "paint_type";
    public static final String EXTRA_CONDITION_PAINT_SURFACE_RESULT = "condition_paint_surface_result";

    /**
     * Request codes that onActivityResult switches on to route each returned result.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_SHOW_IMAGES = 3;
    private static final int REQUEST_CODE_IMAGE_EDIT = 4;
    private static final int REQUEST_CODE_DRAW_SHAP = 5;
    
    /**
     * Value id 1 is the first dialog entry. An item whose ids contain it counts as default, and
     * the constant also serves as car type 1.
     */
    public static final int NORMAL_VALUE = 1;
    private PromiseCondtionPaintSurfaceAdapter mAdapter;
    /**
     * Maps each title in paint_all_entries to its 1-based position as a string, for example the
     * third title maps to "3". These strings become the numeric part of the marker asset file
     * names.
     */
    private HashMap<String, String> fileNameMap = new HashMap<String ,String>();
    private final String mDirName = "paint";
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> codeMap = new HashMap<Integer, String>();
    private ListView mListView = null;
    private TextView mSubjectTv = null;
    /**
     * Row index saved before launching the camera, album or image pager. Results arrive later in
     * onActivityResult, and this index tells which row gets them.
     */
    private int mCurrentPhotoIndex = 0;
    private IGetPromisePaintThicknessDataListener mGetPaintThicknessDataListener;
    private boolean mIsSubmitted = false;
    private int mCurrentType = NORMAL_VALUE;
    private String mCarPlate = "";
    private String mPsShapJson = "";
    /**
     * Resource array of dialog choices. Its length is the number of checkboxes, and checkbox i
     * stands for value id i+1.
     */
    private int mResId;
    private ImageLoader    mImageLoader = ImageLoader.getInstance();
    // 传入的漆面图片地址
    private String                  mPsImageUrl = "";
    /**
     * Stored results keyed by part key, used only by setData to pre-fill rows.
     */
    private HashMap<String, Value>  mResultMap = new HashMap<>();



    /**
     * Without a listener, onDrawShap passes an empty list of additional images.
     */
    public void setGetPaintThicknessDataListener(IGetPromisePaintThicknessDataListener listener){
    	mGetPaintThicknessDataListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_promise_paint_surface);
        mResId = R.array.paint_surface_select_values;
        
        // initData must run first because setData reads mCurrentType and mResultMap. initView must
        // run before setData because setData writes to mSubjectTv.
        initData();
        initFileNameMap();
        initCodeMap();
        initView();
        setData();

        // Loaded after the list is built. This replaces the empty default with the draft shape
        // stored for this plate.
        mPsShapJson = DraftManager.getInstance().getPaintSurface(mCarPlate, "", PromiseConditionPaintSurfaceActivity.this);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void resetCarType(int carType){
		// Types other than 1, 2 and 6 are ignored. Passing the current type is a no-op, so
		// existing entries survive.
		if(carType != NORMAL_VALUE && carType != 2 && carType != 6){
			return;
		}
		
		if(carType != mCurrentType){
			mCurrentType = carType;

            // Switching type discards all entered results and the drawn shape, then rebuilds the
            // list for the new type's parts.
            mResultMap.clear();
            mPsShapJson = "";
            setData();
		}
	}
	
	public int getCurrentCarType(){
	    return mCurrentType;
	}
	
	public String getCurrentShapData(){
	    return mPsShapJson;
	}
	
    private void initCodeMap() {
        codeMap.put(0, "G");// 刮擦
        codeMap.put(1, "Y");// 原色点
        codeMap.put(2, "B");// 喷漆
    }
    
    private void initFileNameMap() {
        String[] carEntries = getStrArr(R.array.paint_all_entries);
        
        for (int i = 0; i < carEntries.length; i++) {
        	// Positions are 1-based: entry i maps to i+1.
        	int index = i;
        	index = index + 1;
        	fileNameMap.put(carEntries[i], index + "");
        }
    }

    private void initData() {
    	// Plate and VIN are optional and stay empty when absent.
    	if(getIntent().hasExtra("car_plate")){
    		mCarPlate = getIntent().getStringExtra("car_plate");
    	}
    	    
    	if(getIntent().hasExtra("car_vin")){
    		mCarVin = getIntent().getStringExtra("car_vin");
    	}

    	mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
    	
    	// A null URL becomes "" so the adapter always receives a string.
    	mPsImageUrl = getIntent().getStringExtra("paintSurfaceImageUrl");
        if(mPsImageUrl == null){
            mPsImageUrl = "";
        }
    	 
    	if(getIntent().hasExtra(EXTRA_PAINT_TYPE)){
    		int type = getIntent().getIntExtra(EXTRA_PAINT_TYPE, -1);
    		// An unsupported or missing type leaves the default type 1.
    		if(type == NORMAL_VALUE || type == 2 || type == 6){
    			mCurrentType = type;
    		}
    	}
    	 
    	if(getIntent().hasExtra(EXTRA_CONDITION_PAINT_SURFACE_RESULT)){
			// If the cast throws, the exception is printed and the empty map from the field
			// initializer remains.
			try {
				mResultMap = (HashMap<String, Value>) getIntent().getSerializableExtra(EXTRA_CONDITION_PAINT_SURFACE_RESULT);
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
     * Builds one row per title/key pair for the current type and replaces the adapter. The key
     * array is indexed by the title index, so both arrays must have the same length. An unknown
     * type yields an empty list.
     */
    private void setData() {
    	mSubjectTv.setText(getString(R.string.check_part));
    	
    	String[] itemStrs = null;
    	String[] itemKeyStrs = null;
    	switch (mCurrentType) {
		case NORMAL_VALUE:
			itemStrs = getStrArr(R.array.paint_car_entries);
			itemKeyStrs = getStrArr(R.array.paint_car_keys_entries);
			break;

		case 2:
			itemStrs = getStrArr(R.array.paint_suv_entries);
			itemKeyStrs = getStrArr(R.array.paint_suv_keys_entries);
			break;
			
		case 6:
			itemStrs = getStrArr(R.array.paint_sports_entries);
			itemKeyStrs = getStrArr(R.array.paint_sports_keys_entries);
			break;
			
		default:
			break;
		}
 
		ArrayList<Guise> items = new ArrayList<Guise>();
		if(itemStrs != null && itemKeyStrs != null){
            for (int i = 0; i < itemStrs.length; i++) {
                Guise guise = new Guise();
                guise.setTitle(itemStrs[i]);
                String itemKey = itemKeyStrs[i];
                guise.setKey(itemKey);
                ArrayList<Integer> values = null;

                // Stored results are restored with null or empty ids read as [1]. Photos are
                // restored only when the ids exclude 1, so a default row never shows stale photos.
                if(mResultMap.containsKey(itemKey)){
                    Value value = mResultMap.get(itemKey);
                    values = value.getIds();
                    if(values == null){
                        values = new ArrayList<>();
                        values.add(NORMAL_VALUE);
                    }else if(values.size() < 1){
                        values.add(NORMAL_VALUE);
                    }

                    if(!values.contains(NORMAL_VALUE)){
                        if(value.getDataList() != null){
                            guise.setImageList(value.getDataList());
                        }
                    }
                }else{
                    // A part with no stored result gets an empty id list and setValue(1). The
                    // dialog and retrieveDetectionValues both read an empty list as [1].
                    values = new ArrayList<>();
                    guise.setValue(NORMAL_VALUE);

                }

                guise.setValues(values);

                items.add(guise);
            }
		}
		
	
        mAdapter = new PromiseCondtionPaintSurfaceAdapter(this, items, mResId, new PromiseCondtionPaintSurfaceAdapter.IItemOnClickListener() {

            @Override
            public void onClick(Guise item) {
            	showSelectValueDialog(item);
            }

            @Override
            public void onAddPhotoClick(final Guise guise, final int index) {
                // A missing or full SD card stops the action before the camera/album choice is
                // shown, with a toast in either case.
                if (!BitmapToolkit.sdAvailable()) {
                    Utils.showToast(context, R.string.sd_unfind, true);
                    return;
                }
                if(BitmapToolkit.isSdFullStorage()){
                    Utils.showToast(context, R.string.sd_full_storage, true);
                    return;
                }
                showSelectPhotoDialog(index);
            }

            @Override
            public void onPhotoClick(String[] images, String title, int index) {
                if (images != null && images.length > 0) {
                	// The index is remembered so that REQUEST_CODE_SHOW_IMAGES can replace this
                	// row's photos. The pager allows editing only while the record is unsubmitted.
                	mCurrentPhotoIndex = index;
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("title", title);
                    intent.putExtra("editable", !mIsSubmitted);
                    startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGES);
                }
            }

			@Override
			public void onDrawShap(Guise values) {
				List<Paint> paints = new ArrayList<Paint>();
				if(mGetPaintThicknessDataListener != null){
					paints = mGetPaintThicknessDataListener.onList();
				}
				
				ArrayList<String> additionalImages = new ArrayList<String>();
				if(paints != null && paints.size() > 0){
					int size = paints.size();
					for(int i=0; i < size; i++){
						Paint paint = paints.get(i);
						String fileIndex = fileNameMap.get(paint.getTitle());
						
						switch (paint.getIntResult()) {
						case 1:
						case 2:
							additionalImages.add("assets://" + mDirName + "/" + fileIndex + codeMap.get(paint.getIntResult()) + ".png");
							break;
						default:
							break;
						}
					}
				}
				
				// 点选索引
				int selectedIndex = NORMAL_VALUE;
				// The drawing screen receives the first selected id of the clicked row, or 1 when
				// the row has no ids.
				if(values != null){
					ArrayList<Integer> valuesList = values.getValues();
					if(valuesList != null && valuesList.size() > 0){
						selectedIndex = valuesList.get(0);
					}
				}
				
				Intent intent = new Intent(context, PaintSurfaceDrawActivity.class);
				intent.putExtra("car_plate", mCarPlate);
				intent.putExtra("car_vin", mCarVin);
				intent.putStringArrayListExtra("additional_images", additionalImages);
				intent.putExtra("paint_shap", mPsShapJson);
				intent.putExtra("selected_index", selectedIndex);
				startActivityForResult(intent, REQUEST_CODE_DRAW_SHAP);
			}

			@Override
			public void onFlagImageClick(String[] images, String title) {
                // The flag image opens only after submission, without the page counter. Because
                // editable is !mIsSubmitted, it is always false here.
                if (images != null && images.length > 0 && mIsSubmitted) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("title", title);
                    intent.putExtra("page_display", false); // 隐藏右侧index
                    intent.putExtra("editable", !mIsSubmitted);
                    startActivity(intent);
                }
			}

        }, mIsSubmitted);
        mAdapter.setPsImageUrl(mPsImageUrl);

        // Image loading is paused while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Shows a multi-choice dialog for an item's ids. Checkbox i maps to id i+1, so ids [3,4] check
     * boxes 2 and 3.
     */
    private void showSelectValueDialog(final Guise item){
        int count = getResources().getStringArray(mResId).length;
        final boolean[] checkedItems = new boolean[count];
        
        ArrayList<Integer> values = item.getValues();
        // A null or empty id list is treated as [1], so the dialog opens with the first entry
        // checked.
        if(values == null){
        	values = new ArrayList<Integer>();
        	values.add(NORMAL_VALUE);
        }else if(values.size() < 1){
        	values.add(NORMAL_VALUE);
        }
        
        for (int i = 0; i < count; i++) {
            checkedItems[i] = values.contains(i+1);
            
            if(checkedItems[i]){
            	// Because i reaches 0 first, id 1 clears every box and the loop stops. Only the
            	// first entry stays checked even if other ids are present.
            	if(i == 0){
            		for (int j = 0; j < count; j++) {
						checkedItems[j] = false;
					}
            		checkedItems[i] = true;
            		break;
            	}
            }
        }

        Utils.showMultipleChoiceAlertDialog(context, item.getTitle(), mResId, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            	ListView lv = ((AlertDialog)dialog).getListView();
            	// An uncheck that would leave no box checked is reverted with a toast, so at least
            	// one box is always checked.
            	if(!isChecked){
            		checkedItems[which] = isChecked;
            		lv.setItemChecked(which, isChecked);
            		
            		boolean hasChecked = false;
            		for(int i=0; i < count; i++){
            			if(checkedItems[i]){
            				hasChecked = true;
            				break;
            			}
            		}
            		
            		if(!hasChecked){
            			Utils.showToast(context, R.string.at_least_choice_one);
            			checkedItems[which] = !isChecked;
            			lv.setItemChecked(which, !isChecked);
            		}
            	}else{
            		// The first entry is exclusive: checking it clears all others, and checking
            		// any other entry clears it.
            		if(which == 0){
            			for (int i = 0; i < count; i++) {
            				checkedItems[i] = false;
                			lv.setItemChecked(i, false);
            			}
            		}else{
            			checkedItems[0] = false;
                		lv.setItemChecked(0, false);
            		}
            		
            		checkedItems[which] = isChecked;
                	lv.setItemChecked(which, isChecked);
            	}
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the row's ids are rebuilt from the boxes. The first box alone gives
                // [1]. Otherwise checked boxes 1 and 3 give [2,4]. An empty result falls back to
                // [1].
                isChange = true;

                ArrayList<Integer> values = new ArrayList<Integer>();
                try {
                	if(checkedItems[0]){
                		values.add(NORMAL_VALUE);
                	}else{
                		for (int i = 1; i < count; i++) {
                			if (checkedItems[i]) {
                	            values.add(i+1);
                	        }
                		}
                	}
                	 
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if(values.size() < 1){
                	values.add(NORMAL_VALUE);
                }
                item.setValues(values);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showSelectPhotoDialog(final int index) {
        // Choice 0 opens the camera, and any other choice opens an image picker.
        Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurrentPhotoIndex = index;
                if (which == 0) {
                    // 调用相机拍照
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes to one fixed temp file, created along with its parent
                    // directory if needed. onActivityResult reads the same path, so each capture
                    // overwrites the previous one.
                    File file = new File(BitmapToolkit.DIR_TEMP, "temp");
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定图片输出地址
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
     * On confirm, the item's photos are replaced with an empty list, its single value is set to
     * status, and the list redraws.
     */
    private void showChangeStatusConfirmDialog(final Guise item, final int status){
        Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.lose_photo_message), getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {

            @Override
            public void onClick() {
                isChange = true;
                ArrayList<String> images = new ArrayList<String>();
                item.setImageList(images);
                item.setValue(status);
                mAdapter.notifyDataSetChanged();
            }
            
        }, null);
    }
    
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Any non-OK result is ignored, including a cancelled draw or pager. Neither the state nor
        // the row is changed.
        if (arg1 != RESULT_OK) {
            return;
        }
        switch (arg0) {
        case REQUEST_CODE_CAMERA:
            File file = new File(BitmapToolkit.DIR_TEMP, "temp");
            if (!file.exists() || !file.isFile()) {
                Utils.showToast(context, R.string.camera_failed, true);
            }else{
                // The capture is compressed into the photo directory under a millisecond-timestamp
                // name. Success is judged by whether that file exists. The temp file is deleted
                // only on success, and the photo is attached to the row before the editor opens.
                File compressedFile = new File(BitmapToolkit.DIR_PHOTO, "" + System.currentTimeMillis());
                BitmapToolkit.compressImgFile(file.getAbsolutePath(), compressedFile.getAbsolutePath());
                if (!compressedFile.exists() || !compressedFile.isFile()) {
                    Utils.showToast(context, R.string.camera_failed, true);
                } else {
                    isChange = true;
                    file.delete();
                    mAdapter.addItemPhoto(mCurrentPhotoIndex, compressedFile.getAbsolutePath());
                    Intent intent = new Intent(this, PhotoProcessActivity.class);
                    intent.putExtra("image_file_path", compressedFile.getAbsolutePath());
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
                }
            }

            break;

        case REQUEST_CODE_ALBUM:
            if (arg2 == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            Uri uri = arg2.getData();
            if (uri == null) {
                Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                return;
            }
            // URIs from that gallery provider are refused with a toast before any decoding.
            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                return;
            }
            File file1 = new File(BitmapToolkit.DIR_PHOTO, "" + System.currentTimeMillis());
            // Compression runs only when a bitmap reference comes back. As with the camera path,
            // success is judged by whether the target file exists.
            WeakReference<Bitmap> bitmapFromUri = BitmapToolkit.GetBitMap(context, uri);
            if (bitmapFromUri != null) {
                BitmapToolkit.compressBitmapToFile(bitmapFromUri, file1.getAbsolutePath());
            }
            if (file1.exists() && file1.isFile()) {
                isChange = true;
                mAdapter.addItemPhoto(mCurrentPhotoIndex, file1.getAbsolutePath());
                Intent intent = new Intent(this, PhotoProcessActivity.class);
                intent.putExtra("image_file_path", file1.getAbsolutePath());
                startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT);
            } else {
                Utils.showToast(context, R.string.select_photo_from_album_failed, true);
            }
            break;

        case REQUEST_CODE_SHOW_IMAGES:
            // The pager result can only raise isChange. An "isChanged" of false leaves it as it
            // was.
            if(arg2 != null && arg2.hasExtra("isChanged")){
                boolean changed = arg2.getBooleanExtra("isChanged", false);
                if(changed){
                    isChange = changed;
                }
            }
        	if(arg2 != null && arg2.hasExtra("images")){
                // The returned array replaces all photos of the row at mCurrentPhotoIndex.
                mAdapter.setItemPhotos(mCurrentPhotoIndex, arg2.getStringArrayExtra("images"));
        	}
            break;

        case REQUEST_CODE_IMAGE_EDIT:
            // The edited photo keeps the path it was added under, so the adapter cache is cleared
            // after editing.
            mAdapter.clearCache();
            break;

        case REQUEST_CODE_DRAW_SHAP:
            if(arg2 != null && arg2.hasExtra("paint_shap")){
            	// The returned shape replaces the stored one, with null normalized to "".
            	mPsShapJson = arg2.getStringExtra("paint_shap");
                if(mPsShapJson == null){
                    mPsShapJson = "";
                }
            }
            break;

        default:
            break;
        }

    }
    
    /**
     * Clears the caller's map and fills it with one entry per row, holding the ids (null or empty
     * read as [1]) and the photo list. It returns false when any row without id 1 has no photos.
     * For example, rows A [1] and B [3] with no photos give false.
     */
    public boolean retrieveDetectionValues(HashMap<String, Value> datas){
        if(datas == null){
        	datas = new HashMap<String, Value>();
        }
        datas.clear();
        
        boolean canSave = true;
        boolean allDefault = true;
        for (Guise item : mAdapter.getData()) {
        	Value value = new Value();
            ArrayList<Integer> values = item.getValues();
            if(values == null){
            	values = new ArrayList<Integer>();
            	values.add(NORMAL_VALUE);
            }else if(values.size() < 1){
            	values.add(NORMAL_VALUE);
            }
            value.setIds(values);
            ArrayList<String> images = item.getImageList();
            value.setDataList(images);
            
            if(!values.contains(NORMAL_VALUE)){
            	allDefault = false;
            }
            
            if(canSave){
            	// Once a row fails the photo check, later rows are not checked again, but their
            	// values are still collected.
            	if(!values.contains(NORMAL_VALUE)){
            		if(value.getDataList().size() < 1){
            			canSave = false;
            		}
            	}
            }
            
            datas.put(item.getKey(), value);
        }

        // When every row includes id 1, the drawn shape is cleared and the empty shape is saved to
        // the draft store.
        if(allDefault){
        	mPsShapJson = "";
        	DraftManager.getInstance().addPaintSurfaceDraw(mCarPlate, mCarVin, mInfoNumber, mPsShapJson, "", PromiseConditionPaintSurfaceActivity.this);
        }
        
        return canSave;
    }
    
    /**
     * Returns true when any row has a non-empty id list without 1. Callers use this to confirm
     * before resetCarType discards those results.
     */
    public boolean changeCarTypeNeedConfirm(){
        boolean need = false;
        for (Guise item : mAdapter.getData()) {
        	ArrayList<Integer> values = item.getValues();
        	if(values != null && values.size() > 0){
        		if(!values.contains(NORMAL_VALUE)){
        			need = true;
        			break;
        		}
        	}
        }
        return need;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Supplies the paint thickness entries whose titles and int results onDrawShap turns into
     * marker images.
     */
    public interface IGetPromisePaintThicknessDataListener
    {
    	List<Paint> onList();
    }
    
    public void resetPaintThicknessResult(HashMap<String, ArrayList<Float>> resultMap){
    }
}
