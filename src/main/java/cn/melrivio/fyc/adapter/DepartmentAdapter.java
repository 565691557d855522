/*
 * Lists Department entries by name in the index_list_item layout, passing an empty text and
 * View.GONE for its letter index label.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Department;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.List;

public class DepartmentAdapter extends ConvenAdapter<Department> {

	public DepartmentAdapter(Context context, List<Department> orgList) {
		super(context, orgList, R.layout.index_list_item);
	}

	@Override
	public void convert(ViewHolder helper, Department item, int position,
						ViewGroup parent) {
		// The alpha label gets an empty string with View.GONE, so no row carries a letter index.
		helper.setText(R.id.index_list_item_name, item.getName())
				.setText(R.id.index_list_item_alpha, "", View.GONE);
	}
}
