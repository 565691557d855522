/*
 * Binds car families into an alphabetical index list in the same way as the brand list, except
 * that a missing spell files its row under "#". Letters and their first positions are computed
 * once in the constructor, then read by the section index and by each bind.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarFamily;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarFamilyAdapter extends ConvenAdapter<CarFamily> implements
		SectionIndexer {

	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<String, Integer>();

	public CarFamilyAdapter(Context context, List<CarFamily> datas) {
		super(context, datas, R.layout.index_list_item);
		sections = initSections();
	}

	private String[] initSections() {
		String tempAlphaStr = "";
		for (int i = 0; i < mDatas.size(); i++) {
			// A null or empty spell falls under "#" instead of throwing, so "#" can become a
			// section like any letter.
			String tempAlpha = "#";
			String tempSpell = mDatas.get(i).getSpell();
			if (!TextUtils.isEmpty(tempSpell) && tempSpell.length() > 0) {
				tempAlpha = tempSpell.substring(0, 1).toUpperCase();
			}

			if (!alphaMap.containsKey(tempAlpha)) {
				alphaMap.put(tempAlpha, i);
				tempAlphaStr = tempAlphaStr + tempAlpha + ",";
			}
			if (mDatas.contains("input_self")) {// 手动输入
				tempAlphaStr = tempAlphaStr + "input_self" + ",";
			}
		}
		return tempAlphaStr.split(",");
	}

	@Override
	public int getPositionForSection(int section) {
		return alphaMap.get(sections[section]);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public void convert(ViewHolder helper, CarFamily item, int position,
			ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) helper
				.getView(R.id.index_list_item_layout);
		TextView alphaTv = (TextView) helper
				.getView(R.id.index_list_item_alpha);
		TextView nameTv = (TextView) helper.getView(R.id.index_list_item_name);
		String alpha = "#";
		String tempSpell = item.getSpell();
		// A spell containing "input_self" gets an empty letter. That is never a map key, so such a
		// row never shows a letter.
		if (tempSpell != null && tempSpell.contains("input_self")) {// 手动输入
			alpha = "";
		} else {
			if (!TextUtils.isEmpty(tempSpell) && tempSpell.length() > 0) {
				alpha = tempSpell.substring(0, 1).toUpperCase();
			}
		}
		alphaTv.setText(alpha);
		nameTv.setText(item.getName());
		// The letter shows only on the first row recorded for some letter, for example position 0
		// when the first family's spell starts with that letter.
		if (position >= 0 && alphaMap.containsKey(alpha)
				&& alphaMap.containsValue(position)) {
			alphaTv.setVisibility(View.VISIBLE);
		} else {
			alphaTv.setVisibility(View.GONE);
		}
	}
}
