/*
 * Fills a price estimate in two stages on the same object. factory_price has only a getter, while
 * the three range fields have setters so a later result can be written in. Each of the four
 * strings is null until filled.
 */
package cn.melrivio.fyc.model;

/**
 * 车价评估：factory_price 为厂商指导价（gson 解析），low_price、high_price、price 由第二次请求的结果填入。
 * 字段名即 JSON 的 key。
 */
public class PriceModel {

	private String factory_price;
	private String low_price;
	private String high_price;
	private String price;

	public String getFactory_price() {
		return factory_price;
	}

	public String getLow_price() {
		return low_price;
	}

	public String getHigh_price() {
		return high_price;
	}

	public String getPrice() {
		return price;
	}

	public void setLow_price(String low_price) {
		this.low_price = low_price;
	}

	public void setHigh_price(String high_price) {
		this.high_price = high_price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
