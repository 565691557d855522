/*
 * Shows MenuModel items as toggle buttons through ConvenAdapter, which provides mContext, mDatas
 * and the ViewHolder for menu_item. convert styles each button from the item's ischeck and
 * isenabled flags. It also attaches a click handler that flips ischeck, restyles the button in
 * place, and adds or removes the row position in the item's getMenusize list. Position 1 is hidden
 * to act as a separator. Each toggle notifies IItemOnClickListener.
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

public class MenuBaseAdapter extends ConvenAdapter<MenuModel> {
    private IItemOnClickListener clickListener;

    public MenuBaseAdapter(Context context, List<MenuModel> datas, IItemOnClickListener clickListener) {
        super(context, datas, R.layout.menu_item);
        this.clickListener = clickListener;
    }

    /**
     * Returns the adapter's own list, not a copy, so edits through it change what the adapter
     * shows.
     */
    public List<MenuModel> getData() {
        return mDatas;
    }

    @Override
    public void convert(ViewHolder holder, final MenuModel item, final int position, ViewGroup parent) {
        final Button btn = holder.getView(R.id.btn);
        // The hidden button still takes up space. It gets no text, style or new listener here.
        if (position == 1) {//手动隐藏分隔
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(item.getTitle());
            btn.setBackgroundResource(R.drawable.menu_item_bg);
            btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
            // Styles are applied in sequence, so a later one wins. An item that is both checked
            // and isenabled ends up with the unbg background and gray text.
            if (item.ischeck()) {
                btn.setBackgroundResource(R.drawable.menu_item_check);
                btn.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            if(item.isenabled()){
                btn.setBackgroundResource(R.drawable.menu_item_unbg);
                btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Items whose isenabled is true ignore clicks entirely.
                    if (!item.isenabled()){
                        if (item.ischeck()) {
                            item.setIscheck(false);
                            btn.setBackgroundResource(R.drawable.menu_item_bg);
                            btn.setTextColor(mContext.getResources().getColor(R.color.gray_new_font));
                            // Unchecking takes this position out of getMenusize, and checking
                            // appends it. The list therefore records which positions are selected.
                            removeList(item.getMenusize(), position);
                            if (clickListener != null) {
                                clickListener.OnClick(true);
                            }
                        } else {
                            item.setIscheck(true);
                            btn.setBackgroundResource(R.drawable.menu_item_check);
                            btn.setTextColor(Color.WHITE);
                            // No duplicate check is made before adding.
                            item.getMenusize().add(position);
                            if (clickListener != null) {
                                clickListener.OnClick(true);
                            }
                        }
                    }

                }
            });
        }

    }

    /**
     * 删除list中值为num，的项
     *
     * @param list 传入的list
     * @param num  要删除 值为num的项
     */
    private void removeList(ArrayList<Integer> list, int num) {
        // Compares each element with num after unboxing and removes matches in place. A null or
        // empty list is left alone.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (num == list.get(i)) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Called after every toggle. Both call sites in this adapter pass true.
     */
    public interface IItemOnClickListener {
        void OnClick(boolean isselect);
    }
}
