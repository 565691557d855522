/*
 * Mutable holder of a maintenance-record lookup: three strings with unchecked getters and setters.
 * Callers must tell a null record from an empty one themselves.
 */
package cn.melrivio.fyc.model;

/**
 * 4S 店保养记录查询的结果：foursRecord 为记录内容，vin 为车架号，msg 为提示信息。
 */
public class QueryFourShopModel {

	private String foursRecord;
	private String vin;
	private String msg;

	public String getFoursRecord() {
		return foursRecord;
	}

	public void setFoursRecord(String foursRecord) {
		this.foursRecord = foursRecord;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
