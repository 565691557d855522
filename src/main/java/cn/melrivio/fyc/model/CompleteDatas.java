/*
 * Holds a module id with its CompleteModel and lets Android carry it between components as a
 * Parcel. writeToParcel flattens it to three ints: the id, then the model's count and complete
 * values. The Parcel constructor reads them back in that same order and builds a fresh
 * CompleteModel from them.
 */
package cn.melrivio.fyc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: CompleteDatas
 * @Description: 完整度统计模型
 * 
 */
public class CompleteDatas implements Parcelable {
	/**
	 * 模块ID
	 */
	private int id = 0;
	/**
	 * 完整度统计
	 */
	private CompleteModel model;

	/**
	 * 构造方法
	 * 
	 * @param id
	 *            模块ID
	 * @param model
	 *            完整度统计
	 */
	public CompleteDatas(int id, CompleteModel model) {
		this.id = id;
		this.model = model;
	}

	/**
	 * 获取完整度统计
	 * 
	 * @return 完整度统计
	 */
	public CompleteModel getModel() {
		return model;
	}

	/**
	 * 设置完整度统计
	 * 
	 * @param model
	 *            完整度统计
	 */
	public void setModel(CompleteModel model) {
		this.model = model;
	}

	/**
	 * 获取模块ID
	 * 
	 * @return 模块ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置模块ID
	 * 
	 * @param id
	 *            模块ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "CompleteDatas [id=" + id + ", CompleteModel=" + model + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// model must be non-null before parceling, since its getters are called here.
		dest.writeInt(model.getCount());
		dest.writeInt(model.getComplete());

	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild parceled instances.
	 */
	public static final Parcelable.Creator<CompleteDatas> CREATOR = new Parcelable.Creator<CompleteDatas>() {

		@Override
		public CompleteDatas createFromParcel(Parcel source) {
			return new CompleteDatas(source);
		}

		@Override
		public CompleteDatas[] newArray(int size) {
			return new CompleteDatas[size];
		}

	};

	public CompleteDatas(Parcel in) {
		id = in.readInt();
		// Java evaluates arguments left to right, so count is read before complete, matching the
		// write order.
		model = new CompleteModel(in.readInt(), in.readInt());
	}

}
