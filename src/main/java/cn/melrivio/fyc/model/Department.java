package cn.melrivio.fyc.model;

/**
 * 门店（部门）或销售顾问：服务器返回 [{"id":"…","name":"…"}]，由 gson 解析，字段名即 JSON 的 key。
 */
public class Department {

	/**
	 * Kept as a string because the JSON gives it as one.
	 */
	private String id;
	private String name;

	public Department(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
