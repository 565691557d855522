/*
 * Renders HandWriteModel entries into hand_write_item rows, each a button title on a background
 * that reflects whether the entry is selected. For unselected rows a side icon marks whether the
 * entry is finished or has a hand URL, with the finished flag taking priority. Row taps go
 * straight to the IItemOnClickListener with the bound position and model; setData swaps the whole
 * list and refreshes.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊手写适配器
 * */
public class HandWriteAdapter extends ConvenAdapter<HandWriteModel>{


	private IItemOnClickListener clickListener;
	
	public HandWriteAdapter(Context mContext, List<HandWriteModel> datas,IItemOnClickListener clickListener) {
		super(mContext, datas, R.layout.hand_write_item);
		this.clickListener=clickListener;
	}
	
	/**
	 * Replaces the list reference rather than copying it; null input leaves an empty list instead
	 * of null.
	 */
	public void setData(List<HandWriteModel> data){
		this.mDatas=data==null?new ArrayList<HandWriteModel>():data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public void convert(ViewHolder holder, final HandWriteModel t,final int position,
			ViewGroup parent) {

		Button btn=holder.getView(R.id.btn);
		RelativeLayout rl=holder.getView(R.id.hand_write_rl);
		ImageView headWritView=holder.getView(R.id.hand_write_iv);
		btn.setText(t.getHandtitle());
		 // A selected row uses the checked background and white text and hides the icon, whatever
		 // its finish state.
		 if (t.isCheck()) {
             rl.setBackgroundResource(R.drawable.menu_item_check);
             btn.setTextColor(Color.WHITE);
             headWritView.setVisibility(View.GONE);
         } else {
             rl.setBackgroundResource(R.drawable.menu_item_bg);
             btn.setTextColor(Color.BLACK);
            // When neither the finished flag nor a hand URL is set, the icon is hidden.
            if (t.isFinish()){
            	headWritView.setVisibility(View.VISIBLE);
            	headWritView.setImageResource(R.mipmap.submite_logo1);
            }else if(!TextUtils.isEmpty(t.getHandurl())){
            	headWritView.setVisibility(View.VISIBLE);
            	headWritView.setImageResource(R.mipmap.hand_write_finish);
            }else{
            	headWritView.setVisibility(View.GONE);
            }
            
         }
		rl.setTag(position);
		// Position and model are captured per bind, so the listener gets the row as last bound;
		// with no listener taps do nothing.
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.OnClick(position, t);
				}
			}
		});
	}
	
	
	
	public interface IItemOnClickListener{
		void OnClick(int position,HandWriteModel t);
	}

}
