/*
 * Binds each InitialMode to the CustomView in initial_item, filling its title, content and image
 * ids. A tap on the view is passed to InitialItemOnClickListener with the item's title and its row
 * position.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.InitialMode;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;
import cn.melrivio.fyc.widget.CustomView;

import java.util.List;

public class NewInitialAdapter extends ConvenAdapter<InitialMode> {
    private InitialItemOnClickListener mItemOnClickListener = null;

    public NewInitialAdapter(Context context, List<InitialMode> datas, NewInitialAdapter.InitialItemOnClickListener mItemOnClickListener) {
        super(context, datas, R.layout.initial_item);
        this.mItemOnClickListener = mItemOnClickListener;
    }

    @Override
    public void convert(ViewHolder holder, final InitialMode item, final int position, ViewGroup parent) {
        final CustomView customView = holder.getView(R.id.initial_cv);
        customView.setTitle(item.getTitle());
        customView.setConver(item.getContent());
        customView.setImageView(item.getIds());
        // Stores the position as an autoboxed Integer tag so the click handler can read it back
        // from the view.
        customView.setTag(position);

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                // Skips the callback when the tag is missing or not an Integer. The position is
                // then parsed back from the tag's string form.
                if (null != object && object instanceof Integer) {
                    int flag = Integer.valueOf(view.getTag().toString());
                    if (null != mItemOnClickListener) {
                        // The title comes from the item captured at bind time, and the position
                        // from the view's tag.
                        mItemOnClickListener.onClick(item.getTitle(),flag);
                    }
                }
            }
        });
    }


    /**
     * Implemented by the host to react to a tapped initial. position is the adapter row index.
     */
    public interface  InitialItemOnClickListener{
        void onClick(String initial,int position);
    }
}
