package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CarInfoConfig
 * @Description: 车辆信息配置模型
 * 
 */
public class CarInfoConfig implements BaseType, Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each list holds one group of configuration strings. None of them has a default, so a getter
	 * returns null until its setter has been called.
	 */
	private List<String> basicvalue;
	private List<String> transvalue;
	private List<String> chassisvalue;
	private List<String> wheelvalue;
	private List<String> bodyvalue;
	private List<String> safetyvalue;
	private List<String> manipulationvalue;
	private List<String> internalvalue;
	private List<String> seatvalue;
	private List<String> externalvalue;
	private List<String> multimediavalue;
	private List<String> lightvalue;
	private List<String> glassvalue;
	private List<String> airvalue;
	private List<String> techvalue;

	/**
	 * 品牌项
	 */
	private String brand_caption;

	/**
	 * 获取基本信息
	 * 
	 * @return 基本信息
	 */
	public List<String> getBasicvalue() {
		return basicvalue;
	}

	/**
	 * 设置基本信息
	 * 
	 * @param bval
	 *            基本信息
	 */
	public void setBasicvalue(List<String> bval) {
		// Stores the caller's list itself, not a copy; this goes for every setter in this class.
		this.basicvalue = bval;
	}

	/**
	 * 获取传动系统信息
	 * 
	 * @return 传动系统信息
	 */
	public List<String> getTransvalue() {
		return transvalue;
	}

	/**
	 * 设置传动系统信息
	 * 
	 * @param tval
	 *            传动系统信息
	 */
	public void setTransvalue(List<String> tval) {
		this.transvalue = tval;
	}

	/**
	 * 获取底盘信息
	 * 
	 * @return 底盘信息
	 */
	public List<String> getChassisvalue() {
		return chassisvalue;
	}

	/**
	 * 设置底盘信息
	 * 
	 * @param chasval
	 *            底盘信息
	 */
	public void setChassisvalue(List<String> chasval) {
		this.chassisvalue = chasval;
	}

	/**
	 * 获取车轮信息
	 * 
	 * @return 车轮信息
	 */
	public List<String> getWheelvalue() {
		return wheelvalue;
	}

	/**
	 * 设置车轮信息
	 * 
	 * @param wval
	 *            车轮信息
	 */
	public void setWheelvalue(List<String> wval) {
		this.wheelvalue = wval;
	}

	/**
	 * 获取车身信息
	 * 
	 * @return 车身信息
	 */
	public List<String> getBodyvalue() {
		return bodyvalue;
	}

	/**
	 * 设置车身信息
	 * 
	 * @param bdval
	 *            车身信息
	 */
	public void setBodyvalue(List<String> bdval) {
		this.bodyvalue = bdval;
	}

	/**
	 * 获取安全信息
	 * 
	 * @return 安全信息
	 */
	public List<String> getSafetyvalue() {
		return safetyvalue;
	}

	/**
	 * 设置安全信息
	 * 
	 * @param sval
	 *            安全信息
	 */
	public void setSafetyvalue(List<String> sval) {
		this.safetyvalue = sval;
	}

	/**
	 * 获取操控配置
	 * 
	 * @return 操控配置
	 */
	public List<String> getManipulationvalue() {
		return manipulationvalue;
	}

	/**
	 * 设置操控配置
	 * 
	 * @param manval
	 *            操控配置
	 */
	public void setManipulationvalue(List<String> manval) {
		this.manipulationvalue = manval;
	}

	/**
	 * 获取内部配置
	 * 
	 * @return 内部配置
	 */
	public List<String> getInternalvalue() {
		return internalvalue;
	}

	/**
	 * 设置内部配置
	 * 
	 * @param inval
	 *            内部配置
	 */
	public void setInternalvalue(List<String> inval) {
		this.internalvalue = inval;
	}

	/**
	 * 获取座椅配置
	 * 
	 * @return 座椅配置
	 */
	public List<String> getSeatvalue() {
		return seatvalue;
	}

	/**
	 * 设置座椅配置
	 * 
	 * @param seaval
	 *            座椅配置
	 */
	public void setSeatvalue(List<String> seaval) {
		this.seatvalue = seaval;
	}

	/**
	 * 获取外部配置
	 * 
	 * @return 外部配置
	 */
	public List<String> getExternalvalue() {
		return externalvalue;
	}

	/**
	 * 设置外部配置
	 * 
	 * @param exval
	 *            外部配置
	 */
	public void setExternalvalue(List<String> exval) {
		this.externalvalue = exval;
	}

	/**
	 * 获取多媒体配置
	 * 
	 * @return 多媒体配置
	 */
	public List<String> getMultimediavalue() {
		return multimediavalue;
	}

	/**
	 * 设置多媒体配置
	 * 
	 * @param multval
	 *            多媒体配置
	 */
	public void setMultimediavalue(List<String> multval) {
		this.multimediavalue = multval;
	}

	/**
	 * 获取灯光配置
	 * 
	 * @return 灯光配置
	 */
	public List<String> getLightvalue() {
		return lightvalue;
	}

	/**
	 * 设置灯光配置
	 * 
	 * @param lval
	 *            灯光配置
	 */
	public void setLightvalue(List<String> lval) {
		this.lightvalue = lval;
	}

	/**
	 * 获取玻璃配置
	 * 
	 * @return 玻璃配置
	 */
	public List<String> getGlassvalue() {
		return glassvalue;
	}

	/**
	 * 设置玻璃配置
	 * 
	 * @param gval
	 *            玻璃配置
	 */
	public void setGlassvalue(List<String> gval) {
		this.glassvalue = gval;
	}

	/**
	 * 获取空调配置
	 * 
	 * @return 空调配置
	 */
	public List<String> getAirvalue() {
		return airvalue;
	}

	/**
	 * 设置空调配置
	 * 
	 * @param aval
	 *            空调配置
	 */
	public void setAirvalue(List<String> aval) {
		this.airvalue = aval;
	}

	/**
	 * 获取技术规格
	 * 
	 * @return 技术规格
	 */
	public List<String> getTechvalue() {
		return techvalue;
	}

	/**
	 * 设置技术规格
	 * 
	 * @param techval
	 *            技术规格
	 */
	public void setTechvalue(List<String> techval) {
		this.techvalue = techval;
	}

	/**
	 * 获取品牌项
	 * 
	 * @return 品牌项
	 */
	public String getBrand_caption() {
		// The name uses an underscore, unlike the other fields. If these beans are filled from
		// data by name, the field and accessors must keep this exact name.
		return brand_caption;
	}

	/**
	 * 设置品牌项
	 * 
	 * @param brand_caption
	 *            品牌项
	 */
	public void setBrand_caption(String brand_caption) {
		this.brand_caption = brand_caption;
	}

}
