/*
 * Upgrade descriptor made of four nullable strings with plain getters and setters, and no
 * validation of version or URL.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 版本升级信息：version 版本号，remark 说明，downloadUrl 下载地址，type 为 "1" 时是完整安装包，
 * 否则是差分包。放入 Intent 传给升级界面，需可序列化。
 */
@SuppressWarnings("serial")
public class UpgradeInfo implements Serializable {

	private String version;
	private String remark;
	private String downloadUrl;
	/**
	 * Kept as text, so the full-package test is a string comparison with "1"; null counts as not
	 * "1".
	 */
	private String type;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
