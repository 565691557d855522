/*
 * Exposes one row's options; nothing here assigns arraydata, so a fresh instance returns null.
 */
package cn.melrivio.fyc.model;

import java.util.ArrayList;

/**
 * 车牌选择列表的一行：arraydata 为该行的各个选项，显示为一组单选按钮。
 */
public class ChePai {

	private ArrayList<String> arraydata;

	public ArrayList<String> getArraydata() {
		return arraydata;
	}
}
