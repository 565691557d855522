/*
 * Shows InitialMode entries as selectable rows in a caller-given layout, styling each by its
 * checked flag. Taps are reported to InitialItemOnClickListener with the title, position and
 * model. setData(index) keeps single selection: it toggles the given entry and clears all others,
 * so at most one stays checked, then refreshes.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.InitialMode;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.List;

/**
 * 初检绘版适配条
 * */
public class InitalNewAdapter extends ConvenAdapter<InitialMode>{

	private InitialItemOnClickListener mItemOnClickListener=null;
	
	public InitalNewAdapter(Context context, List<InitialMode> datas,int resId,InitialItemOnClickListener mItemOnClickListener) {
		super(context, datas, resId);
		this.mItemOnClickListener=mItemOnClickListener;
	}
	
	//多条 数据 选择
	public void setData(int index) {
        // Example: with entries 0 to 2 and entry 1 checked, setData(1) unchecks it and leaves none
        // checked, while setData(2) checks 2 and clears 1; an out-of-range index clears all.
        for (int i = 0; i < mDatas.size(); i++) {
			if(i==index){
				if (mDatas.get(index).isChecked()) {
					mDatas.get(index).setChecked(false);
				} else {
					mDatas.get(index).setChecked(true);
				}
			}else {
				mDatas.get(i).setChecked(false);
			}

		}
        notifyDataSetChanged();
    }
	
	public interface InitialItemOnClickListener{
		public void onClick(String title,int n,InitialMode t);
	}
	@Override
	public void convert(ViewHolder holder,final InitialMode t, final int position,
			ViewGroup parent) {
		final LinearLayout llView=holder.getView(R.id.inital_ll);
		final TextView tvTitle=holder.getView(R.id.title_tv);
		final ImageView ivFlag=holder.getView(R.id.inital_iv);
		tvTitle.setText(t.getTitle());

        // Checked rows get white text with the true-state background and flag; the rest get blue
        // text with the plain background and flag.
        if (t.isChecked()) {
            llView.setBackgroundResource(R.drawable.inital_bg_true);
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            ivFlag.setBackgroundResource(R.mipmap.inital_true);
        }else {
            llView.setBackgroundResource(R.drawable.inital_bg);
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.blue5));
            ivFlag.setBackgroundResource(R.mipmap.inital_fasle);
        }
		// The tap only notifies the listener; the highlight moves only if the caller then calls
		// setData with the reported position.
		llView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItemOnClickListener!=null){
					mItemOnClickListener.onClick(t.getTitle(), position, t);
				}
			}
		});
		
	}
	

}
