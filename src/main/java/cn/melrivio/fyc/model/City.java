/*
 * City record whose id, name, province id and spelling come from the four-argument constructor.
 * cityLicense is set separately through setCityLicense. All fields travel with the object when a
 * list of cities is serialized into a Bundle.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 城市，来自扩展数据库的 city 表（id, full_name, province_id, full_spell, city_license）。
 * 以列表放入 Bundle 传给选择界面，需可序列化。
 */
@SuppressWarnings("serial")
public class City implements Serializable {

	private int id;
	private String name;
	private int provinceId;
	private String spell;
	private String cityLicense;

	public City() {
	}

	public City(int id, String name, int provinceId, String spell) {
		this.id = id;
		this.name = name;
		this.provinceId = provinceId;
		this.spell = spell;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSpell() {
		return spell;
	}

	public void setCityLicense(String cityLicense) {
		this.cityLicense = cityLicense;
	}
}
