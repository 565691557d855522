/*
 * Base list adapter that shows a list of items of type T with one row layout. getCount and getItem
 * read the list the constructor received, getView obtains a ViewHolder through ViewHolder.get, and
 * subclasses fill the row in convert.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ConvenAdapter<T> extends BaseAdapter {
	protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected int layoutid;

    
    public ConvenAdapter(Context context, List<T> mDatas, int layoutid)
    {
    	this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later changes to it change what getCount and
        // getItem return.
        this.mDatas = mDatas;
        this.layoutid = layoutid;
    }
    
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow position rather than item identity.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // ViewHolder.get receives the recycled convertView, the layout id and the position; the
        // view it returns is what getView hands back.
        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
                parent, layoutid, position);
        convert(viewHolder, getItem(position), position,parent);
        return viewHolder.getConvertView();

    }

    public abstract void convert(ViewHolder helper, T item, int position,ViewGroup parent);

}
