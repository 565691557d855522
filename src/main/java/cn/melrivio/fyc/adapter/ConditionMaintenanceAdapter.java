/*
 * Shows each ConditionMaintenance item as a toggle button. The button's label comes from a
 * parallel array of names, indexed by list position. Binding paints the button as selected or
 * unselected from the item's ifThere flag. A click flips that flag in the adapter's data, repaints
 * the button, and then notifies the optional listener.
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

public class ConditionMaintenanceAdapter extends ConvenAdapter<ConditionMaintenance> {

    /**按钮们的名字*/
    private String[] mBtnName = null;

    /**Item点击事件监听器*/
    private IItemOnClickListener mItemOnClickListener = null;

    /**
     * 构造器
     * @param context
     * @param datas
     * @param itemLayoutId
     */
    public ConditionMaintenanceAdapter(Context context, ArrayList<ConditionMaintenance> datas,
                                       String[] btnName, int itemLayoutId, IItemOnClickListener itemOnClickListener) {
        // The name array is read by position in convert, so it needs at least as many entries as
        // the data list has items.
        super(context, datas, itemLayoutId);
        this.mItemOnClickListener = itemOnClickListener;
        this.mBtnName = btnName;
    }

    /**
     * 构造器
     * @param context
     * @param datas
     */
    public ConditionMaintenanceAdapter(Context context, ArrayList<ConditionMaintenance> datas,
                                       String[] btnName, IItemOnClickListener itemOnClickListener) {
        // Same wiring as the other constructor, with the item layout fixed to the condition
        // maintenance item.
        super(context, datas, R.layout.condition_maintenance_item);
        this.mItemOnClickListener = itemOnClickListener;
        this.mBtnName = btnName;
    }

    /**
     * 取得数据
     * @return
     */
    public List<ConditionMaintenance> getData() {
        return mDatas;
    }

    @Override
    public void convert(final ViewHolder holder,ConditionMaintenance entity, int position,
                        ViewGroup parent) {
        // Both branches set the background and the text color, so the button always matches its
        // item's current flag.
        final Button btn = holder.getView(R.id.btn);

        if (entity.isIfThere()) {
            btn.setBackgroundResource(R.drawable.maintenance_check_s);
            btn.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            btn.setBackgroundResource(R.drawable.maintenance_check_d);
            btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
        }
        btn.setText(mBtnName[position]);

        if (null != mItemOnClickListener) {
            // The position is stored in the tag, and the click handler reads the tag at click time
            // to find the item to flip.
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = btn.getTag();
                    if (null == obj || !(obj instanceof Integer)) {
                        return;
                    }
                    int index = Integer.valueOf(btn.getTag().toString());
                    // Flips the flag in the data and repaints to match: a selected item becomes
                    // unselected with gray text, and an unselected one becomes selected with white
                    // text.
                    if (mDatas.get(index).isIfThere()) {
                        mDatas.get(index).setIfThere(false);
                        btn.setBackgroundResource(R.drawable.maintenance_check_d);
                        ((Button) v).setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
                    } else {
                        mDatas.get(index).setIfThere(true);
                        btn.setBackgroundResource(R.drawable.maintenance_check_s);
                        ((Button) v).setTextColor(mContext.getResources().getColor(R.color.white));
                    }

                    if (null != mItemOnClickListener) {
                        // The listener receives true in both branches, so it has to read the data
                        // to learn the item's new state.
                        mItemOnClickListener.onClick(true);
                    }
                }
            });
        }
    }

    /**
     * Callback fired after a button has toggled its item's flag.
     */
    public interface IItemOnClickListener {
        void onClick(boolean ifThere);
    }
}
