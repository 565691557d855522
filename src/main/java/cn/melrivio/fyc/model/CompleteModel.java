package cn.melrivio.fyc.model;

/**
 * 一个检测模块的完成情况：count 为总项数，complete 为已完成项数，界面显示为 "complete/count"。
 * 以 gson 保存在草稿的 *_complete 列中，字段名即 JSON 的 key。
 */
public class CompleteModel {

	private int count;
	private int complete;

	/**
	 * complete is fixed here; only count can change afterwards.
	 */
	public CompleteModel(int count, int complete) {
		this.count = count;
		this.complete = complete;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getComplete() {
		return complete;
	}
}
