/*
 * Lists OperationLogModel entries, rendering each log text as HTML into log_info_tv. setData
 * replaces the list and addData appends to it, each followed by notifyDataSetChanged. getMinId
 * turns the current count into a page number.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.OperationLogModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OperationAdapter extends ConvenAdapter<OperationLogModel> {
    private SimpleDateFormat sdf = null;
    public OperationAdapter(Context context, List<OperationLogModel> datas) {
        super(context, datas, R.layout.operationlog_item);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }


    public void setData(ArrayList<OperationLogModel> list){
        // A null argument becomes an empty list, so later size and addAll calls never see null. A
        // non-null list is kept as given.
        mDatas = list == null ? new ArrayList<OperationLogModel>():list;
        notifyDataSetChanged();
    }
    public void addData(ArrayList<OperationLogModel> list){
        // Null or empty input neither changes data nor triggers a refresh.
        if (null != list && list.size() >= 1){
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public  List<OperationLogModel> getData() {
        return mDatas;
    }


    /**
     * Derives a page number from the count in tens. 0 items gives 1. 5 items give 2, because 5/10
     * is 0 and 0+2 is 2. 25 items give 3, because 25/10 is 2 and 2+1 is 3.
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
    public void convert(ViewHolder holder, OperationLogModel item, int position, ViewGroup parent) {
        // Html.fromHtml turns the log's markup into styled text before it is set on the view.
        holder.setText(R.id.log_info_tv, Html.fromHtml(item.getLogInfo().toString()));
    }
}
