/*
 * Shows provinces in an alphabetical index list and implements SectionIndexer so an index bar can
 * jump to a letter. The constructor reads each province's spelling to build two things: a map from
 * each first letter to the first row with that letter, and a section array in order of first
 * appearance. convert shows the letter header only on those first rows. Rows form one block per
 * letter only when the list arrives sorted by spelling.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends ConvenAdapter<Province> implements SectionIndexer
{
    private String[] sections = null;
    
    private Map<String, Integer> alphaMap = new HashMap<String, Integer>();
    
    public ProvinceAdapter(Context context, List<Province> provinces)
    {
        super(context, provinces, R.layout.index_list_item);
        sections = initSections();
    }
    
    /**
     * Every spelling must be non-empty, or substring throws. Example: spellings anhui, beijing,
     * baoding give sections A and B and the map A→0, B→1. An empty list yields one empty-string
     * section, because splitting "" returns a single empty element.
     */
    private String[] initSections()
    {
        String section = "";
        for (int i = 0; i < mDatas.size(); i++)
        {
            String alpha = mDatas.get(i).getSpell().substring(0, 1).toUpperCase();
            if (!alphaMap.containsKey(alpha))
            {
                alphaMap.put(alpha, i);
                section += alpha + ",";
            }
        }
        return section.split(",");
    }
    
    @Override
    public int getPositionForSection(int section)
    {
        // Throws when section is out of range; a missing section key maps to position 0.
        Integer position = alphaMap.get(sections[section]);
        return position == null ? 0 : position;
    }
    
    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }
    
    @Override
    public Object[] getSections()
    {
        return sections;
    }
    
    @Override
    public void convert(ViewHolder viewHolder, Province t, int position, ViewGroup parent)
    {
        RelativeLayout layout = (RelativeLayout)viewHolder.getView(R.id.index_list_item_layout);
        TextView alpha = (TextView)viewHolder.getView(R.id.index_list_item_alpha);
        TextView name = (TextView)viewHolder.getView(R.id.index_list_item_name);
        String a = t.getSpell().trim().substring(0, 1).toUpperCase();
        alpha.setText(a);
        name.setText(t.getName().trim());
        int selection = position;
        // The header shows when the row's letter is in the map and this position is the first row
        // of some letter. Example: with A→0 and B→1, rows 0 and 1 show headers, while a third row
        // starting with B does not.
        if (selection >= 0 && alphaMap.containsKey(a) && alphaMap.containsValue(selection))
        {
            alpha.setVisibility(View.VISIBLE);
        }
        else
        {
            alpha.setVisibility(View.GONE);
        }
    }
    
}
