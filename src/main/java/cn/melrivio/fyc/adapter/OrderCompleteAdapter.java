/*
 * Binds order records from the adapter's list into rows of a completed-order list, showing
 * customer, car, address, order number and date. Taps on the phone number, the row, the upload
 * button and the delete button all go to one IItemOnClickListener. setData replaces the list,
 * addData appends to it and deleteItem removes one entry, and each calls notifyDataSetChanged
 * after a change. Click handlers look up their model by the position stored as the view's tag at
 * bind time, so they act on whatever item sits at that index when tapped.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OrderCompleteAdapter extends ConvenAdapter<OrderModel> {
	/**
	 * Formats server timestamps for non-local orders as year-month-day hour:minute; it is created
	 * once per adapter and reused on every bind.
	 */
	private SimpleDateFormat sdf = null;
	/**
	 * May be null; every callback below checks it before use.
	 */
	public IItemOnClickListener mItemOnClickListener = null;

	public OrderCompleteAdapter(Context context, List<OrderModel> datas,
			IItemOnClickListener listener) {
		super(context, datas, R.layout.order_complete_item);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mItemOnClickListener = listener;
	}

	public void setData(ArrayList<OrderModel> data) {
		// A null list becomes an empty ArrayList, so addData, deleteItem and getMinId can use
		// mDatas without a null check. The given list is kept by reference, not copied.
		this.mDatas = data == null ? new ArrayList<OrderModel>() : data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<OrderModel> dataList) {
		// Null or empty input returns early without a redraw.
		if (dataList == null || dataList.size() < 1) {
			return;
		}
		this.mDatas.addAll(dataList);
		notifyDataSetChanged();
	}

	public boolean deleteItem(OrderModel orderModel) {
		boolean isDelete = false;
		// A missing order or one without a plate can never match, so the list is not searched.
		if (orderModel == null
				|| TextUtils.isEmpty(orderModel.getCarPlate())) {
			return false;
		}
		// Removing through the iterator avoids a ConcurrentModificationException. A row matches
		// only when both plate and order number equal the given order's, and the loop stops at the
		// first match; two rows with the same plate but different order numbers are told apart.
		Iterator<OrderModel> iterator = mDatas.iterator();
		while (iterator.hasNext()) {
			OrderModel model = iterator.next();
			if (!TextUtils.isEmpty(model.getCarPlate())
					&& model.getCarPlate().equals(orderModel.getCarPlate())
					&& model.getOrderNember().equals(orderModel.getOrderNember())) {
				iterator.remove();
				isDelete = true;
				break;
			}
		}
		// Redraws only when a row was actually removed.
		if (isDelete) {
			notifyDataSetChanged();
		}
		return isDelete;
	}

	public List<OrderModel> getData() {
		// Returns the live backing list; changes made through it are not shown until the adapter
		// is notified.
		return mDatas;
	}

	/**
	 * Returns the number of loaded orders, or 0 when empty; with 20 rows loaded it returns 20.
	 */
	public int getMinId() {
		if (mDatas.size() > 0) {
			return mDatas.size();
		} else {
			return 0;
		}
	}

	@Override
	public void convert(ViewHolder holder, final OrderModel item,
			final int position, ViewGroup parent) {
		TextView tv_phone = holder.getView(R.id.order_customer_info_tv);
		TextView tv_carinfo = holder.getView(R.id.order_car_info_tv);
		TextView tv_plate = holder.getView(R.id.order_car_plate_tv);
		TextView tv_address = holder.getView(R.id.order_detection_address_tv);
		TextView tv_order = holder.getView(R.id.order_number_tv);
		TextView tv_name = holder.getView(R.id.order_customer_name_tv);
		TextView order_del_check_tv = holder.getView(R.id.order_del_check_tv);
		TextView order_update_tv = holder.getView(R.id.order_update_tv);
		LinearLayout order_item_ll = holder.getView(R.id.order_item_ll);
		TextView order_detection_date_tv = holder
				.getView(R.id.order_detection_date_tv);

		// This label is passed as the type argument to onEditClick.
		final String finalType = mContext.getString(R.string.financial_tag);

		String detectionString = item.getCarInfo();

		// trim() is called directly, so the name must be non-null; a name of only spaces shows
		// "-".
		if (!TextUtils.isEmpty(item.getOrderNameInfo().trim())) {
			tv_name.setText(item.getOrderNameInfo());
		} else {
			tv_name.setText("-");
		}

		// A present phone number is underlined and coloured as a link. Otherwise the underline bit
		// is cleared with an AND of its complement and the plain colour restored, because a
		// recycled view may still carry the previous row's styling.
		if (!TextUtils.isEmpty(item.getOrderPhoneInfo().trim())) {
			tv_phone.setText(item.getOrderPhoneInfo());
			tv_phone.setPaintFlags(tv_phone.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			tv_phone.setTextColor(mContext.getResources().getColor(
					R.color.draft_count_square_press_color));
		} else {
			tv_phone.setText("-");
			tv_phone.setPaintFlags(tv_phone.getPaintFlags()
					& (~Paint.UNDERLINE_TEXT_FLAG));
			tv_phone.setTextColor(mContext.getResources().getColor(
					R.color.detail_text_color));
		}

		if (!TextUtils.isEmpty(item.getOrderAdress())) {
			tv_address.setText(item.getOrderAdress());
		} else {
			tv_address.setText("-");
		}

		boolean isLocal = item.isLocal();

		boolean isFinish = item.isFinish();

		// 只有本地数据或未检测的数据才允许点击
		if (isLocal || item.isNotcheck()) {
			order_item_ll.setEnabled(true);
		} else {
			order_item_ll.setEnabled(false);
		}

		// With no order number, the order_edit string is placed into the order_number template
		// instead.
		if (TextUtils.isEmpty(item.getOrderNember())) {
			tv_order.setText(String.format(
					mContext.getString(R.string.order_number),
					mContext.getString(R.string.order_edit)));
		} else {
			tv_order.setText(String.format(
					mContext.getString(R.string.order_number),
					item.getOrderNember()));
		}
		// The upload button is enabled only for finished orders; unfinished ones get the
		// in-progress label, the other background and a disabled button.
		if (isFinish) {
			order_update_tv.setText("上 传");
			order_update_tv.setEnabled(true);
			order_update_tv.setBackgroundResource(R.drawable.order_list_btn_bg);
		} else {
			order_update_tv.setText("检测中");
			order_update_tv
					.setBackgroundResource(R.drawable.order_list_btn_c_bg);
			order_update_tv.setEnabled(false);
		}
		// Local orders hold createTime already formatted. Server orders hold epoch milliseconds as
		// a string, which Long.valueOf parses, so a non-numeric value there throws
		// NumberFormatException.
		if (isLocal) {
			order_detection_date_tv.setText(item.getCreateTime());
		} else {
			// 时间戳转换
			order_detection_date_tv.setText(sdf.format(new Date(Long
					.valueOf(item.getCreateTime()).longValue())));
		}
		if (!TextUtils.isEmpty(item.getCarPlate())) {
			tv_plate.setText(item.getCarPlate());
		} else {
			tv_plate.setText("-");
		}
		if (!TextUtils.isEmpty(detectionString.trim())) {
			// Trims, then strips every literal backslash-N sequence from the car info.
			tv_carinfo.setText(detectionString.trim().replace("\\N", ""));
		} else {
			tv_carinfo.setText("-");
		}

		// The position tag lets the click handler find the item at tap time.
		tv_phone.setTag(position);
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Object object = arg0.getTag();
				if (object != null && object instanceof Integer) {
					int index = Integer.valueOf(arg0.getTag().toString());
					final OrderModel item = getItem(index);
					if (item != null && mItemOnClickListener != null) {
						mItemOnClickListener.onMakePhone(item
								.getOrderPhoneInfo());
					}
				}
			}
		});
		order_item_ll.setTag(position);
		order_item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the item captured at bind time: a server order whose getCheckStatus is 1
				// ignores row taps.
				if (item.getCheckStatus() == 1 && !item.isLocal()) {
					return;
				}
				Object object = v.getTag();
				if (object != null && object instanceof Integer) {
					int index = Integer.valueOf(v.getTag().toString());
					final OrderModel item = getItem(index);
					// Before the callback, the item is marked with check type "4" and detection
					// type "financial"; the upload and delete handlers do the same.
					item.setCheckType("4");
					item.setDetectionType("financial");
					if (item != null && mItemOnClickListener != null) {
						mItemOnClickListener.onEditClick(item, finalType);
					}
				}
			}
		});
		order_update_tv.setTag(position);
		order_update_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Object object = arg0.getTag();
				if (object != null && object instanceof Integer) {
					int index = Integer.valueOf(arg0.getTag().toString());
					final OrderModel item = getItem(index);
					item.setCheckType("4");
					item.setDetectionType("financial");
					if (item != null && mItemOnClickListener != null) {
						mItemOnClickListener.onUpdataClick(item, arg0);
					}
				}
			}
		});
		order_del_check_tv.setTag(position);
		order_del_check_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Object object = arg0.getTag();
				if (object != null && object instanceof Integer) {
					int index = Integer.valueOf(arg0.getTag().toString());
					final OrderModel item = getItem(index);
					item.setCheckType("4");
					item.setDetectionType("financial");
					if (item != null && mItemOnClickListener != null) {
						mItemOnClickListener.onDeleteClick(item);
					}
				}
			}
		});
	}

	/**
	 * Host callbacks: onMakePhone receives the raw phone string and onUpdataClick also receives
	 * the tapped button view.
	 */
	public interface IItemOnClickListener {
		void onMakePhone(String phone);

		void onEditClick(OrderModel item, String type);

		void onUpdataClick(OrderModel item, View btn);

		void onDeleteClick(OrderModel item);
	}

}
