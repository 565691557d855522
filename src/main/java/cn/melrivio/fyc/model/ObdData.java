/*
 * Base reading type that EngineObd extends. value defaults to 0.0f and unit and result to null
 * until set, so a fresh instance cannot be told from a real zero reading by value alone.
 */
package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * OBD 的一个实时读数：value 为数值，unit 为单位，result 为正常/异常的文字。
 * 以 HashMap 放入广播的 Intent，需可序列化。
 */
@SuppressWarnings("serial")
public class ObdData implements Serializable {

	private float value;
	private String unit;
	private String result;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
