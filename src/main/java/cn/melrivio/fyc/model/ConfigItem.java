package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 配置选择实体
 * @see BaseType
 *
 */
public class ConfigItem implements BaseType, Serializable {
	/**
	 * Changing this value makes ConfigItem objects serialized under the old value fail to
	 * deserialize with InvalidClassException. Keep it fixed while fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	/**车品牌id*/
	private String brand_id;
	/**车品牌id说明*/
	private String brand_id_caption;
	/**车系列id*/
	private String series_id;
	/**车系列id说明*/
	private String series_id_caption;
	/**车型id*/
	private String model_id;
	/**车型id说明*/
	private String model_id_caption;
	/**变速器*/
	private String gearbox_type;
	/**变速器说明*/
	private String gearbox_type_caption;
	/**abs*/
	private String abs;
	/**abs说明*/
	private String abs_caption;
	/**倒车影像*/
	private String reverse_view;
	/**倒车影像说明*/
	private String reverse_view_caption;
	/**气囊*/
	private String airbag;
	/**排量*/
	private String displacement;
	/**空调*/
	private String air;
	/**空调说明*/
	private String air_caption;
	/**泊车辅助*/
	private String park_help;
	/**泊车辅助说明*/
	private String park_help_caption;
	/**轮毂材料*/
	private String hub_material;
	/**轮毂材料说明*/
	private String hub_material_caption;
	/**驱动形式*/
	private String drive_type;
	/**驱动形式说明*/
	private String drive_type_caption;
	/**gps导航*/
	private String gps_navigator;
	/** gps导航说明*/
	private String gps_navigator_caption;
	/**电动后视镜*/
	private String back_mirror_electrically;
	/**电动后视镜说明*/
	private String back_mirror_electrically_caption;
	/**前轮胎尺寸*/
	private String front_tire_size;
	/**生产日期*/
	private String make_date;
	/**自动适应大灯*/
	private String auto_adapt_drive;
	/**自动适应大灯说明*/
	private String auto_adapt_drive_caption;
	/**车窗*/
	private String window;
	/**车窗说明*/
	private String window_caption;
	/**后轮胎尺寸*/
	private String rear_tire_size;
	/**是否出口*/
	private String export_flag;
	/**是否出口说明*/
	private String export_flag_caption;
	/**助力类型*/
	private String booster_type;
	/**助力类型说明*/
	private String booster_type_caption;
	/**皮质座椅*/
	private String leather_seats;
	/**皮质座说明*/
	private String leather_seats_caption;
	/**电动玻璃*/
	private String electrically_window;
	/**电动玻璃说明*/
	private String electrically_window_caption;
	/**燃料类型*/
	private String fuel_type;
	/**燃料类型说明*/
	private String fuel_type_caption;
	/**电动座椅*/
	private String electrically_seat;
	/**电动座椅说明*/
	private String electrically_seat_caption;
	/**随车工具*/
	private String tool;
	/**随车工具说明*/
	private String tool_caption;
	/**dvd*/
	private String dvd;
	/**dvd说明*/
	private String dvd_caption;
	/**备胎*/
	private String spare_tire;
	/**备胎说明*/
	private String spare_tire_caption;
	/**发动机型号说明*/
	private String engine_model_caption;
	/**厂商*/
	private String maker_id_caption;
	/**车型id*/
	private String type_id;
	/**车型id说明*/
	private String type_id_caption;
	/**排放标准*/
	private String emission_standards;
	/**排放标准说明*/
	private String emission_standards_caption;
	/**
	 * 获取车品牌说明
	 * @return brand_caption
	 */
	public String getBrand_caption() {
		// brand_caption is a separate field from brand_id_caption. Both exist, so callers must
		// read whichever one the data source actually fills.
		return brand_caption;
	}
	/**
	 * 设置品牌说明
	 * @param brand_caption
	 */
	public void setBrand_caption(String brand_caption) {
		// The field is declared below these accessors. Java allows methods to refer to fields
		// declared later, so moving the declaration changes nothing.
		this.brand_caption = brand_caption;
	}
	/**车品牌说明*/
	private String brand_caption;
	
	/**
	 * 获取品牌id
	 * @return brand_id
	 */
	public String getBrand_id() {
		// No field in this class has an initializer, so every getter returns null until its setter
		// or a deserializer assigns a value.
		return brand_id;
	}
	/**
	 * 设置品牌id
	 * @param brand_id
	 */
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	/**
	 * 获取车系列id
	 * @return series_id
	 */
	public String getSeries_id() {
	
		return series_id;
	}
	/**
	 * 设置车系列id
	 * @param series_id
	 */
	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}
	/**
	 * 获取车型id
	 * @return model_id
	 */
	public String getModel_id() {
		return model_id;
	}
	/**
	 * 设置车型id
	 * @param model_id
	 */
	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}
	/**
	 * 获取变速器
	 * @return gearbox_type
	 */
	public String getGearbox_type() {
		// gearbox_type holds the stored code and gearbox_type_caption holds its display text. The
		// two are set independently, so nothing keeps them consistent. The same holds for every
		// other value/caption pair here.
		return gearbox_type;
	}
	/**
	 * 设置变速器
	 * @param gearbox_type
	 */
	public void setGearbox_type(String gearbox_type) {
		this.gearbox_type = gearbox_type;
	}
	/**
	 * 获取abs
	 * @return abs
	 */
	public String getAbs() {
		return abs;
	}
	/**
	 * 设置abs
	 * @param abs
	 */
	public void setAbs(String abs) {
		this.abs = abs;
	}
	/**
	 * 获取倒车影像
	 * @return reverse_view
	 */
	public String getReverse_view() {
		return reverse_view;
	}
	/**
	 * 设置倒车影像
	 * @param reverse_view
	 */
	public void setReverse_view(String reverse_view) {
		this.reverse_view = reverse_view;
	}
	/**
	 * 获取品牌id字符串
	 * @return brand_id_caption
	 */
	public String getBrand_id_caption() {
		return brand_id_caption;
	}
	/**
	 * 设置品牌id字符串
	 * @param brand_id_caption
	 */
	public void setBrand_id_caption(String brand_id_caption) {
		this.brand_id_caption = brand_id_caption;
	}
	/**
	 * 获取系列id字符串
	 * @return series_id_caption
	 */
	public String getSeries_id_caption() {
		return series_id_caption;
	}
	/**
	 * 设置系列ID字符串
	 * @param series_id_caption
	 */
	public void setSeries_id_caption(String series_id_caption) {
		this.series_id_caption = series_id_caption;
	}
	/**
	 * 获取车型id字符串
	 * @return model_id_caption
	 */
	public String getModel_id_caption() {
		return model_id_caption;
	}
	/**
	 * 设置车型id字符串
	 * @param model_id_caption
	 */
	public void setModel_id_caption(String model_id_caption) {
		this.model_id_caption = model_id_caption;
	}
	/**
	 * 获取变速器caption
	 * @return gearbox_type_caption
	 */
	public String getGearbox_type_caption() {
		return gearbox_type_caption;
	}
	/**
	 * 设置变速器caption
	 * @param gearbox_type_caption
	 */
	public void setGearbox_type_caption(String gearbox_type_caption) {
		// Setting a caption never updates the matching code field, and setting a code never
		// updates its caption. Callers that change one must change the other.
		this.gearbox_type_caption = gearbox_type_caption;
	}
	/**
	 * 获取abs caption
	 * @return abs_caption
	 */
	public String getAbs_caption() {
		return abs_caption;
	}
	/**
	 * 设置abs_caption
	 * @param abs_caption
	 */
	public void setAbs_caption(String abs_caption) {
		this.abs_caption = abs_caption;
	}
	/**
	 * 获取倒车影像caption
	 * @return reverse_view_caption
	 */
	public String getReverse_view_caption() {
		return reverse_view_caption;
	}
	/**
	 * 设置倒车影像caption
	 * @param reverse_view_caption
	 */
	public void setReverse_view_caption(String reverse_view_caption) {
		this.reverse_view_caption = reverse_view_caption;
	}
	/**
	 * 获取空调caption
	 * @return air_caption
	 */
	public String getAir_caption() {
		return air_caption;
	}
	/**
	 * 设置空调caption
	 * @param air_caption
	 */
	public void setAir_caption(String air_caption) {
		this.air_caption = air_caption;
	}
	/**
	 * 获取泊车辅助caption
	 * @return park_help_caption
	 */
	public String getPark_help_caption() {
		return park_help_caption;
	}
	/**
	 * 设置泊车辅助caption
	 * @param park_help_caption
	 */
	public void setPark_help_caption(String park_help_caption) {
		this.park_help_caption = park_help_caption;
	}
	/**
	 * 获取轮毂材料caption
	 * @return hub_material_caption
	 */
	public String getHub_material_caption() {
		return hub_material_caption;
	}
	/**
	 * 设置轮毂材料caption
	 * @param hub_material_caption
	 */
	public void setHub_material_caption(String hub_material_caption) {
		this.hub_material_caption = hub_material_caption;
	}
	/**
	 * 获取驱动形式caption
	 * @return drive_type_caption
	 */
	public String getDrive_type_caption() {
		return drive_type_caption;
	}
	/**
	 * 设置驱动形式caption
	 * @param drive_type_caption
	 */
	public void setDrive_type_caption(String drive_type_caption) {
		this.drive_type_caption = drive_type_caption;
	}
	/**
	 * 获取gps导航caption
	 * @return gps_navigator_caption
	 */
	public String getGps_navigator_caption() {
		return gps_navigator_caption;
	}
	/**
	 * 设置gps导航caption
	 * @param gps_navigator_caption
	 */
	public void setGps_navigator_caption(String gps_navigator_caption) {
		this.gps_navigator_caption = gps_navigator_caption;
	}
	/**
	 * 获取电动后视镜caption
	 * @return back_mirror_electrically_caption
	 */
	public String getBack_mirror_electrically_caption() {
		return back_mirror_electrically_caption;
	}
	/**
	 * 设置电动后视镜caption
	 * @param back_mirror_electrically_caption
	 */
	public void setBack_mirror_electrically_caption(
			String back_mirror_electrically_caption) {
		this.back_mirror_electrically_caption = back_mirror_electrically_caption;
	}
	/**
	 * 获取自动适应大灯caption
	 * @return auto_adapt_drive_caption
	 */
	public String getAuto_adapt_drive_caption() {
		return auto_adapt_drive_caption;
	}
	/**
	 * 设置自动适应大灯caption
	 * @param auto_adapt_drive_caption
	 */
	public void setAuto_adapt_drive_caption(String auto_adapt_drive_caption) {
		this.auto_adapt_drive_caption = auto_adapt_drive_caption;
	}
	/**
	 * 获取车窗caption
	 * @return window_caption
	 */
	public String getWindow_caption() {
		return window_caption;
	}
	/**
	 * 设置车窗caption
	 * @param window_caption
	 */
	public void setWindow_caption(String window_caption) {
		this.window_caption = window_caption;
	}

	/**
	 * 获取是否出口caption
	 * @return export_flag_caption
	 */
	public String getExport_flag_caption() {
		return export_flag_caption;
	}
	/**
	 * 设置是否出口caption
	 * @param export_flag_caption
	 */
	public void setExport_flag_caption(String export_flag_caption) {
		this.export_flag_caption = export_flag_caption;
	}
	/**
	 * 获取助力类型caption
	 * @return booster_type_caption
	 */
	public String getBooster_type_caption() {
		return booster_type_caption;
	}
	/**
	 * 设置助力类型caption
	 * @param booster_type_caption
	 */
	public void setBooster_type_caption(String booster_type_caption) {
		this.booster_type_caption = booster_type_caption;
	}
	/**
	 * 获取皮质座椅caption
	 * @return leather_seats_caption
	 */
	public String getLeather_seats_caption() {
		return leather_seats_caption;
	}
	/**
	 * 设置皮质座椅caption
	 * @param leather_seats_caption
	 */
	public void setLeather_seats_caption(String leather_seats_caption) {
		this.leather_seats_caption = leather_seats_caption;
	}
	/**
	 * 获取电动玻璃caption
	 * @return electrically_window_caption
	 */
	public String getElectrically_window_caption() {
		return electrically_window_caption;
	}
	/**
	 * 设置电动玻璃caption
	 * @param electrically_window_caption
	 */
	public void setElectrically_window_caption(String electrically_window_caption) {
		this.electrically_window_caption = electrically_window_caption;
	}
	/**
	 * 获取燃料类型caption
	 * @return fuel_type_caption
	 */
	public String getFuel_type_caption() {
		return fuel_type_caption;
	}
	/**
	 * 设置燃料类型caption
	 * @param fuel_type_caption
	 */
	public void setFuel_type_caption(String fuel_type_caption) {
		this.fuel_type_caption = fuel_type_caption;
	}
	/**
	 * 获取电动座椅caption
	 * @return electrically_seat_caption
	 */
	public String getElectrically_seat_caption() {
		return electrically_seat_caption;
	}
	/**
	 * 设置电动座椅caption
	 * @param electrically_seat_caption
	 */
	public void setElectrically_seat_caption(String electrically_seat_caption) {
		this.electrically_seat_caption = electrically_seat_caption;
	}
	/**
	 * 获取随车工具caption
	 * @return tool_caption
	 */
	public String getTool_caption() {
		return tool_caption;
	}
	/**
	 * 设置随车工具caption
	 * @param tool_caption
	 */
	public void setTool_caption(String tool_caption) {
		this.tool_caption = tool_caption;
	}
	/**
	 * 获取dvdcaption
	 * @return dvd_caption
	 */
	public String getDvd_caption() {
		return dvd_caption;
	}
	/**
	 * 设置dvdcaption
	 * @param dvd_caption
	 */
	public void setDvd_caption(String dvd_caption) {
		this.dvd_caption = dvd_caption;
	}
	/**
	 * 获取备胎caption
	 * @return spare_tire_caption
	 */
	public String getSpare_tire_caption() {
		return spare_tire_caption;
	}
	/**
	 * 设置备胎caption
	 * @param spare_tire_caption
	 */
	public void setSpare_tire_caption(String spare_tire_caption) {
		this.spare_tire_caption = spare_tire_caption;
	}
	/**
	 * 获取气囊
	 * @return airbag
	 */
	public String getAirbag() {
		return airbag;
	}
	/**
	 * 设置气囊
	 * @param airbag
	 */
	public void setAirbag(String airbag) {
		// airbag, displacement, front_tire_size, rear_tire_size and make_date have no caption
		// counterpart. Their single field serves both as the value and as the display text.
		this.airbag = airbag;
	}
	/**
	 * 获取排量
	 * @return displacement
	 */
	public String getDisplacement() {
		return displacement;
	}
	/**
	 * 设置排量
	 * @param displacement
	 */
	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
	/**
	 * 获取空调
	 * @return air
	 */
	public String getAir() {
		return air;
	}
	/**
	 * 设置空调
	 * @param air
	 */
	public void setAir(String air) {
		this.air = air;
	}
	/**
	 * 获取泊车辅助
	 * @return park_help
	 */
	public String getPark_help() {
		return park_help;
	}
	/**
	 * 设置泊车辅助
	 * @param park_help
	 */
	public void setPark_help(String park_help) {
		this.park_help = park_help;
	}
	/**
	 * 获取轮毂材料
	 * @return hub_material
	 */
	public String getHub_material() {
		return hub_material;
	}
	/**
	 * 设置轮毂材料
	 * @param hub_material
	 */
	public void setHub_material(String hub_material) {
		this.hub_material = hub_material;
	}
	/**
	 * 获取驱动形式
	 * @return drive_type
	 */
	public String getDrive_type() {
		return drive_type;
	}
	/**
	 * 设置驱动形式
	 * @param drive_type
	 */
	public void setDrive_type(String drive_type) {
		this.drive_type = drive_type;
	}
	/**
	 * 获取gps导航
	 * @return gps_navigator
	 */
	public String getGps_navigator() {
		return gps_navigator;
	}
	/**
	 * 设置gps导航
	 * @param gps_navigator
	 */
	public void setGps_navigator(String gps_navigator) {
		this.gps_navigator = gps_navigator;
	}
	/**
	 * 获取电动后视镜
	 * @return back_mirror_electrically
	 */
	public String getBack_mirror_electrically() {
		return back_mirror_electrically;
	}
	/**
	 *设置电动后视镜 
	 * @param back_mirror_electrically
	 */
	public void setBack_mirror_electrically(String back_mirror_electrically) {
		this.back_mirror_electrically = back_mirror_electrically;
	}
	/**
	 * 获取前轮胎尺寸
	 * @return front_tire_size
	 */
	public String getFront_tire_size() {
		return front_tire_size;
	}
	/**
	 * 设置前轮胎尺寸
	 * @param front_tire_size
	 */
	public void setFront_tire_size(String front_tire_size) {
		this.front_tire_size = front_tire_size;
	}
	/**
	 * 获取生产日期
	 * @return make_date
	 */
	public String getMake_date() {
		// make_date is a plain String with no format check, so any text a caller supplies is kept
		// and returned unchanged.
		return make_date;
	}
	/**
	 * 设置生产日期
	 * @param make_date
	 */
	public void setMake_date(String make_date) {
		this.make_date = make_date;
	}
	/**
	 * 获取自适应大灯
	 * @return auto_adapt_drive
	 */
	public String getAuto_adapt_drive() {
		return auto_adapt_drive;
	}
	/**
	 * 设置自适应大灯
	 * @param auto_adapt_drive
	 */
	public void setAuto_adapt_drive(String auto_adapt_drive) {
		this.auto_adapt_drive = auto_adapt_drive;
	}
	/**
	 * 获取车窗
	 * @return window
	 */
	public String getWindow() {
		return window;
	}
	/**
	 * 设置车窗
	 * @param window
	 */
	public void setWindow(String window) {
		this.window = window;
	}
	/**
	 * 获取后轮胎尺寸
	 * @return rear_tire_size
	 */
	public String getRear_tire_size() {
		return rear_tire_size;
	}
	/**
	 * 设置后轮胎尺寸
	 * @param rear_tire_size
	 */
	public void setRear_tire_size(String rear_tire_size) {
		this.rear_tire_size = rear_tire_size;
	}
	/**
	 * 获取是否出口
	 * @return export_flag
	 */
	public String getExport_flag() {
		return export_flag;
	}
	/**
	 * 设置是否出口 
	 * @param export_flag
	 */
	public void setExport_flag(String export_flag) {
		this.export_flag = export_flag;
	}
	/**
	 * 获取助力类型 
	 * @return booster_type
	 */
	public String getBooster_type() {
		return booster_type;
	}
	/**
	 * 设置助力类型
	 * @param booster_type
	 */
	public void setBooster_type(String booster_type) {
		this.booster_type = booster_type;
	}
	/**
	 * 获取皮质座椅
	 * @return leather_seats
	 */
	public String getLeather_seats() {
		return leather_seats;
	}
	/**
	 * 设置皮质座椅
	 * @param leather_seats
	 */
	public void setLeather_seats(String leather_seats) {
		this.leather_seats = leather_seats;
	}
	/**
	 * 获取电动玻璃
	 * @return electrically_window
	 */
	public String getElectrically_window() {
		return electrically_window;
	}
	/**
	 * 设置电动玻璃
	 * @param electrically_window
	 */
	public void setElectrically_window(String electrically_window) {
		this.electrically_window = electrically_window;
	}
	/**
	 * 获取燃料类型
	 * @return fuel_type
	 */
	public String getFuel_type() {
		return fuel_type;
	}
	/**
	 * 设置燃料类型
	 * @param fuel_type
	 */
	public void setFuel_type(String fuel_type) {
		this.fuel_type = fuel_type;
	}
	/**
	 * 获取电动座椅
	 * @return electrically_seat
	 */
	public String getElectrically_seat() {
		return electrically_seat;
	}
	/**
	 * 设置电动座椅
	 * @param electrically_seat
	 */
	public void setElectrically_seat(String electrically_seat) {
		this.electrically_seat = electrically_seat;
	}
	/**
	 * 获取随车工具
	 * @return tool
	 */
	public String getTool() {
		return tool;
	}
	/**
	 * 设置随车工具
	 * @param tool
	 */
	public void setTool(String tool) {
		this.tool = tool;
	}
	/**
	 * 获取dvd
	 * @return dvd
	 */
	public String getDvd() {
		return dvd;
	}
	/**
	 * 设置dvd
	 * @param dvd
	 */
	public void setDvd(String dvd) {
		this.dvd = dvd;
	}
	/**
	 * 获取备胎
	 * @return spare_tire
	 */
	public String getSpare_tire() {
		return spare_tire;
	}
	/**
	 * 设置备胎
	 * @param spare_tire
	 */
	public void setSpare_tire(String spare_tire) {
		this.spare_tire = spare_tire;
	}
	/**
	 * 获取发动机型号说明
	 * @return engine_model_caption
	 */
	public String getEngine_model_caption() {
		// engine_model_caption and maker_id_caption have no matching id fields in this class. Only
		// the caption text is carried.
		return engine_model_caption;
	}
	/**
	 * 设置发动机型号说明
	 * @param engine_model_caption
	 */
	public void setEngine_model_caption(String engine_model_caption) {
		this.engine_model_caption = engine_model_caption;
	}
	/**
	 * 获取厂商说明
	 * @return maker_id_caption
	 */
	public String getMaker_id_caption() {
		return maker_id_caption;
	}
	/**
	 * 设置厂商说明
	 * @param maker_id_caption
	 */
	public void setMaker_id_caption(String maker_id_caption) {
		this.maker_id_caption = maker_id_caption;
	}
	/**
	 * 获取type_id
	 * @return type_id
	 */
	public String getType_id() {
		// type_id is a separate field from model_id, even though both carry the same comment. They
		// are stored and returned independently.
		return type_id;
	}
	/**
	 * 设置type_id
	 * @param type_id
	 */
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	/**
	 * 获取type_id_caption
	 * @return type_id_caption
	 */
	public String getType_id_caption() {
		return type_id_caption;
	}
	/**
	 * 设置type_id_caption
	 * @param type_id_caption
	 */
	public void setType_id_caption(String type_id_caption) {
		this.type_id_caption = type_id_caption;
	}
	/**
	 * 获取排放标准
	 * @return emission_standards
	 */
	public String getEmission_standards() {
		return emission_standards;
	}
	/**
	 * 设置排放标准
	 * @param emission_standards
	 */
	public void setEmission_standards(String emission_standards) {
		this.emission_standards = emission_standards;
	}
	/**
	 * 获取排放标准说明
	 * @return emission_standards_caption
	 */
	public String getEmission_standards_caption() {
		return emission_standards_caption;
	}
	/**
	 * 设置排放标准说明
	 * @param emission_standards_caption
	 */
	public void setEmission_standards_caption(String emission_standards_caption) {
		this.emission_standards_caption = emission_standards_caption;
	}
	/**
	 * Only caption fields and the caption-less values are printed. Ids, type_id, engine model,
	 * maker and emission standards are left out, so the output does not show the whole object.
	 */
	@Override
	public String toString() {
		// String concatenation prints a null field as "null" rather than throwing. A freshly built
		// ConfigItem therefore prints "null" for every entry.
		return "ConfigItem [brand_id_caption=" + brand_id_caption
				+ ", series_id_caption=" + series_id_caption
				+ ", model_id_caption=" + model_id_caption
				+ ", gearbox_type_caption=" + gearbox_type_caption
				+ ", abs_caption=" + abs_caption + ", reverse_view_caption="
				+ reverse_view_caption + ", airbag_caption=" + airbag
				+ ", displacement_caption=" + displacement + ", air_caption="
				+ air_caption + ", park_help_caption=" + park_help_caption
				+ ", hub_material_caption=" + hub_material_caption
				+ ", drive_type_caption=" + drive_type_caption
				+ ", gps_navigator_caption=" + gps_navigator_caption
				+ ", back_mirror_electrically_caption="
				+ back_mirror_electrically_caption
				+ ", front_tire_size_caption=" + front_tire_size
				+ ", make_date_caption=" + make_date
				+ ", auto_adapt_drive_caption=" + auto_adapt_drive_caption
				+ ", window_caption=" + window_caption
				+ ", rear_tire_size_caption=" + rear_tire_size
				+ ", export_flag_caption=" + export_flag_caption
				+ ", booster_type_caption=" + booster_type_caption
				+ ", leather_seats_caption=" + leather_seats_caption
				+ ", electrically_window_caption="
				+ electrically_window_caption + ", fuel_type_caption="
				+ fuel_type_caption + ", electrically_seat_caption="
				+ electrically_seat_caption + ", tool_caption=" + tool_caption
				+ ", dvd_caption=" + dvd_caption + ", spare_tire_caption="
				+ spare_tire_caption + "]";
	}

	
	
}
