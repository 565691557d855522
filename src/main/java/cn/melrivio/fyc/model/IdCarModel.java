package cn.melrivio.fyc.model;

/**
 * 身份证照片识别的结果，由 gson 解析：name 姓名，num 身份证号，sex 性别（"男"/"女"）。
 */
public class IdCarModel {

	private String name;
	private String num;
	/**
	 * The text "男" or "女", not a code.
	 */
	private String sex;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getSex() {
		return sex;
	}
}
