package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CanvasModel
 * @Description: 画板模型
 * 
 */
public class CanvasModel implements Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 起始点X
	 */
	private float startX;
	/**
	 * 起始点Y
	 */
	private float startY;
	/**
	 * 多个划痕线X集合
	 */
	private List<Float> X;
	/**
	 * 多个划痕线Y集合
	 */
	private List<Float> Y;

	/**
	 * 获取起始点X
	 * 
	 * @return 起始点X
	 */
	public float getStartX() {
		return startX;
	}

	/**
	 * 设置起始点X
	 * 
	 * @param startX
	 *            起始点X
	 */
	public void setStartX(float startX) {
		this.startX = startX;
	}

	/**
	 * 获取起始点Y
	 * 
	 * @return 起始点Y
	 */
	public float getStartY() {
		return startY;
	}

	/**
	 * 设置起始点Y
	 * 
	 * @param startY
	 *            起始点Y
	 */
	public void setStartY(float startY) {
		this.startY = startY;
	}

	/**
	 * 获取多个划痕线X集合
	 * 
	 * @return 多个划痕线X集合
	 */
	public List<Float> getX() {
		// X and Y have no default and stay null until set. Entries at the same index are meant to
		// form one point, so both lists should keep the same length.
		return X;
	}

	/**
	 * 设置多个划痕线X集合
	 * 
	 * @param x
	 *            多个划痕线X集合
	 */
	public void setX(List<Float> x) {
		X = x;
	}

	/**
	 * 获取多个划痕线Y集合
	 * 
	 * @return 多个划痕线Y集合
	 */
	public List<Float> getY() {
		return Y;
	}

	/**
	 * 设置多个划痕线Y集合
	 * 
	 * @param y
	 *            多个划痕线Y集合
	 */
	public void setY(List<Float> y) {
		Y = y;
	}

	@Override
	public String toString() {
		// Prints the lists through their own toString, and prints "null" for a list that was never
		// set.
		return "CanvasModel [startX=" + startX + ", startY=" + startY + ", X="
				+ X + ", Y=" + Y + "]";
	}

}
