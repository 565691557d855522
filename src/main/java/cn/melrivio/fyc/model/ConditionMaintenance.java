package cn.melrivio.fyc.model;

/**
 * @ClassName: ConditionMaintenance
 * @Description: 有无维修模型
 * 
 */
public class ConditionMaintenance implements BaseType {

	/**
	 * 按钮主部位键
	 */
	private String btnKey = "";
	/**
	 * 有无维修
	 */
	private boolean ifThere = false;

	/**
	 * 获取有无维修 true:有维修,false:没维修
	 * 
	 * @return 有无维修
	 */
	public boolean isIfThere() {
		return ifThere;
	}

	/**
	 * 设置有无维修 true:有维修,false:没维修
	 * 
	 * @param ifThere
	 *            有无维修
	 */
	public void setIfThere(boolean ifThere) {
		this.ifThere = ifThere;
	}

	/**
	 * 获取按钮主部位键
	 * 
	 * @return 按钮主部位键
	 */
	public String getBtnKey() {
		return btnKey;
	}

	/**
	 * 设置按钮主部位键
	 * 
	 * @param btnKey
	 *            按钮主部位键
	 */
	public void setBtnKey(String btnKey) {
		this.btnKey = btnKey;
	}

	/**
	 * 构造方法
	 * 
	 * @param btnKey
	 *            按钮主部位键
	 */
	public ConditionMaintenance(String btnKey) {

		// ifThere always starts as false, meaning no maintenance. Only setIfThere changes it.
		this.btnKey = btnKey;
	}

	@Override
	public String toString() {
		return "Maintenance [ btnKey=" + btnKey
				+ ", ifThere=" + ifThere + "]";
	}

}
