/*
 * Lists submitted reports, each showing its number, plate, brand, progress and creation time, plus
 * an edit icon that passes the row's Report to the listener. The list can be replaced with
 * setData, extended with addData, or have one report swapped in place by editItem. getMinId
 * returns the id of the last row. Every change that alters the list refreshes the views.
 */
package cn.melrivio.fyc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Report;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * String.format in convert uses the default locale; the lint warning about that is suppressed
 * here.
 */
@SuppressLint("DefaultLocale")
public class SubmittedAdapter extends ConvenAdapter<Report>
{
    /**
     * Null means no row gets an edit handler.
     */
    public IItemOnClickListener mItemOnClickListener = null;
    
    /**
     * SubmittedAdapter
     * 
     * @param context
     * @param values void
     */
    public SubmittedAdapter(Context context, ArrayList<Report> values, IItemOnClickListener listener)
    {
        super(context, values, R.layout.submitted_item);
        mItemOnClickListener = listener;
    }
    
    /**
     * setData
     * 
     * @param datas void
     */
    public void setData(ArrayList<Report> datas)
    {
        // A null argument leaves an empty list. Otherwise the caller's list is kept by reference,
        // so a later addData appends to that same list.
        mDatas = new ArrayList<Report>();
        if (datas != null)
        {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }
    
    /**
     * addData
     * 
     * @param datas void
     */
    public void addData(ArrayList<Report> datas)
    {
        // A null or empty batch is ignored and causes no refresh.
        if (datas == null || datas.size() < 1)
            return;
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
    
    /**
     * getData
     * 
     * @return List<Report>
     */
    public List<Report> getData()
    {
        return mDatas;
    }
    
    /**
     * The id argument only gates the call, which returns false when it is below 1 or when report
     * is null; matching uses report.getId(). On a match, the old creation time is always copied
     * into the new report, and the old brand caption is copied when non-empty, before the row is
     * replaced. Returns whether a row was replaced, and refreshes only then.
     */
    public boolean editItem(long id, Report report)
    {
        if (id < 1 || report == null)
            return false;
        boolean edit = false;
        int position = 0;
        for (Report r : mDatas)
        {
            if (r.getId() == report.getId())
            {
                edit = true;
                if (!TextUtils.isEmpty(r.getBrandCaption()))
                {
                    report.setBrandCaption(r.getBrandCaption());
                }
                report.setCreateTime(r.getCreateTime());
                mDatas.set(position, report);
                // Stops at the first match, so only one row is replaced even if ids repeat.
                break;
            }
            position++;
        }
        if (edit)
        {
            notifyDataSetChanged();
        }
        return edit;
    }
    
    /**
     * 
     * getMinId
     * 
     * @return long
     */
    public long getMinId()
    {
        // Returns 0 for an empty list, otherwise the last row's id, which is the smallest id only
        // if rows are kept in descending id order.
        long id = 0;
        int count = mDatas.size();
        if (count > 0)
        {
            id = mDatas.get(count - 1).getId();
        }
        return id;
    }
    
    /**
     * convert
     * 
     * @see cn.melrivio.fyc.util.ConvenAdapter#convert(cn.melrivio.fyc.util.ViewHolder, java.lang.Object, int,
     * android.view.ViewGroup)
     */
    @Override
    public void convert(ViewHolder viewHolder, final Report item, int position, ViewGroup parent)
    {
        TextView tvDetectionNum = (TextView)viewHolder.getView(R.id.detection_number_tv);
        TextView tvCarPlate = (TextView)viewHolder.getView(R.id.car_plate_tv);
        TextView tvBrand = (TextView)viewHolder.getView(R.id.brand_tv);
        TextView tvProgress = (TextView)viewHolder.getView(R.id.progress_tv);
        ImageView edit = (ImageView)viewHolder.getView(R.id.edit_iv);
        TextView tvDetectionTime = (TextView)viewHolder.getView(R.id.detection_time_tv);
        // Pads the id to six digits after a C: id 42 shows as C000042, and ids longer than six
        // digits print in full.
        tvDetectionNum.setText(String.format("C%06d", item.getId()));
        tvCarPlate.setText(item.getCarNumber());
        // Removes literal backslash-N sequences from the brand caption; a null caption shows
        // as empty.
        tvBrand.setText(item.getBrandCaption() == null ? "" : item.getBrandCaption().trim().replace("\\N", ""));
        // Shows the finished-item count followed by the item string resource.
        tvProgress.setText(item.getFinishItem() + mContext.getString(R.string.item));
        tvDetectionTime.setText(Utils.GetFullTime(item.getCreateTime()));
        if (mItemOnClickListener != null)
        {
            // The click checks the captured item and the listener again before reporting the edit.
            edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (item != null && mItemOnClickListener != null)
                    {
                        mItemOnClickListener.onEditClick(item);
                    }
                }
            });
        }
    }
    
    public interface IItemOnClickListener
    {
        void onEditClick(Report report);
    }
}
