/*
 * Session and remembered-login record: identity fields (userId, realName, roleId, userPhone,
 * provinceId, cityId), the session passport, the stored password and two preference flags. Every
 * field has a getter and setter, and none is validated. The ints default to 0, the strings to null
 * and the flags to false until set.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 登录（或记住的）用户：userId 为账号，passport 为会话凭证，password 为 MD5 后的密码，
 * remPSW 记住密码，autoLgoin 自动登录。用户列表放入 Bundle 传递，需可序列化。
 */
@SuppressWarnings("serial")
public class User implements Serializable {

	private String userId;
	/**
	 * Null until a login sets it; this class never clears it on its own.
	 */
	private String passport;
	private String realName;
	private String password;
	private int roleId;
	private String userPhone;
	private int provinceId;
	private int cityId;
	private boolean remPSW;
	/**
	 * The spelling autoLgoin is shared by the field, getter and setter. Renaming the field changes
	 * the default Java serialized form, so older serialized copies would no longer restore it.
	 */
	private boolean autoLgoin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public boolean isRemPSW() {
		return remPSW;
	}

	public void setRemPSW(boolean remPSW) {
		this.remPSW = remPSW;
	}

	public boolean isAutoLgoin() {
		return autoLgoin;
	}

	public void setAutoLgoin(boolean autoLgoin) {
		this.autoLgoin = autoLgoin;
	}
}
