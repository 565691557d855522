/*
 * Gathers the data for printing or previewing one report: preview, QR code and print URLs, margin
 * and insurance fee text, buyer name and phone, three image paths, a remark, pay and check flags,
 * and back-car options with a price list. It is a plain Serializable bean in which nothing is
 * computed. Most Strings start as null, while the three paths start as empty strings and both
 * flags start false, so readers must tell null apart from empty.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class PrintsModel implements Serializable {
	/**
	 * Fixed version for serialization; getSerialVersionUID exposes the same constant.
	 */
	private static final long serialVersionUID = 1L;
	private String preUrl;
	private String qrcodeUrl;
	private String printUrl;
	private String margin;
	private String insureFee;
	
	/**
	 * Starts as null. The setter keeps the caller's list itself, so later changes to that list
	 * show through here.
	 */
	private List<Integer> backCarPri;
	private int checkType;
	private String titleType;
	private int backCar;
	private String buyerName;
	private String buyerPhone;
	/**
	 * Defaults to an empty string, unlike buyerName and remark, which default to null.
	 */
	private String vLicensePath = "";
	private String ownerPosPath = "";
	private String ownerBackPath = "";
	private String remark;
	private boolean isPay = false;
	private String payFee;
	private boolean isCheck = false;
	
	/** 预览报告网址 */
	public String getPreUrl() {
		return preUrl;
	}
	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
	public String getQrcodeUrl() {
		return qrcodeUrl;
	}
	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}
	public String getPrintUrl() {
		return printUrl;
	}
	public void setPrintUrl(String printUrl) {
		this.printUrl = printUrl;
	}
	public String getMargin() {
		return margin;
	}
	public void setMargin(String margin) {
		this.margin = margin;
	}
	public String getInsureFee() {
		return insureFee;
	}
	public void setInsureFee(String insureFee) {
		this.insureFee = insureFee;
	}
	
	public String getTitleType() {
		return titleType;
	}
	public void setTitleType(String titleType) {
		this.titleType = titleType;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	public String getBuyerPhone() {
		return buyerPhone;
	}
	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}
	/**
	 * The accessors keep the lower-case v of the field name after get and set.
	 */
	public String getvLicensePath() {
		return vLicensePath;
	}
	public void setvLicensePath(String vLicensePath) {
		this.vLicensePath = vLicensePath;
	}
	public String getOwnerPosPath() {
		return ownerPosPath;
	}
	public void setOwnerPosPath(String ownerPosPath) {
		this.ownerPosPath = ownerPosPath;
	}
	public String getOwnerBackPath() {
		return ownerBackPath;
	}
	public void setOwnerBackPath(String ownerBackPath) {
		this.ownerBackPath = ownerBackPath;
	}
	
	public String getPayFee() {
		return payFee;
	}
	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public boolean isPay() {
		return isPay;
	}
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public int getBackCar() {
		return backCar;
	}
	public void setBackCar(int backCar) {
		this.backCar = backCar;
	}
	public List<Integer> getBackCarPri() {
		return backCarPri;
	}
	public void setBackCarPri(List<Integer> backCarPri) {
		this.backCarPri = backCarPri;
	}
	public int getCheckType() {
		return checkType;
	}
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}
	/**
	 * Prints only the fields from titleType onward. The URLs, margin, insureFee, backCar,
	 * backCarPri and checkType are left out.
	 */
	@Override
	public String toString() {
		return "PrintsModel [titleType=" + titleType + ", buyerName=" + buyerName + ", buyerPhone=" + buyerPhone
				+ ", vLicensePath=" + vLicensePath + ", ownerPosPath=" + ownerPosPath + ", ownerBackPath="
				+ ownerBackPath + ", remark=" + remark + ", isPay=" + isPay + ", payFee=" + payFee + ", isCheck="
				+ isCheck + "]";
	}

	/**
	 * Static, so it returns the constant without needing an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
