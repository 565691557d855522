/*
 * Aggregates one vehicle inspection record. It holds identifiers, plate and VIN, owner details,
 * the city, dealer and clerk the car belongs to, the check type with its order details, and seven
 * DetectionItem sections that each carry their own submitted flag, status and result. Strings
 * start empty and numbers start at zero, while the sections and the tip array start null, so
 * callers must null-check them before use. Both this class and DetectionItem implement
 * Serializable, so a record and its sections can be serialized as one object graph.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 检测结果类
 * 
 *
 */
public class DetectionResult implements BaseType,Serializable{
	private static final long serialVersionUID = 1L;
	private String number = "";
	/**
	 * This is a record-level flag, kept apart from the submitted flag inside each DetectionItem
	 * section, and nothing here keeps the two in step.
	 */
	private boolean isSubmitted = false;
	/**
	 * Both timestamps default to 0 and are stored exactly as given; no setter stamps the current
	 * time.
	 */
	private long createTime = 0;
	private long updateTime = 0;
	private String carPlate = "";
	private String carVin = "";
	private String infoNumber = "";
	private String owners_name = "";//车主名称
	private String owners_carid = "";//车主身份证号
	private String owners_number = "";//车主手机号
	/**
	 * Kept separate from mCarFromCityId. The two are set through different setters and can hold
	 * different values.
	 */
	private String cityId = "";
	private String mCarFromCityId = "";//车辆所属城市ID
	private String mCarFromDeptId = "";//车辆所属服务商/店名ID
	private String mCarFromAdviserId = "";//车辆所属文员
	private String mCarFromDeptName = "";//车辆所属服务商/店名
	private String mWarranty = "";//是否质保
	//每组选择框是否需要提示
	private Boolean[] compeleteTip = null;

	//三种检测类型 1：预评估 2：证照检测 3：到店检测
	private String type = "";
	//到店检测的订单号
	private String orderNumber = "";
	//到店检测的地点
	private String basecheck = "";
	//到店检测车辆状况
	private String conditioncheck = "";
	/**
	 * Each section stays null until its setter is called, so getters such as getFireDetection can
	 * return null.
	 */
	private DetectionItem orderInfoDetection = null;
	private DetectionItem baseInfoDetection = null;
	private DetectionItem accidentDetection = null;
	private DetectionItem conditionDetection = null;
	private DetectionItem photoDetection = null;
	private DetectionItem dipDetection = null;
	private DetectionItem fireDetection = null;//火检

	public String getBasecheck() {
		return basecheck;
	}
	public void setBasecheck(String basecheck) {
		this.basecheck = basecheck;
	}
	public String getConditioncheck() {
		return conditioncheck;
	}
	public void setConditioncheck(String conditioncheck) {
		this.conditioncheck = conditioncheck;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	/**
	 * type is a String, so the codes 1, 2 and 3 described above are compared as text, and the
	 * empty default matches none of them.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * This getter keeps the m prefix of the field name, unlike the car-origin getters further
	 * down.
	 */
	public String getmWarranty() {
		return mWarranty;
	}
	public void setmWarranty(String mWarranty) {
		this.mWarranty = mWarranty;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public boolean isSubmitted() {
		return isSubmitted;
	}
	public void setSubmitted(boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getCarPlate() {
		return carPlate;
	}
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}
	public String getCarVin() {
		return carVin;
	}
	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}
	public String getInfoNumber() {
		return infoNumber;
	}
	public void setInfoNumber(String infoNumber) {
		this.infoNumber = infoNumber;
	}

	public DetectionItem getOrderInfoDetection() {
		return orderInfoDetection;
	}

	public void setOrderInfoDetection(DetectionItem orderInfoDetection) {
		this.orderInfoDetection = orderInfoDetection;
	}

	public DetectionItem getBaseInfoDetection() {
		return baseInfoDetection;
	}
	public void setBaseInfoDetection(DetectionItem baseInfoDetection) {
		this.baseInfoDetection = baseInfoDetection;
	}
	public DetectionItem getAccidentDetection() {
		return accidentDetection;
	}
	public void setAccidentDetection(DetectionItem accidentDetection) {
		this.accidentDetection = accidentDetection;
	}
	public DetectionItem getConditionDetection() {
		return conditionDetection;
	}
	public void setConditionDetection(DetectionItem conditionDetection) {
		this.conditionDetection = conditionDetection;
	}
	public DetectionItem getPhotoDetection() {
		return photoDetection;
	}
	public void setPhotoDetection(DetectionItem photoDetection) {
		this.photoDetection = photoDetection;
	}
	public DetectionItem getDipDetection() {
		return dipDetection;
	}
	public void setDipDetection(DetectionItem dipDetection) {
		this.dipDetection = dipDetection;
	}
	public DetectionItem getFireDetection() {
		return fireDetection;
	}
	public void setFireDetection(DetectionItem fireDetection) {
		this.fireDetection = fireDetection;
	}

	/**
	 * These accessors drop the m prefix, so getCarFromCityId reads mCarFromCityId, and bean-based
	 * mappers see the property as carFromCityId.
	 */
	public String getCarFromCityId() {
		return mCarFromCityId;
	}
	public void setCarFromCityId(String mCarFromCityId) {
		this.mCarFromCityId = mCarFromCityId;
	}
	public String getCarFromDeptId() {
		return mCarFromDeptId;
	}
	public void setCarFromDeptId(String mCarFromDeptId) {
		this.mCarFromDeptId = mCarFromDeptId;
	}
	public String getCarFromAdviserId() {
		return mCarFromAdviserId;
	}
	public void setCarFromAdviserId(String mCarFromAdviserId) {
		this.mCarFromAdviserId = mCarFromAdviserId;
	}
	public String getCarFromDeptName() {
		return mCarFromDeptName;
	}
	public void setCarFromDeptName(String mCarFromDeptName) {
		this.mCarFromDeptName = mCarFromDeptName;
	}
	public String getOwners_name() {
		return owners_name;
	}

	public void setOwners_name(String owners_name) {
		this.owners_name = owners_name;
	}

	public String getOwners_carid() {
		return owners_carid;
	}

	public void setOwners_carid(String owners_carid) {
		this.owners_carid = owners_carid;
	}

	public String getOwners_number() {
		return owners_number;
	}

	public void setOwners_number(String owners_number) {
		this.owners_number = owners_number;
	}

	/**
	 * Returns the array itself, so writes to its elements change this record. It is null until
	 * setCompeleteTip is called.
	 */
	public Boolean[] getCompeleteTip() {
		return compeleteTip;
	}

	/**
	 * Stores the caller's array without copying it.
	 */
	public void setCompeleteTip(Boolean[] compeleteTip) {
		this.compeleteTip = compeleteTip;
	}

	/**
	 * Returns the literal 1, matching serialVersionUID, so changing one without the other makes
	 * the two disagree.
	 */
	public static long getSerialversionuid() {
		return 1;
	}

	
}
