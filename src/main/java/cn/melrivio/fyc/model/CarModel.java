package cn.melrivio.fyc.model;

import java.util.ArrayList;

/**
 * @ClassName: CarModel
 * @Description: 车型图片
 * 
 */
public class CarModel implements BaseType {

	/**
	 * 表头标志,0代表图片,1代表表头
	 */
	private int headerTag = 0;
	/**
	 * 表头名称
	 */
	private String headerName = "";
	/**
	 * 图片集合
	 */
	private ArrayList<CarPhoto> carPhotos = new ArrayList<CarPhoto>();

	/**
	 * 获取表头标志,0代表图片,1代表表头
	 * 
	 * @return 表头标志
	 */
	public int getHeaderTag() {
		// Only 0 (a photo row) and 1 (a header row) have a meaning. No other value is rejected
		// here.
		return headerTag;
	}

	/**
	 * 设置表头标志,0代表图片,1代表表头
	 * 
	 * @param headerTag
	 *            表头标志
	 */
	public void setHeaderTag(int headerTag) {
		this.headerTag = headerTag;
	}

	/**
	 * 获取表头名称
	 * 
	 * @return 表头名称
	 */
	public String getHeaderName() {
		return headerName;
	}

	/**
	 * 设置表头名称
	 * 
	 * @param headerName
	 *            表头名称
	 */
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	/**
	 * 获取图片集合
	 * 
	 * @return 图片集合
	 */
	public ArrayList<CarPhoto> getCarPhotos() {
		// Starts as an empty list, not null, but the setter can still replace it with null.
		return carPhotos;
	}

	/**
	 * 设置图片集合
	 * 
	 * @param carPhotos
	 *            图片集合
	 */
	public void setCarPhotos(ArrayList<CarPhoto> carPhotos) {
		this.carPhotos = carPhotos;
	}

}
