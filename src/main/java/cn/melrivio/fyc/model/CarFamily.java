package cn.melrivio.fyc.model;

import java.io.Serializable;

/**
 * @ClassName: CarFamily
 * @Description: 车辆车系
 * 
 */
public class CarFamily implements Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "car_series";

	/**
	 * Marks a series the user typed in rather than picked from the table, so it has no real row
	 * id.
	 */
	public static final int INPUT_MYSELF = -1;
	public static final String INPUT_MYSELF_SPELL = "input_self";
	public static final int TPYE_IMPORT = 1;

	public static final String ID = "id";
	public static final String BRAND_ID = "brand_id";
	public static final String MAKER_ID = "maker_id";
	public static final String NAME = "name";
	public static final String MAKER_NAME = "maker_name";
	public static final String SPELL = "full_spell";
	public static final String IMPORT_ID = "import_id";

	

	/**
	 * Binds one parameter, the brand id, and sorts by short_spell without regard to case. That
	 * column has no constant here.
	 */
	public static final String SEARCH_FAMILY_BY_BRANDE_ID = "select * from "
			+ TABLE_NAME + " where " + BRAND_ID + " =? order by lower("
			+ "short_spell);";
	/**
	 * Left join to car_maker, so series with no maker still appear with a null maker_name. The
	 * maker name is given the alias maker_name, matching MAKER_NAME, so the cursor can read it
	 * under that name.
	 */
	public static final String SEARCH_FAMILY = "select a.*,b."
			+ NAME + " as "+MAKER_NAME+" from " + TABLE_NAME + " a left join "
			+ "car_maker b on a." + MAKER_ID + " = b."
			+ ID + "  where a." + BRAND_ID + " =? order by lower(a."
			+ MAKER_ID + ");";
	/**
	 * Binds one parameter, the series id. Some of the SQL strings end with a semicolon and some do
	 * not; keep this in mind before joining them to other SQL.
	 */
	public static final String SEARCH_FAMILY_BY_ID = "select * from "
			+ TABLE_NAME + "  where " + ID + " =? ;";
	

	/**
	 * 品牌ID
	 */
	private int brandId;
	/**
	 * 制造商ID
	 */
	private int makerId;
	/**
	 * 车系ID
	 */
	private int id;
	/**
	 * 车系名称
	 */
	private String name;
	/**
	 * 制造商名称
	 */
	private String makerName;
	/**
	 * 车系名称拼音
	 */
	private String spell;

	public CarFamily() {
	}

	/**
	 * 构造方法
	 * 
	 * @param id
	 *            车系ID
	 * @param brandId
	 *            品牌ID
	 * @param makerId
	 *            制造商ID
	 * @param name
	 *            车系名称
	 * @param makerName
	 *            制造商名称
	 * @param spell
	 *            车系名称拼音
	 */
	public CarFamily(int id, int brandId, int makerId,
			String name, String makerName,String spell) {
		this.id = id;
		this.brandId = brandId;
		this.makerId = makerId;
		this.name = name;
		this.makerName = makerName;
		this.spell = spell;
	}

	/**
	 * 获取制造商名称
	 * 
	 * @return 制造商名称
	 * 
	 */
	public String getMakerName() {
		return makerName;
	}

	
	
	/**
	 * 设置制造商名称
	 * 
	 * @param makerName
	 *            制造商名称
	 * 
	 */
	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	
	
	/**
	 * 获取品牌ID
	 * 
	 * @return 品牌ID
	 */
	public int getBrandId() {
		return brandId;
	}

	/**
	 * 设置品牌ID
	 * 
	 * @param brandId
	 *            品牌ID
	 */
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	/**
	 * 获取制造商ID
	 * 
	 * @return 制造商ID
	 */
	public int getMakerId() {
		return makerId;
	}

	/**
	 * 设置制造商ID
	 * 
	 * @param makerId
	 *            制造商ID
	 */
	public void setMakerId(int makerId) {
		this.makerId = makerId;
	}

	/**
	 * 获取车系ID
	 * 
	 * @return 车系ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置车系ID
	 * 
	 * @param id
	 *            车系ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取车系名称
	 * 
	 * @return 车系名称
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置车系名称
	 * 
	 * @param name
	 *            车系名称
	 * 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取车系名称拼音
	 * 
	 * @return 车系名称拼音
	 * 
	 */
	public String getSpell() {
		return spell;
	}

	/**
	 * 设置车系名称拼音
	 * 
	 * @param spell
	 *            车系名称拼音
	 * 
	 */
	public void setSpell(String spell) {
		this.spell = spell;
	}

	@Override
	public String toString() {
		// makerName is left out of this output.
		return "CarFamily [brandId=" + brandId + ", makerId=" + makerId
				+ ", id=" + id +  ", name=" + name + ", spell="
				+ spell + "]";
	}

}
