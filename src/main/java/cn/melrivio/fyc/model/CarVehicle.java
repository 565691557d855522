package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * @ClassName: CarVehicle
 * @Description: 车型
 * 
 */
public class CarVehicle implements Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "car_model";
	public static final String ID = "id";
	public static final String BRAND_ID = "brand_id";
	public static final String SERIES_ID = "series_id";
	public static final String MAKER_ID = "maker_id";
	public static final String NAME = "sale_name";
	public static final String MODEL_NAME = "model_name";
	public static final String MODEL_YEAR = "model_year";
	/**
	 * Marks a model the user typed in, which has no row in the table.
	 */
	public static final int INPUT_MYSELF = -1;

	public static final String SELECT_VEHICLE_BY_ID = " select * from "
			+ TABLE_NAME + " where " + ID + " =? ;";
	/**
	 * Binds two parameters, brand id and then series id, in that order. The "not like ''" test
	 * drops rows whose sale_name is empty, and newer model years come first.
	 */
	public static final String SELECT_VEHICLE = " select * from " + TABLE_NAME
			+ " where " + BRAND_ID + " =? and " + SERIES_ID + "=? and "
			+ NAME + " not like '' " + "order by " + MODEL_YEAR + " desc";

	/**
	 * 品牌ID
	 */
	private int brandId;
	/**
	 * 制造商ID
	 */
	private int makerId;
	/**
	 * 车系ID
	 */
	private int seriesId;
	/**
	 * 车型ID
	 */
	private int id;
	/**
	 * 车型名称
	 */
	private String name;
	/**
	 * 年款
	 */
	private String modelYear;

	public CarVehicle() {
	}

	/**
	 * 构造方法
	 * 
	 * @param id
	 *            车型ID
	 * @param brandId
	 *            品牌ID
	 * @param seriesId
	 *            车系ID
	 * @param makerId
	 *            制造商ID
	 * @param name
	 *            车型名称
	 * @param year
	 *            年款
	 */
	public CarVehicle(int id, int brandId, int seriesId, int makerId,
			String name, String year) {
		this.id = id;
		this.brandId = brandId;
		this.seriesId = seriesId;
		this.makerId = makerId;
		this.name = name;
		this.modelYear = year;
	}

	/**
	 * 获取品牌ID
	 * 
	 * @return 品牌ID
	 * 
	 */
	public int getBrandId() {
		return brandId;
	}

	/**
	 * 设置品牌ID
	 * 
	 * @param brandId
	 *            品牌ID
	 * 
	 */
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	/**
	 * 获取制造商ID
	 * 
	 * @return 制造商ID
	 */
	public int getMakerId() {
		return makerId;
	}

	/**
	 * 设置制造商ID
	 * 
	 * @param makerId
	 *            制造商ID
	 */
	public void setMakerId(int makerId) {
		this.makerId = makerId;
	}

	/**
	 * 获取车系ID
	 * 
	 * @return 车系ID
	 */
	public int getSeriesId() {
		return seriesId;
	}

	/**
	 * 设置车系ID
	 * 
	 * @param seriesId
	 *            车系ID
	 */
	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * 获取车型ID
	 * 
	 * @return 车型ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置车型ID
	 * 
	 * @param id
	 *            车型ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取车型名称
	 * 
	 * @return 车型名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置车型名称
	 * 
	 * @param name
	 *            车型名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取年款
	 * 
	 * @return 年款
	 */
	public String getModelYear() {
		return modelYear;
	}

	/**
	 * 设置年款
	 * 
	 * @param modelYear
	 *            年款
	 */
	public void setModelYear(String modelYear) {
		this.modelYear = modelYear;
	}

	@Override
	public String toString() {
		// All six fields are printed here, unlike in CarFamily.
		return "CarVehicle [brandId=" + brandId + ", makerId=" + makerId
				+ ", seriesId=" + seriesId + ", id=" + id + ", name=" + name
				+ ", modelYear=" + modelYear + "]";
	}

}
