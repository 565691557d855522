package cn.melrivio.fyc.model;

/**
 * 发动机手动检测的一项：与覆盖件相同（title, key, intValue, imageList），另有 valueType
 * （1 输入，2 两选，3 三选带照片，4 四选）和输入时使用的 strValue。
 */
public class EngineManual extends Covertion {

	/**
	 * 0 matches none of the types 1–4 until setValueType is called.
	 */
	private int valueType = 0;
	/**
	 * Only read when valueType is 1.
	 */
	private String strValue = "";

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
