/*
 * Vehicle type record that can be changed only by building a new instance: all three fields are
 * set once in the constructor, and only getters are exposed.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * 车辆类型，来自扩展数据库的 car_type 表（id, name, spell）。
 * 以列表放入 Bundle 传给选择界面，需可序列化。
 */
@SuppressWarnings("serial")
public class CarType implements Serializable {

	private int id;
	private String name;
	private String spell;

	public CarType(int id, String name, String spell) {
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
}
