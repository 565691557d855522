/*
 * Lists completed reports as rows showing report number, plate, brand, progress, score with level,
 * and creation time. It also offers list paging helpers: setData replaces the rows, addData
 * appends a batch, and getMinId returns the id of the last row.
 */
package cn.melrivio.fyc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Report;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单适配器
 *
 */
@SuppressLint("DefaultLocale")
public class CompleteAdapter extends ConvenAdapter<Report>{

	public CompleteAdapter(Context context, ArrayList<Report> datas) {
		super(context, datas, R.layout.complete_item);
	}
	
	public void setData(ArrayList<Report> datas) {
		// A null list is replaced by an empty one, so later calls never see a null mDatas.
		mDatas = null == datas? new ArrayList<Report>() : datas;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Report> datas) {
		// A null or empty batch leaves the list unchanged and skips the refresh.
		if (null == datas || datas.size() < 1) {
			return;
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
	
	public List<Report> getData() {
		return mDatas;
	}

	/**
	 * Returns 0 when the list is empty. Otherwise it returns the last row's id, which is the
	 * smallest only if rows are ordered by descending id.
	 */
	public long getMinId(){
		int maxPosition = mDatas.size();
		long minId = 0;
		if (maxPosition > 0) {
			minId = mDatas.get(maxPosition - 1).getId();
		}
		return minId;
	}
	


	@Override
	public void convert(ViewHolder viewHolder, Report report, int position, ViewGroup parent) {
		TextView reportNumberTv = viewHolder.getView(R.id.detection_number_tv);
		// Pads the id to six digits: id 42 shows "C000042". Longer ids are not cut, so 1234567
		// shows "C1234567".
		reportNumberTv.setText(String.format("C%06d", report.getId()));
		viewHolder.setText(R.id.car_plate_tv, report.getCarNumber());
		viewHolder.setText(R.id.brand_tv, report.getBrandCaption().trim().replace("\\N", ""));

		viewHolder.setText(R.id.progress_tv, report.getFinishItem() + mContext.getString(R.string.item));
		viewHolder.setText(R.id.score_level_tv, report.getScore() + " " + report.getQualityLevel());
		viewHolder.setText(R.id.detection_time_tv, Utils.GetFullTime(report.getCreateTime()));

	}


}
