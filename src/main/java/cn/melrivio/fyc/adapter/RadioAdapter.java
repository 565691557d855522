/*
 * Shows condition-maintenance items as buttons, taking each label from the name array passed in at
 * the row's position. The item's presence flag chooses between the selected and default background
 * and text color. When a listener is given, each button stores its position as a tag; a click
 * looks up the item at that position and reports it along with the index. getData returns the live
 * list.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.ConditionMaintenance;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends ConvenAdapter<ConditionMaintenance>
{
    private String[] mBtnName = null;
    private IItemOnClickListener mItemOnClickListener = null;
    
    /**
     * btnName must have at least as many entries as there are items, because convert indexes it by
     * row position.
     */
    public RadioAdapter(Context context, ArrayList<ConditionMaintenance> datas, String[] btnName, int layoutId, IItemOnClickListener listener)
    {
        super(context, datas, layoutId);
        mItemOnClickListener = listener;
        mBtnName = btnName;
    }
    
    /**
     * 
     * getData
     * 
     * @return
     */
    public List<ConditionMaintenance> getData()
    {
        return mDatas;
    }
    
    /**
     * convert
     * 
     * @see cn.melrivio.fyc.util.ConvenAdapter#convert(cn.melrivio.fyc.util.ViewHolder, java.lang.Object, int,
     * android.view.ViewGroup)
     */
    @Override
    public void convert(ViewHolder viewHolder, ConditionMaintenance t, int position, ViewGroup parent)
    {
        Button btn = (Button)viewHolder.getView(R.id.btn);
        if (t.isIfThere())
        {
            btn.setBackgroundResource(R.mipmap.condition_maintenance_s);
            btn.setTextColor(mContext.getResources().getColor(R.color.title_subject));
        }
        else
        {
            btn.setBackgroundResource(R.mipmap.condition_maintenance_d);
            btn.setTextColor(mContext.getResources().getColor(R.color.detail_text_color));
        }
        btn.setText(mBtnName[position]);
        // The listener is fixed at construction, so when it is null no button ever gets a click
        // handler.
        if (mItemOnClickListener != null)
        {
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the position back from the tag instead of using the bound item, so the
                    // click reports whatever item is at that position when it happens. Example: a
                    // button tagged 2 reports getItem(2) with index 2.
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof Integer)
                    {
                        int index = Integer.valueOf(v.getTag().toString());
                        ConditionMaintenance cm = getItem(index);
                        if (cm != null && mItemOnClickListener != null)
                        {
                            mItemOnClickListener.onClick(cm, index);
                        }
                    }
                }
            });
        }
    }
    
    public interface IItemOnClickListener
    {
        /**
         * onClick
         * 
         * @param value void
         */
        void onClick(ConditionMaintenance value, int position);
    }
}
