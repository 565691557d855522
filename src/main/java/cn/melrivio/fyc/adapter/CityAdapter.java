/*
 * Binds City rows into an alphabetical index list. Each row shows the city name under a header
 * holding the upper-cased first letter of its spell. The constructor records in alphaMap the first
 * position of each distinct letter and builds sections in order of first appearance.
 * getPositionForSection and convert both use that map, so a letter's header shows only on the row
 * where that letter first occurs.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市适配器
 *
 */
public class CityAdapter  extends ConvenAdapter<City> implements SectionIndexer {
	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<String, Integer>();
	
	public CityAdapter(Context context, List<City> datas) {
		super(context, datas, R.layout.index_list_item);
		this.sections = this.initSections();
	
	}
	
	
	/**
	 * Every spell must be non-empty, or substring(0,1) throws. Example: spells "beijing",
	 * "baoding", "chengdu" give alphaMap {B→0, C→2} and sections ["B", "C"].
	 */
	private String[] initSections() {
		String sectionsStr = "";
		for (int i = 0, length = this.mDatas.size(); i < length; i++) {
			String s = this.mDatas.get(i).getSpell().substring(0,1).toUpperCase();
			if (!this.alphaMap.containsKey(s)) {
				this.alphaMap.put(s, i);
				sectionsStr += s + ",";
			}
		
		}
		Log.out(sectionsStr+"-------//");
		return sectionsStr.split(",");
	
	}
	
	@Override
	public int getPositionForSection(int section) {
		// An out-of-range section index throws. A letter absent from the map falls back to row 0.
		Integer position = this.alphaMap.get(this.sections[section]);
		return position == null ? 0 : position;
	
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	
	}
	
	@Override
	public Object[] getSections() {
		return this.sections;
	
	}
	
	
	@Override
	public void convert(ViewHolder helper, City item, int position, ViewGroup parent) {
		RelativeLayout index_list_item_layout = helper.getView(R.id.index_list_item_layout);
	
		TextView group = helper.getView(R.id.index_list_item_alpha);
		
		TextView name = helper.getView(R.id.index_list_item_name);
		
		String alpha = item.getSpell().trim().substring(0,1).toUpperCase();
		
		group.setText(alpha);
		name.setText(item.getName().trim());
	
		// The header is visible only on the row recorded as its letter's first position, so
		// consecutive cities with the same initial share one header.
		if ((position >= 0) && this.alphaMap.containsKey(alpha) && this.alphaMap.containsValue(position)) {
			group.setVisibility(View.VISIBLE);
		
		} else {
			group.setVisibility(View.GONE);
		
		}
	
	}
	
}
