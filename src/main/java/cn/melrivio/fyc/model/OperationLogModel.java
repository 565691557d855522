package cn.melrivio.fyc.model;

/**
 * 订单的一条操作日志：reason 为操作说明（可含 HTML），time 为格式化后的时间，operatorName 为操作人，
 * orderId 为日志 id。getLogInfo 组成一段 HTML 供列表显示。
 */
public class OperationLogModel {

	private String reason;
	private String time;
	private String operatorName;
	private String orderId;

	public OperationLogModel(String reason, String time, String operatorName, String orderId) {
		this.reason = reason;
		this.time = time;
		this.operatorName = operatorName;
		this.orderId = orderId;
	}

	/**
	 * Builds e.g. "t&nbsp;&nbsp;op<br/>r" from time t, operator op and reason r. A null part
	 * appears as the text "null".
	 */
	public String getLogInfo() {
		return time + "&nbsp;&nbsp;" + operatorName + "<br/>" + reason;
	}
}
