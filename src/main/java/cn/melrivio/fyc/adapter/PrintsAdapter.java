/*
 * Shows print options as buttons in the menu_item layout, each labelled with the item's title
 * type. The button's style depends on the item's check flag and, for unchecked items, on its check
 * type and row position. A click passes the position and item to the listener. setData replaces
 * the whole list and refreshes the views.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.PrintsModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PrintsAdapter extends ConvenAdapter<PrintsModel>
{
    
    private IItemOnClickListener clickListener;
    
    public PrintsAdapter(Context context, List<PrintsModel> list, IItemOnClickListener clickListener)
    {
        super(context, list, R.layout.menu_item);
        this.clickListener = clickListener;
    }
    
    /**
     * setData
     * 
     * @param datas void
     */
    public void setData(List<PrintsModel> datas)
    {
        // A null argument leaves the adapter with an empty list rather than null.
        mDatas = new ArrayList<>();
        if (datas != null)
        {
            // The caller's list is kept by reference, so later changes to it show up on the next
            // refresh.
            mDatas = datas;
        }
        notifyDataSetChanged();
    }
    
    /**
     * convert
     * 
     * @see cn.melrivio.fyc.util.ConvenAdapter#convert(cn.melrivio.fyc.util.ViewHolder, java.lang.Object, int,
     * android.view.ViewGroup)
     */
    @Override
    public void convert(ViewHolder viewHolder, final PrintsModel t, final int position, ViewGroup parent)
    {
        Button btn = (Button)viewHolder.getView(R.id.btn);
        btn.setText(t.getTitleType());
        if (t.isCheck())
        {
            btn.setBackgroundResource(R.drawable.menu_item_check);
            // Opaque white, written as the ARGB value 0xFFFFFFFF.
            btn.setTextColor(0xFFFFFFFF);
        }
        else
        {
            btn.setBackgroundResource(R.drawable.menu_item_no_check_bg);
            btn.setTextColor(mContext.getResources().getColor(R.color.font1_gray));
            // Only unchecked items with check type 0 at positions 1 or 2 get the plain
            // menu_item_bg and opaque black text. Every other unchecked row keeps the gray
            // no-check style set just above. Example: an unchecked item of check type 0 at
            // position 3 stays gray.
            if (t.getCheckType() == 0)
            {
                if (position == 1 || position == 2)
                {
                    btn.setBackgroundResource(R.drawable.menu_item_bg);
                    btn.setTextColor(0xff000000);
                }
            }
        }
        
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.OnClick(position, t);
                }
            }
        });
    }
    
    public interface IItemOnClickListener
    {
        public void OnClick(int position, PrintsModel t);
    }
    
}
