/*
 * Shows completed orders, one OrderModel per order_been_complete_item row. Each row shows the
 * customer name, phone, address, order number, plate, car info and the creation time formatted to
 * minutes. While binding, convert maps the detection type code to a label and writes that label
 * back into the item. Taps on the print view and the phone view go to IItemOnClickListener.
 * setData, addData and getMinId manage the list and its page count the same way as in
 * OperationAdapter.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 已完成
 */

public class OrderBeenCompleteAdater extends ConvenAdapter<OrderModel> {
    private SimpleDateFormat sdf = null;
    public IItemOnClickListener mItemOnClickListener = null;

    public OrderBeenCompleteAdater(Context context, List<OrderModel> datas, IItemOnClickListener mItemOnClickListener) {
        super(context, datas, R.layout.order_been_complete_item);
        // Without an explicit locale or time zone, the formatter uses the device defaults.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.mItemOnClickListener = mItemOnClickListener;
    }

    public void setData(ArrayList<OrderModel> list) {
        // Null input becomes an empty list, so convert and getCount always have a list to read.
        mDatas = list == null ? new ArrayList<OrderModel>() : list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<OrderModel> list) {
        if (null != list && list.size() >= 1) {
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

    }

    public List<OrderModel> getData() {
        return mDatas;
    }

    /**
     * Page number from the count in tens. An empty list gives 1, 7 orders give 2 (7/10 is 0, plus
     * 2), and 30 orders give 4 (30/10 is 3, plus 1).
     */
    public int getMinId() {
        int orderN = 1;
        int id = mDatas.size();
        if (id > 0) {
            orderN = (id / 10) == 0 ? ((id / 10) + 2) : ((id / 10) + 1);
        }
        return orderN;
    }

    @Override
    public void convert(ViewHolder holder, final OrderModel item, int position, ViewGroup parent) {

        final TextView customerPhoneTv = holder.getView(R.id.order_customer_info_tv);

        final TextView carInfoTv = holder.getView(R.id.order_car_info_tv);

        final TextView carPlateTv = holder.getView(R.id.order_car_plate_tv);

        final TextView detectionAddressTv = holder.getView(R.id.order_detection_address_tv);

        final TextView orderNumberTv = holder.getView(R.id.order_number_tv);

        final TextView customerNameTv = holder.getView(R.id.order_customer_name_tv);

        final TextView detectionDateTv = holder.getView(R.id.order_detection_date_tv);

        final TextView printsTv = holder.getView(R.id.order_been_prints_tv);

        String carInfo = item.getCarInfo();
        customerNameTv.setText(item.getOrderNameInfo());

        // getCreateTime is parsed as epoch milliseconds with Long.valueOf. A non-numeric value
        // throws NumberFormatException.
        String date = sdf.format(new Date(Long.valueOf(item.getCreateTime())));
        detectionDateTv.setText(date);
        String[] times = date.split(" ");
        // Trimming means a whitespace-only phone counts as empty. The underline is added with OR
        // and removed with AND-NOT, so a recycled row never keeps a stale underline.
        if (!TextUtils.isEmpty(item.getOrderPhoneInfo().trim())) { //客户电话
            //带下划线
            customerPhoneTv.setText(item.getOrderPhoneInfo());
            customerPhoneTv.setPaintFlags(customerPhoneTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            customerPhoneTv.setTextColor(mContext.getResources().getColor(R.color.draft_count_square_press_color));
        } else {
            customerPhoneTv.setText("-");
            customerPhoneTv.setPaintFlags(customerPhoneTv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            customerPhoneTv.setTextColor(mContext.getResources().getColor(R.color.detail_text_color));
        }

        detectionAddressTv.setText(item.getOrderAdress());//检测地址
        // 检测单号
        if (TextUtils.isEmpty(item.getOrderNember())) {
            // With no order number, the order_edit string fills the placeholder in the
            // order_number format instead.
            orderNumberTv.setText(String.format(mContext.getString(R.string.order_number), mContext.getString(R.string.order_edit)));
        } else {
            orderNumberTv.setText(String.format(mContext.getString(R.string.order_number), item.getOrderNember()));
        }

        String checkType = "";
        boolean isSale = item.isNoSale();//是否是销售车辆
        // Maps the type code to its tag string. Any other code leaves checkType empty, and a null
        // code throws on equals.
        if (item.getDetectionType().equals("all")) {//全面检测
            checkType = mContext.getString(R.string.all_tag);

        } else if (item.getDetectionType().equals("promise")) {//检测加评估
            checkType = mContext.getString(R.string.promise_tag);

        } else if (item.getDetectionType().equals("taobao")) {
            checkType = mContext.getString(R.string.taobao_tag);

        } else if (item.getDetectionType().equals("stores")) {
            checkType = mContext.getString(R.string.stores_tag);

        } else if (item.getDetectionType().equals("bazaar")) {
            checkType = mContext.getString(R.string.bazaar_tag);

        } else if (item.getDetectionType().equals("financial")) {
            checkType = mContext.getString(R.string.financial_tag);

        } else if (item.getDetectionType().equals("goodcar")) {
            checkType = mContext.getString(R.string.goodcar_tag);

        } else if (item.getDetectionType().equals("extend")) {
            checkType = mContext.getString(R.string.extend_tag);

        } else if (item.getDetectionType().equals("other")) {
            checkType = mContext.getString(R.string.other_tag);

        }

        if (!TextUtils.isEmpty(item.getCarPlate())) {
            carPlateTv.setText(item.getCarPlate());
        } else {
            carPlateTv.setText("-");
        }
        // Writes the label into the model, so the model carries it only once the row has been
        // bound.
        item.setCheckTypeName(checkType);
        if (TextUtils.isEmpty(carInfo.trim())) {
            carInfoTv.setText("-");
        } else {
            // Removes each literal backslash-N pair from the trimmed text. For example, "A\NB"
            // becomes "AB".
            String sr = carInfo.trim().replace("\\N", "");
            carInfoTv.setText(sr);
        }
        printsTv.setTag(position);
        // Passes the item captured at bind time, so the print callback gets this row's order.
        printsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null != mItemOnClickListener) {
                    mItemOnClickListener.onClickPrints(item);
                }
            }
        });
        customerPhoneTv.setTag(position);
        // Looks the order up again through the position tag. The listener is attached in both
        // phone branches, so when the dash is shown it receives the blank phone string.
        customerPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                if (null != object && object instanceof Integer) {
                    int flag = Integer.valueOf(view.getTag().toString());
                    OrderModel orderModel = getItem(flag);
                    if (null != orderModel) {
                        if (null != mItemOnClickListener) {
                            mItemOnClickListener.onMakePhone(orderModel.getOrderPhoneInfo());
                        }
                    }
                }
            }
        });
    }

    /**
     * The host implements these callbacks. Only onMakePhone and onClickPrints are called in this
     * adapter.
     */
    public interface IItemOnClickListener {
        void onEditClick(OrderModel orderModel, String orderNumber);

        void onMakePhone(String phone);

        void onClickPrints(OrderModel orderModel);
    }
}
