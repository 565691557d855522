/*
 * Binds a list of price options to grid cells, each showing its title on a background and text
 * color that mark whether the option is checked. A click on a cell passes the row position and its
 * item to the listener given at construction. setData makes one position the only checked item and
 * refreshes the views, so calling it with a clicked position gives single selection.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.PriceItemMode;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.List;

public class PriceGridViewItemAdapter extends ConvenAdapter<PriceItemMode>
{
    /**
     * Null when no listener was passed, in which case cell clicks do nothing.
     */
    private PriceItemOnClickListener mPriceItemOnClickListener = null;
    
    public PriceGridViewItemAdapter(Context context, List<PriceItemMode> datas, int layoutId, PriceItemOnClickListener listella)
    {
        super(context, datas, layoutId);
        mPriceItemOnClickListener = listella;
    }
    
    /**
     * Checks the item at position and unchecks every other one, so at most one item stays checked;
     * a position outside 0..size-1 unchecks all items. Example: with three items and position 1,
     * items 0 and 2 end unchecked and item 1 checked, then the whole grid is redrawn.
     */
    public void setData(int position)
    {
        for (int i = 0; i < mDatas.size(); i++)
        {
            if (i == position)
            {
                mDatas.get(position).setChecked(true);
            }
            else
            {
                mDatas.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * convert
     * 
     * @see cn.melrivio.fyc.util.ConvenAdapter#convert(cn.melrivio.fyc.util.ViewHolder,
     * java.lang.Object, int, android.view.ViewGroup)
     */
    @Override
    public void convert(ViewHolder viewHolder, final PriceItemMode mode, final int position, ViewGroup parent)
    {
        LinearLayout layout = (LinearLayout)viewHolder.getView(R.id.inital_ll);
        TextView title = (TextView)viewHolder.getView(R.id.title_tv);
        title.setText(mode.getTitle());
        // Both branches set the background and text color, so a reused cell never keeps the style
        // of the row it showed before.
        if (mode.isChecked())
        {
            layout.setBackgroundResource(R.drawable.inital_bg_true);
            title.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else
        {
            layout.setBackgroundResource(R.drawable.inital_bg);
            title.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mPriceItemOnClickListener != null)
                {
                    mPriceItemOnClickListener.onClick(position, mode);
                }
            }
        });
    }
    
    public interface PriceItemOnClickListener
    {
        public void onClick(int index, PriceItemMode mode);
    }
    
}
