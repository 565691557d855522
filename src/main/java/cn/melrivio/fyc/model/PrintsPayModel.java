/*
 * Read-only tree for gson to fill from the report and payment response. The top level holds a
 * TypeBean, a PayInfo and the divide settings. TypeBean holds four Section values, and each
 * Section may carry an InsureInfo made of InsureItem strings plus one GuaranteeItem. No class here
 * has setters or constructors, so fields are filled only by reflective assignment such as gson's.
 * Any branch missing from the JSON stays null, so callers must check before going deeper.
 */
package cn.melrivio.fyc.model;

import java.util.List;

/**
 * 报告打印 / 保险支付信息，由 gson 解析，字段名即 JSON 的 key：
 * type 下有 payShow、ten、carBack、fince 四项，payInfo 为支付信息，isDivide、feeRate 为门店的分成设置。
 */
public class PrintsPayModel {

	private TypeBean type;
	private PayInfo payInfo;
	private int isDivide;
	/**
	 * Kept as a double, so a fractional rate such as 0.15 survives parsing; it is 0.0 when the key
	 * is absent.
	 */
	private double feeRate;

	public TypeBean getType() {
		return type;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public int getIsDivide() {
		return isDivide;
	}

	public double getFeeRate() {
		return feeRate;
	}

	public static class TypeBean {
		private Section payShow;
		private Section ten;
		private Section carBack;
		private Section fince;

		public Section getPayShow() {
			return payShow;
		}

		public Section getTen() {
			return ten;
		}

		public Section getCarBack() {
			return carBack;
		}

		public Section getFince() {
			return fince;
		}
	}

	/**
	 * 一种报告的费用（整数元：PrintsActivity 用 Integer.valueOf 读）、支付状态（1 为已支付）、页面地址和保险信息。
	 */
	public static class Section {
		/**
		 * These are ints, so gson fails on a fractional JSON value such as 12.5. A missing key
		 * leaves 0.
		 */
		private int payFee;
		private int insureFee;
		private int status;
		private String qrcodeUrl;
		private String preUrl;
		private String printUrl;
		private InsureInfo insureInfo;

		public int getPayFee() {
			return payFee;
		}

		public int getInsureFee() {
			return insureFee;
		}

		public int getStatus() {
			return status;
		}

		public String getQrcodeUrl() {
			return qrcodeUrl;
		}

		public String getPreUrl() {
			return preUrl;
		}

		public String getPrintUrl() {
			return printUrl;
		}

		public InsureInfo getInsureInfo() {
			return insureInfo;
		}
	}

	public static class InsureInfo {
		/**
		 * Field names match the JSON keys, underscores included; renaming one makes gson leave it
		 * null.
		 */
		private InsureItem insure_info;
		private InsureItem insure_user_name;
		private InsureItem insure_user_tel;
		private InsureItem insure_trade_fee;
		private InsureItem driving_license;
		private InsureItem card_front;
		private InsureItem card_back;
		private GuaranteeItem car_back_guarantee;

		public InsureItem getInsure_info() {
			return insure_info;
		}

		public InsureItem getInsure_user_name() {
			return insure_user_name;
		}

		public InsureItem getInsure_user_tel() {
			return insure_user_tel;
		}

		public InsureItem getInsure_trade_fee() {
			return insure_trade_fee;
		}

		public InsureItem getDriving_license() {
			return driving_license;
		}

		public InsureItem getCard_front() {
			return card_front;
		}

		public InsureItem getCard_back() {
			return card_back;
		}

		public GuaranteeItem getCar_back_guarantee() {
			return car_back_guarantee;
		}
	}

	public static class InsureItem {
		private String value;

		public String getValue() {
			return value;
		}
	}

	/**
	 * 回购保障：value 为当前选项，radio 为可选项。
	 */
	public static class GuaranteeItem {
		/**
		 * 0 when the key is absent, which cannot be told apart from a real option 0.
		 */
		private int value;
		private List<Integer> radio;

		public int getValue() {
			return value;
		}

		public List<Integer> getRadio() {
			return radio;
		}
	}

	public static class PayInfo {
		private String pay_url;
		/**
		 * A double, so the balance keeps decimals; it is 0.0 if the key is missing.
		 */
		private double available_balance;

		public String getPay_url() {
			return pay_url;
		}

		public double getAvailable_balance() {
			return available_balance;
		}
	}
}
