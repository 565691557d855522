/*
 * Holds one order as a plain mutable bean: identifiers, customer and car text, status flags, a map
 * of extra info, and texts for preview, notice and sharing. Callers fill it either through the
 * twelve-argument constructor or through the no-argument one plus setters. Nothing is validated or
 * derived, so every getter returns exactly what was last stored. Most String fields start as empty
 * strings, but remainingTime, orderSystemType and orderInfo start as null, so readers must check
 * those before use.
 */
package cn.melrivio.fyc.model;

import java.util.HashMap;

@SuppressWarnings({ "serial", "unused" })
public class OrderModel {
	private int orderId;
	private String orderNumber = "";
	private String detectionType = "";
	private String checkType = "";
	private String checkTypeName = "";
	private boolean isLocal;
	// Unlike most String fields it has no initializer, so it is null after the no-argument
	// constructor until a value is set.
	private String remainingTime;
	private String carPlate = "";
	private String orderFrom = "";
	private long orderCarId = 0L;
	private int checkStatus;
	
	private String orderNameInfo = "";
	private String orderPhoneInfo = "";
	private String carInfo = "";
	private String orderAdress = "";
	private String createTime = "";
	private boolean isFinish;
	private boolean notcheck = false;
	private boolean noSale = false;
	
	// Stays null until setOrderInfo is called, because neither constructor creates a map. The
	// setter keeps the caller's map itself, so later changes to that map show through this object.
	private HashMap<String, BaseInfo> orderInfo = null;
	// Has no initializer, so it is null by default while the fields after it start as empty
	// strings.
	private String orderSystemType;
	private String orderSystemCap = "";
	private String orderPreview = "";
	private String orderNotice = "";
	private String shareTitle = "";
	private String shareDes = "";
	private String shareImg = "";
	
	public int getCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}
	public String getCheckTypeName() {
		return checkTypeName;
	}
	public void setCheckTypeName(String checkTypeName) {
		this.checkTypeName = checkTypeName;
	}
	public long getOrderCarId() {
		return orderCarId;
	}
	public void setOrderCarId(long orderCarId) {
		this.orderCarId = orderCarId;
	}
	public boolean isNoSale() {
		return noSale;
	}
	public void setNoSale(boolean noSale) {
		this.noSale = noSale;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getOrderFrom() {
		return orderFrom;
	}
	public void setOrderFrom(String orderFrom) {
		this.orderFrom = orderFrom;
	}
	public String getOrderNameInfo() {
		return orderNameInfo;
	}
	public void setOrderNameInfo(String orderNameInfo) {
		this.orderNameInfo = orderNameInfo;
	}
	public String getOrderPhoneInfo() {
		return orderPhoneInfo;
	}
	public void setOrderPhoneInfo(String orderPhoneInfo) {
		this.orderPhoneInfo = orderPhoneInfo;
	}
	public boolean isNotcheck() {
		return notcheck;
	}
	public void setNotcheck(boolean notcheck) {
		this.notcheck = notcheck;
	}

	public HashMap<String, BaseInfo> getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(HashMap<String, BaseInfo> orderInfo) {
		this.orderInfo = orderInfo;
	}
	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public String getCarPlate() {
		return carPlate;
	}
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}
	// This getter and setter pair reads and writes the orderNumber field. Bean-style tools name
	// the property after the accessor spelling, not after the field.
	public String getOrderNember() {
		return orderNumber;
	}
	public void setOrderNember(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getDetectionType() {
		return detectionType;
	}
	public void setDetectionType(String detectionType) {
		this.detectionType = detectionType;
	}
	public String getCarInfo() {
		return carInfo;
	}
	public void setCarInfo(String carInfo) {
		this.carInfo = carInfo;
	}
	public String getOrderAdress() {
		return orderAdress;
	}
	public void setOrderAdress(String orderAdress) {
		this.orderAdress = orderAdress;
	}

	public boolean isFinish() {
		return isFinish;
	}
	// The setter is setIsFinish while the getter is isFinish, so bean introspection treats them as
	// different properties. The same holds for setIsLocal and isLocal.
	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public boolean isLocal() {
		return isLocal;
	}
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}
	
	public String getOrderSystemType() {
		return orderSystemType;
	}
	public void setOrderSystemType(String orderSystemType) {
		this.orderSystemType = orderSystemType;
	}
	public String getOrderSystemCap() {
		return orderSystemCap;
	}
	public void setOrderSystemCap(String orderSystemCap) {
		this.orderSystemCap = orderSystemCap;
	}

	public String getOrderPreview() {
		return orderPreview;
	}
	public void setOrderPreview(String orderPreview) {
		this.orderPreview = orderPreview;
	}
	public String getOrderNotice() {
		return orderNotice;
	}
	public void setOrderNotice(String orderNotice) {
		this.orderNotice = orderNotice;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareDes() {
		return shareDes;
	}
	public void setShareDes(String shareDes) {
		this.shareDes = shareDes;
	}
	public String getShareImg() {
		return shareImg;
	}
	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}
	// Covers only the customer, car and timing fields, and prints orderNameInfo under the label
	// customerInfo. It leaves out ids, phone, check fields, the info map and the share texts.
	@Override
	public String toString() {
		return "OrderInfo [orderNumber=" + orderNumber + ", detectionType="
				+ detectionType + ", customerInfo=" + orderNameInfo
				+ ", carInfo=" + carInfo + ", orderAdress=" + orderAdress
				+ ", isFinish=" + isFinish + ", isLocal=" + isLocal
				+ ", createTime=" + createTime + ", remainingTime="
				+ remainingTime + ", carPlate=" + carPlate +"]";
	}

	// Sets twelve fields from the arguments. orderId, orderCarId, checkType, orderFrom and the
	// system and share fields keep their initial values, and orderInfo stays null. Arguments are
	// stored as given, so a null String replaces the empty-string default.
	public OrderModel(String orderNumber, String detectionType,
			String orderNameInfo, String orderPhoneInfo, String carInfo,
			String orderAdress, boolean isFinish, boolean isLocal,
			String createTime, String remainingTime, String carPlate,int checkStatus) {
		this.orderNumber = orderNumber;
		this.detectionType = detectionType;
		this.orderNameInfo = orderNameInfo;
		this.orderPhoneInfo = orderPhoneInfo;
		this.carInfo = carInfo;
		this.orderAdress = orderAdress;
		this.isFinish = isFinish;
		this.isLocal = isLocal;
		this.createTime = createTime;
		this.remainingTime = remainingTime;
		this.carPlate = carPlate;
		this.checkStatus = checkStatus;
	}

	// Leaves every field at its initializer, so the object can be filled through setters.
	public OrderModel() {

	}

}
