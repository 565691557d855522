/*
 * Shows MenuModel items as toggle buttons through ConvenAdapter using the menu_item layout. Every
 * position is rendered; none is hidden as a separator. A click flips the item's ischeck flag,
 * restyles the button directly, and keeps the item's getMenusize list of checked positions in
 * step. Each toggle is then reported to IItemOnClickListener.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.MenuModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MenuConditionAdapter extends ConvenAdapter<MenuModel> {
    private IItemOnClickListener clickListener;

    public MenuConditionAdapter(Context context, List<MenuModel> datas, IItemOnClickListener clickListener) {
        super(context, datas, R.layout.menu_item);
        this.clickListener = clickListener;
    }

    /**
     * Returns the live backing list, so changes through it affect the displayed data.
     */
    public List<MenuModel> getData() {
        return mDatas;
    }

    @Override
    public void convert(ViewHolder holder, final MenuModel item, final int position, ViewGroup parent) {
        final Button btn = holder.getView(R.id.btn);
        btn.setText(item.getTitle());
        // The unchecked branch resets the style explicitly, so a recycled button drops a previous
        // checked look.
        if (item.ischeck()) {
            btn.setBackgroundResource(R.drawable.menu_item_check);
            btn.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            btn.setBackgroundResource(R.drawable.menu_item_bg);
            btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
        }
        // Runs after the check styling and overrides it. For example, a checked item that is also
        // isenabled shows the unbg background with gray text.
        if(item.isenabled()){
            btn.setBackgroundResource(R.drawable.menu_item_unbg);
            btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items flagged isenabled are locked: their clicks change nothing and fire no
                // callback.
                if (!item.isenabled()) {
                    if (item.ischeck()) {
                        item.setIscheck(false);
                        btn.setBackgroundResource(R.drawable.menu_item_bg);
                        btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
                        // Unchecking removes this position from getMenusize. Checking below
                        // appends it without any duplicate test.
                        removeList(item.getMenusize(), position);
                        if (clickListener != null) {
                            clickListener.OnClick(true);
                        }
                    } else {
                        item.setIscheck(true);
                        btn.setBackgroundResource(R.drawable.menu_item_check);
                        btn.setTextColor(Color.WHITE);
                        item.getMenusize().add(position);
                        if (clickListener != null) {
                            clickListener.OnClick(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除list中值为num，的项
     *
     * @param list 传入的list
     * @param num  要删除 值为num的项
     */
    private void removeList(ArrayList<Integer> list, int num) {
        // Scans list for entries equal to num and removes them in place. A null or empty list is
        // ignored.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (num == list.get(i)) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Receives a call after every toggle. Both call sites here pass true.
     */
    public interface IItemOnClickListener {
        void OnClick(boolean isselect);
    }
}
