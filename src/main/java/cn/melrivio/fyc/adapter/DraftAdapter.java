/*
 * Backs a list of saved detection drafts, rendering each DetectionResult into the draft_item
 * layout and letting callers add, delete and edit rows by car plate. Each mutating method walks
 * mDatas and acts on the first row whose plate matches. It calls notifyDataSetChanged only when
 * something changed, and returns whether it did. convert builds the row text: the plate, a brand
 * string assembled from the base-info JSON, a count of finished sections and the creation time.
 * The edit and delete icons carry the row position as their tag so the click handler can fetch the
 * row again and pass it to the IItemOnClickListener.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DraftAdapter extends ConvenAdapter<DetectionResult>{

	/**
	 * Receives edit and delete taps; when null, convert attaches no click handlers to the icons.
	 */
	public IItemOnClickListener mItemOnClickListener = null;
	
	public DraftAdapter(Context mContext, ArrayList<DetectionResult> datas,IItemOnClickListener mItemOnClickListener) {
		super(mContext, datas, R.layout.draft_item);
		this.mContext = mContext;
		this.mItemOnClickListener = mItemOnClickListener;
	}
	
	/**
	 * Appends to the existing rows; a null or empty list is ignored and triggers no refresh.
	 */
	public void addData(ArrayList<DetectionResult> results){
		if(results != null && results.size() > 0){
			this.mDatas.addAll(results);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the adapter's own list reference, not a copy, so changes made through it alter the
	 * rows shown.
	 */
	public List<DetectionResult> getData(){
		return mDatas;
	}
	
	public boolean deleteItem (DetectionResult detectionResult) {
		boolean  isSuccessDelete = false;
		// Matching is by car plate, not object identity; a null result or one with an empty plate
		// cannot match and returns false.
		if (detectionResult == null || TextUtils.isEmpty(detectionResult.getCarPlate())) {
			return false;
		}
		// Iterator.remove lets the list shrink during the walk; the loop stops at the first match,
		// so later rows with the same plate stay.
		Iterator<DetectionResult> iterator = mDatas.iterator();
		while (iterator.hasNext()) {
			DetectionResult queue = iterator.next();
			if (!TextUtils.isEmpty(queue.getCarPlate())  && queue.getCarPlate().equals(detectionResult.getCarPlate())) {
				iterator.remove();
				isSuccessDelete = true;
				break;
			}
		}
		if (isSuccessDelete) {
			notifyDataSetChanged();
		}
		return isSuccessDelete;
	}
	
	/**根据 车牌 删除 条目*/
	public boolean deleteItem(String carPlate){
		// Same plate matching as the overload above, but taking the plate directly; a null or
		// empty plate returns false.
		if (TextUtils.isEmpty(carPlate)) {
			return false;
		}
		boolean deleteSuccess = false;
		Iterator<DetectionResult> it = mDatas.iterator();
		while (it.hasNext()) {
			DetectionResult value = it.next();
			if (!TextUtils.isEmpty(value.getCarPlate())
					&& value.getCarPlate().equals(carPlate)) {
				it.remove();
				deleteSuccess = true;
				break;
			}
		}
		if (deleteSuccess) {
			notifyDataSetChanged();
		}
		return deleteSuccess;
	}
	
	
	/**编辑  车牌号*/
	public boolean editCarPlate(String oldCarPlate,String newCarPlate){
		// Renames only the first row whose plate equals oldCarPlate, changing that object in
		// place; later rows with the same plate keep the old value.
		if (TextUtils.isEmpty(oldCarPlate) || TextUtils.isEmpty(newCarPlate)) {
			return false;
		}
		boolean isEditSuccess = false;
		for (DetectionResult detectionResult : mDatas) {
			if (!TextUtils.isEmpty(detectionResult.getCarPlate())
					&& detectionResult.getCarPlate().equals(oldCarPlate)) {
				detectionResult.setCarPlate(newCarPlate);
				isEditSuccess = true;
				break;
			}
		}
		
		if (isEditSuccess) {
			notifyDataSetChanged();
		}
		
		return isEditSuccess;
	}
	
	public boolean editInfoNumber (String carPlate,String infoNumber) {
		boolean  isSuccess = false;
		if (TextUtils.isEmpty(carPlate)) {
			return false;
		}
		// A null or empty number is stored as an empty string, so the row's number is cleared
		// rather than set to null.
		if (TextUtils.isEmpty(infoNumber)) {
			infoNumber = "";
		}
		for (DetectionResult detectionResult: mDatas) {
			if (!TextUtils.isEmpty(detectionResult.getCarPlate())
					&& detectionResult.getCarPlate().equals(carPlate)) {
				detectionResult.setInfoNumber(infoNumber);
				isSuccess = true;
				break;
			}
		}
		if (isSuccess) {
			notifyDataSetChanged();
		}
		return isSuccess;
	}
	
	/**
	 * Replaces the whole object of the first row whose plate equals oldCarPlate, keeping its
	 * position; the new object's plate may differ from the old one.
	 */
	public boolean editItem (String oldCarPlate,DetectionResult detectionResult) {
		boolean  isSuccessAdd = false;
		if (TextUtils.isEmpty(oldCarPlate) || detectionResult == null) {
			return  false;
		}
		// index counts rows alongside the for-each so set can replace by position; set keeps the
		// list size, and the loop breaks right after.
		int index = 0;
		for (DetectionResult detectionResult2: mDatas) {
			if (!TextUtils.isEmpty(detectionResult2.getCarPlate())
					&& detectionResult2.getCarPlate().equals(oldCarPlate)) {
				mDatas.set(index,detectionResult);
				isSuccessAdd = true;
				break;
			}
			index ++ ;
		}
		
		if (isSuccessAdd) {
			notifyDataSetChanged();
		}
		return isSuccessAdd;
	}
	
	/**
	 * Callbacks for the row's edit and delete icons; each receives the row looked up from the
	 * clicked position.
	 */
	public interface IItemOnClickListener {
		 void onEditClick (DetectionResult detectionResult);
		 void onDeleteClick(DetectionResult detectionResult);
	}
	
	@Override
	public void convert(ViewHolder holder, final DetectionResult item,
			final int position, ViewGroup parent) {
		final TextView carPlateTv = (TextView) holder.getView(R.id.car_plate_tv);
		final TextView brandTv = (TextView) holder.getView(R.id.brand_tv);
		final TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
		final ImageView editIv = (ImageView) holder.getView(R.id.edit_iv);
		final ImageView deleteIv = (ImageView) holder.getView(R.id.delete_iv);
		final TextView detectionTimeTv = (TextView) holder.getView(R.id.detection_time_tv);
		carPlateTv.setText(item.getCarPlate());
		
		// Brand, series and model values are joined with no separator, each appended only when
		// present.
		String brandId = "";

	    	if (item.getBaseInfoDetection() != null) {
		    	// Any parse or lookup failure is caught below, so the row still shows whatever
		    	// brand text was built before it.
		    	try {
		    		String json = item.getBaseInfoDetection().getResult();
		    		// The stored result is JSON of nested objects, read as section name to field
		    		// name to BaseInfo; only the use_info section is used.
		    		Type type = new TypeToken<HashMap<String,HashMap<String, BaseInfo>>>() {}.getType();
		        	HashMap<String, HashMap<String, BaseInfo>> result = new Gson().fromJson(json, type);
		        	if (result != null) {
		            	HashMap<String, BaseInfo> dataMap = result.get("use_info");
		            	if (dataMap != null) {
			        		BaseInfo baseBean = dataMap.get("brand_id");
			        		if (baseBean != null) {
			        			brandId +=  baseBean.getStrValue();
			        		}
			        		baseBean = dataMap.get("series_id");
			        		if (baseBean != null) {
			        			brandId += baseBean.getStrValue();
			        		}
			        		baseBean = dataMap.get("model_id");
			        		// A model value of GONE is left out of the brand text.
			        		if (baseBean != null && !baseBean.getStrValue().equals("GONE")) {
			        			brandId += baseBean.getStrValue();
			        		}
		            	}
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
		// Surrounding spaces are trimmed and every literal backslash-N pair removed; e.g. brand
		// "A", series "\N", model "GONE" gives "A".
		brandTv.setText(brandId.trim().replace("\\N",""));
		// Progress text is the finished-section count followed by the item string resource.
		int finishedNum = getCompleteCount(item);
		progressTv.setText(finishedNum + mContext.getString(R.string.item));
		detectionTimeTv.setText(Utils.GetFullTime(item.getCreateTime()));
		
		// Positions are stored as view tags and read back at click time, so a recycled view
		// reports the row it was last bound to.
		if (mItemOnClickListener != null) {
			editIv.setTag(position);
			editIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object obj = view.getTag();
					if (obj != null && (obj instanceof Integer)) {
						int reportId = Integer.valueOf(view.getTag().toString());
						DetectionResult temp = getItem(reportId);
						if (temp != null && mItemOnClickListener != null) {
							mItemOnClickListener.onEditClick(temp);
						}
					}
				}
			});
			deleteIv.setTag(position);
			deleteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object obj = view.getTag();
					if (obj != null && (obj instanceof Integer)) {
						int reportId = Integer.valueOf(view.getTag().toString());
						DetectionResult temp = getItem(reportId);
						if (temp != null && mItemOnClickListener != null) {
							mItemOnClickListener.onDeleteClick(temp);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Counts how many of the six detection sections have status 2; a missing section counts as
	 * unfinished, so the result ranges from 0 to 6.
	 */
	private int getCompleteCount (DetectionResult detectionResult) {
		int result = 0;
		if (detectionResult.getBaseInfoDetection() != null && detectionResult.getBaseInfoDetection().getStatus() == 2) {
			result ++;
		}

		if (detectionResult.getAccidentDetection() != null && detectionResult.getAccidentDetection().getStatus() == 2) {
			result ++;
		}
		if (detectionResult.getConditionDetection() != null && detectionResult.getConditionDetection().getStatus() == 2) {
			result ++;
		}
		if (detectionResult.getPhotoDetection() != null && detectionResult.getPhotoDetection().getStatus() == 2) {
			result ++;
		}
		if (detectionResult.getDipDetection() != null && detectionResult.getDipDetection().getStatus() == 2) {
			result ++;
		}
		if (detectionResult.getFireDetection() != null && detectionResult.getFireDetection().getStatus() == 2) {
			result ++;
		}
		
		return result;
	}
	
}
