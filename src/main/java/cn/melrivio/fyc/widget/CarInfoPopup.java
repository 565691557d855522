/*
 * Shows a full-screen popup that lists the specification rows of one entry of itemDatas, chosen by
 * index, in a list with sticky section headers. setDatas flattens fifteen sections into
 * CarInfoModel items with header tags 0 to 14, using getArrayRow to pair field names two per row
 * and buildeCarInfo to stamp each row with its section. When there is more than one entry, tapping
 * the title opens a chooser that resets index, rebuilds the items and hands the new list to the
 * adapter. The constructor builds everything, and callers then use showPop and dismiss.
 */
package cn.melrivio.fyc.widget;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.CarInfoAdapter;
import cn.melrivio.fyc.model.CarInfoConfig;
import cn.melrivio.fyc.model.CarInfoModel;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CarInfoPopup
 * @TODO 显示车辆详细信息
 */
public class CarInfoPopup {

	private TextView titleTv, showTv;

	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private Context context;
	private Button hiddenTv;
	private View leftPopupV;
	private View view;
	private StickyListHeadersListView carInfoListView = null;
	private List<CarInfoModel> carInfoItems = null;
	private CarInfoAdapter adapter = null;
	private List<CarInfoConfig> itemDatas = null;
	/**
	 * Position in itemDatas of the entry being shown; the constructor's value must be a valid
	 * position because init reads it at once.
	 */
	private int index = -1;

	public CarInfoPopup(Context context, List<CarInfoConfig> itemDatas, int index) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.itemDatas = itemDatas;
		this.index = index;
		init(R.layout.car_info_popup_layout);
	}

	private void init(int layoutId) {
		if (popupWindow == null) {
			view = inflater.inflate(layoutId, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Captions are added in itemDatas order, so the position a user picks in the chooser is
		// also the index into itemDatas.
		final List<String> spinerdata = new ArrayList<String>();
		for (CarInfoConfig bean : itemDatas) {
			spinerdata.add(bean.getBrand_caption());
		}
		leftPopupV = (View) view.findViewById(R.id.left_detail_pop_view);
		hiddenTv = (Button) view.findViewById(R.id.paint_detail_hidden_tv);
		titleTv = (TextView) view.findViewById(R.id.paint_title_hidden_tv);
		showTv = (TextView) view.findViewById(R.id.img_show_tv);

		titleTv.setText(itemDatas.get(index).getBrand_caption() + "-详细参数");

		carInfoListView = (StickyListHeadersListView) view.findViewById(R.id.carinfo_listView);
		// A ViewStub draws nothing and takes no space, so this adds an empty header above the
		// first row.
		carInfoListView.addHeaderView(new ViewStub(context));

		leftPopupV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		hiddenTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		titleTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.get_vin_message_dialog_title);
				builder.setItems(spinerdata.toArray(new String[spinerdata.size()]), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setDatas builds a new carInfoItems list rather than changing the old
						// one, so the adapter must be handed the new list afterwards.
						index = which;
						setDatas();
						adapter.setItemData(carInfoItems);
						titleTv.setText(itemDatas.get(index).getBrand_caption() + "-详细参数");
					}
				});
				builder.create().show();
			}
		});

		// The title opens the chooser only when there is something to switch to, and showTv is
		// visible only in that case.
		if (itemDatas.size() > 1) {
			titleTv.setClickable(true);
			showTv.setVisibility(View.VISIBLE);
		} else {
			titleTv.setClickable(false);
			showTv.setVisibility(View.GONE);
		}

		// This must run before the adapter is built, because the adapter is created with the
		// carInfoItems list it fills.
		setDatas();

		adapter = new CarInfoAdapter(context, carInfoItems, false);
		carInfoListView.setAdapter(adapter);

		// Focusable with a background drawable set, the popup can be closed by touches outside it
		// as well as by the two dismiss views.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
	}

	/**
	 * Every row of one section gets the same tag and name, so the list groups them under one
	 * header; value and value2 become key and key2.
	 */
	private List<CarInfoModel> buildeCarInfo(int headerTag, String headerName, ArrayList<TitleModel> array) {
		List<CarInfoModel> items = new ArrayList<CarInfoModel>();
		for (int i = 0; i < array.size(); i++) {
			CarInfoModel model = new CarInfoModel();
			model.setHeaderTag(headerTag);
			model.setHeaderName(headerName);
			model.setTitle(array.get(i).getTitle());
			model.setTitle2(array.get(i).getTitle2());
			model.setKey(array.get(i).getValue());
			model.setKey2(array.get(i).getValue2());
			items.add(model);
		}

		return items;
	}

	class TitleModel {
		String title;
		String title2;
		String value;
		String value2;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle2() {
			return title2;
		}

		public void setTitle2(String title2) {
			this.title2 = title2;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue2() {
			return value2;
		}

		public void setValue2(String value2) {
			this.value2 = value2;
		}

	}

	public void showPop(View parent) {
		// The popup is MATCH_PARENT in both directions, so it covers the parent's window and the
		// gravity and zero offsets only anchor it.
		popupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
	}

	/**
	 * Dismiss the popupWindow.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Names are taken two per row, and a trailing odd name gets a row alone. For five names the
	 * rows are (0,1), (2,3) and (4). Values are read at the same positions, so values needs at
	 * least header.length entries.
	 */
	private ArrayList<TitleModel> getArrayRow(String[] header, List<String> values) {
		ArrayList<TitleModel> array = new ArrayList<TitleModel>();
		for (int i = 0; i < header.length; i++) {
			// Only even positions start a row; each odd position has already been consumed as the
			// second column of the row before it.
			if (i % 2 == 0) {
				if (i == header.length - 1) {
					TitleModel titleModel = new TitleModel();
					titleModel.setTitle(header[i]);
					titleModel.setValue(values.get(i));
					array.add(titleModel);
				} else {
					TitleModel titleModel = new TitleModel();
					titleModel.setTitle(header[i]);
					titleModel.setTitle2(header[i + 1]);
					titleModel.setValue(values.get(i));
					titleModel.setValue2(values.get(i + 1));
					array.add(titleModel);
				}
			}
		}
		return array;
	}

	/**
	 * headerArray must hold at least fifteen section names. Each section's name array must line up
	 * with the value list read from the selected entry.
	 */
	private void setDatas() {
		carInfoItems = new ArrayList<CarInfoModel>();
		CarInfoConfig model = itemDatas.get(index);
		String[] headerArray = context.getResources().getStringArray(R.array.car_info_name);

		String[] basicNameArray = context.getResources().getStringArray(R.array.car_info_basic);
		carInfoItems.addAll(buildeCarInfo(0, headerArray[0], getArrayRow(basicNameArray, model.getBasicvalue())));

		String[] transNameArray = context.getResources().getStringArray(R.array.car_info_trans);
		carInfoItems.addAll(buildeCarInfo(1, headerArray[1], getArrayRow(transNameArray, model.getTransvalue())));

		String[] chassisNameArray = context.getResources().getStringArray(R.array.car_info_chassis);
		carInfoItems.addAll(buildeCarInfo(2, headerArray[2], getArrayRow(chassisNameArray, model.getChassisvalue())));

		String[] wheelNameArray = context.getResources().getStringArray(R.array.car_info_wheel);
		carInfoItems.addAll(buildeCarInfo(3, headerArray[3], getArrayRow(wheelNameArray, model.getWheelvalue())));

		String[] bodyNameArray = context.getResources().getStringArray(R.array.car_info_body);
		carInfoItems.addAll(buildeCarInfo(4, headerArray[4], getArrayRow(bodyNameArray, model.getBodyvalue())));

		String[] safetyNameArray = context.getResources().getStringArray(R.array.car_info_safety);
		carInfoItems.addAll(buildeCarInfo(5, headerArray[5], getArrayRow(safetyNameArray, model.getSafetyvalue())));

		String[] manipulationNameArray = context.getResources().getStringArray(R.array.car_info_manipulation);
		carInfoItems.addAll(buildeCarInfo(6, headerArray[6], getArrayRow(manipulationNameArray, model.getManipulationvalue())));

		String[] internalNameArray = context.getResources().getStringArray(R.array.car_info_internal);
		carInfoItems.addAll(buildeCarInfo(7, headerArray[7], getArrayRow(internalNameArray, model.getInternalvalue())));

		String[] seatNameArray = context.getResources().getStringArray(R.array.car_info_seat);
		carInfoItems.addAll(buildeCarInfo(8, headerArray[8], getArrayRow(seatNameArray, model.getSeatvalue())));

		String[] externalNameArray = context.getResources().getStringArray(R.array.car_info_external);
		carInfoItems.addAll(buildeCarInfo(9, headerArray[9], getArrayRow(externalNameArray, model.getExternalvalue())));

		String[] multimediaNameArray = context.getResources().getStringArray(R.array.car_info_multimedia);
		carInfoItems.addAll(buildeCarInfo(10, headerArray[10], getArrayRow(multimediaNameArray, model.getMultimediavalue())));

		String[] lightNameArray = context.getResources().getStringArray(R.array.car_info_light);
		carInfoItems.addAll(buildeCarInfo(11, headerArray[11], getArrayRow(lightNameArray, model.getLightvalue())));

		String[] glassNameArray = context.getResources().getStringArray(R.array.car_info_glass);
		carInfoItems.addAll(buildeCarInfo(12, headerArray[12], getArrayRow(glassNameArray, model.getGlassvalue())));

		String[] airNameArray = context.getResources().getStringArray(R.array.car_info_air);
		carInfoItems.addAll(buildeCarInfo(13, headerArray[13], getArrayRow(airNameArray, model.getAirvalue())));

		String[] techNameArray = context.getResources().getStringArray(R.array.car_info_tech);
		carInfoItems.addAll(buildeCarInfo(14, headerArray[14], getArrayRow(techNameArray, model.getTechvalue())));
	}

}
