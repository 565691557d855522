package cn.melrivio.fyc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: ArrMapValue
 * @Description: 车辆照片
 * 
 */
public class ArrMapValue implements BaseType, Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 照片列表
	 */
	private ArrayList<CarPhoto> dataList = new ArrayList<CarPhoto>();
	/**
	 * 激光结果
	 */
	private HashMap<String, Integer> laserResult = new HashMap<String, Integer>();

	/**
	 * 获取照片列表
	 * 
	 * @return 照片列表
	 */
	public ArrayList<CarPhoto> getDataList() {
		// Returns the live list, not a copy, so a caller's changes go straight into this object.
		return dataList;
	}

	/**
	 * 设置照片列表
	 * 
	 * @param dataList
	 *            照片列表
	 */
	public void setDataList(ArrayList<CarPhoto> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 获取激光结果
	 * 
	 * @return 激光结果
	 */
	public HashMap<String, Integer> getLaserResult() {
		// Keys map to integer results. The map is returned directly, so changes by the caller are
		// shared.
		return laserResult;
	}

	/**
	 * 设置激光结果
	 * 
	 * @param laserResult
	 *            激光结果
	 */
	public void setLaserResult(HashMap<String, Integer> laserResult) {
		// Replaces the map outright, and null is accepted, so readers must check for it.
		this.laserResult = laserResult;
	}

}
