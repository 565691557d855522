/*
 * Plain holder of a brand's id, display name and spelling. Constructors and setters store what
 * they are given without checks, so a no-argument instance keeps id 0 and null strings until its
 * setters run.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 车辆品牌，来自扩展数据库的 car_brand 表（id, name, full_spell）。
 * 以列表放入 Bundle 传给选择界面，需可序列化。
 */
@SuppressWarnings("serial")
public class CarBrand implements Serializable {

	private int id;
	private String name;
	private String spell;

	public CarBrand() {
	}

	public CarBrand(int id, String name, String spell) {
		this.id = id;
		this.name = name;
		this.spell = spell;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}
}
