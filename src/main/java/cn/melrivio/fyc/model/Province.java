/*
 * Province record whose id, name and spelling come from the three-argument constructor. license is
 * set separately through setLicense. Every field travels with the object when a list is serialized
 * into a Bundle.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 省份，来自扩展数据库的 province 表（id, name, full_spell, license）。
 * 以列表放入 Bundle 传给选择界面，需可序列化。
 */
@SuppressWarnings("serial")
public class Province implements Serializable {

	private int id;
	private String name;
	private String spell;
	private String license;

	public Province() {
	}

	public Province(int id, String name, String spell) {
		this.id = id;
		this.name = name;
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

	public void setLicense(String license) {
		this.license = license;
	}
}
