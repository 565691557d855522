/*
 * Binds car brands into an alphabetical index list: each row shows the brand name and, on the
 * first row of each letter, that letter. The letter map and section array are built once in the
 * constructor from the list as given, then read by every bind and by the section index.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarBrand;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBrandAdapter extends ConvenAdapter<CarBrand> implements
		SectionIndexer {

	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<String, Integer>();

	public CarBrandAdapter(Context context, List<CarBrand> datas) {
		super(context, datas, R.layout.index_list_item);
		sections = initSections();
	}

	/**
	 * Records the first position of each upper-cased spell initial, in order of first appearance.
	 * Spells "audi", "bmw" and "benz" give A at 0 and B at 1, with sections A and B. Each spell
	 * must be non-empty, or substring throws.
	 */
	private String[] initSections() {
		String tempAlphaStr = "";
		for (int i = 0; i < mDatas.size(); i++) {
			String tempAlpha = mDatas.get(i).getSpell().substring(0, 1)
					.toUpperCase();
			if (!alphaMap.containsKey(tempAlpha)) {
				alphaMap.put(tempAlpha, i);
				tempAlphaStr = tempAlphaStr + tempAlpha + ",";
			}
		}
		return tempAlphaStr.split(",");
	}

	@Override
	public int getPositionForSection(int section) {
		// A section with no map entry, for example the empty section of an empty list, maps to
		// position 0.
		Integer position = alphaMap.get(sections[section]);
		return position == null ? 0 : position;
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
	public void convert(ViewHolder helper, CarBrand item, int position,
			ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) helper
				.getView(R.id.index_list_item_layout);
		TextView alphaTv = (TextView) helper
				.getView(R.id.index_list_item_alpha);
		TextView nameTv = (TextView) helper.getView(R.id.index_list_item_name);
		String alpha = item.getSpell().trim().substring(0, 1).toUpperCase();
		alphaTv.setText(alpha);
		nameTv.setText(item.getName().trim());
		// The letter shows only on a row whose position is the first index recorded for some
		// letter.
		if (position >= 0 && alphaMap.containsKey(alpha)
				&& alphaMap.containsValue(position)) {
			alphaTv.setVisibility(View.VISIBLE);
		} else {
			alphaTv.setVisibility(View.GONE);
		}
	}
}
