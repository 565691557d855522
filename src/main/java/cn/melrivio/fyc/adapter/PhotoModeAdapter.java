/*
 * Binds PhotoMode entries into rows that show each entry's text with its image resource as the
 * button background, and reports row taps by position to an optional OnItemClickListener.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.PhotoMode;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.List;

public class PhotoModeAdapter extends ConvenAdapter<PhotoMode> {

    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * The caller chooses the row layout, which must contain the photo-mode ids looked up in
     * convert.
     */
    public PhotoModeAdapter(Context context, List<PhotoMode> datas, int mLayoutId, OnItemClickListener listener) {
        super(context, datas, mLayoutId);
        this.layoutid = mLayoutId;
        this.mContext = context;
        this.mOnItemClickListener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final PhotoMode item, final int position, ViewGroup parent) {

        ImageView iv = holder.getView(R.id.btn_photo_mode);
        TextView tv = holder.getView(R.id.tv_photo_mode);

        tv.setText(item.getText());
        iv.setBackgroundResource(item.getPhotoid());

        // Click handling is attached only when a listener was supplied.
        if (mOnItemClickListener != null) {
            LinearLayout logo_item_layout = holder.getView(R.id.photo_mode_item_layout);
            // The bound position is stored as a tag and read back at tap time.
            logo_item_layout.setTag(position);
            logo_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof Integer) {
                        int pos = Integer.valueOf(obj.toString());
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(pos);
                        }
                    }
                }
            });
        }
    }

}
