/*
 * Presents a list chosen by the "dataType" extra (provinces, cities, car brands, families, types
 * or vehicles) in an indexable list shown like a dialog, and returns the tapped row's position
 * with RESULT_OK. For provinces the first tap replaces the list with that province's cities from
 * ExtendsDataBaseHelper, and the second tap returns both positions. For vehicles, the row whose id
 * matches the "id" extra is marked and scrolled into view. Tapping the outer layout closes without
 * setting a result.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.CarBrandAdapter;
import cn.melrivio.fyc.adapter.CarFamilyAdapter;
import cn.melrivio.fyc.adapter.CarTypeAdapter;
import cn.melrivio.fyc.adapter.CarVehicleAdapter;
import cn.melrivio.fyc.adapter.CityAdapter;
import cn.melrivio.fyc.adapter.ProvinceAdapter;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.model.CarVehicle;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.widget.IndexableListView;

import java.io.Serializable;
import java.util.List;

/**
 * 带索引的选择界面 目前包括省、市、车型
 * */
public class IndexSelectActivity extends BaseActivity {
	private TextView mTitleTv = null;// 标题
	private IndexableListView mListView = null;// 列表
	private BaseAdapter mAdapter = null;// 适配器
	private Serializable datas = null;//数据
	
	/**
	 * 数据类型 province 省列表 city 市列表 carFamily 车系列表 carVehicle 车型列表
	 */
	private String dataType = "";
	private String title = "";// 标题
	/**
	 * Stays -1 until a province is tapped; after that the list shows cities and the next tap
	 * returns.
	 */
	private int provinceIndex = -1;//选择省的位置
	
	/**
	 * -2 means no vehicle is to be preselected, and is also the default when the extra is missing.
	 */
	private int id = -2;
	/**
	 * Counts rows before the matching vehicle; it ends equal to the list size when no id matches.
	 */
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index_select);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		dataType = intent.getStringExtra("dataType");
		datas = intent.getSerializableExtra("datas");
		id = intent.getIntExtra("id", -2);
		initView();
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.index_select_title);
		// 点击空白处让 dialog消失
		((LinearLayout) findViewById(R.id.dialog_layout))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IndexSelectActivity.this.finish();
					}
				});
		mTitleTv.setText(title);
		mListView = (IndexableListView) findViewById(R.id.index_select_list);
		if ("province".equals(dataType)) {
			mAdapter = new ProvinceAdapter(context, (List<Province>) datas);
		} else if ("city".equals(dataType)) {
			mAdapter = new CityAdapter(context, (List) datas);
		} else if ("carBrand".equals(dataType)) {
			mAdapter = new CarBrandAdapter(context, (List) datas);
		} else if ("carFamily".equals(dataType)) {
			mAdapter = new CarFamilyAdapter(context, (List) datas);
		} else if ("carVehicle".equals(dataType)) {
			mAdapter = new CarVehicleAdapter(context, (List<CarVehicle>) datas);
		} else if("carType".equals(dataType)){
			mAdapter=new CarTypeAdapter(context, (List) datas);
		}
		
		// The fast-scroll index is turned off only for vehicle lists.
		if ("carVehicle".equals(dataType)) {
			mListView.setFastScrollEnabled(false);
		} else {
			mListView.setFastScrollEnabled(true);
		}
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the first tap in a province list switches to cities; the adapter changes
				// but datas still holds the provinces.
				if ("province".equals(dataType) && provinceIndex == -1) { // 选择省市时，当点击了省时，显示该省的对应的市列表
					provinceIndex = position;
					Province province = ((List<Province>) datas).get(position);
					mAdapter = new CityAdapter(context,
							ExtendsDataBaseHelper.getCity(IndexSelectActivity.this.
									context, province.getId()+""));
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					if ("province".equals(dataType)) {
						// province_position is the tapped province, and item_position is then the
						// row in its city list.
						intent.putExtra("province_position", provinceIndex); // 返回省市时 返回省级所在页面位置
					}
					intent.putExtra("item_position", position); // 列表所在位置
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		
		if("carVehicle".equals(dataType) && id!=-2){
			CarVehicleAdapter vehicleAdapter=(CarVehicleAdapter) mAdapter;
			
			for(CarVehicle vehicle:(List<CarVehicle>) datas){
				if(vehicle.getId() == id){
					break;
				}
				index++;
			}
			vehicleAdapter.setSelectedposition(index);
			// Posted to the list's message queue so the scroll runs after the current setup; a
			// match at row 7 selects row 2, leaving the match five rows below the top.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setSelection(index - 5);
				}
			});
		}
	}
}
