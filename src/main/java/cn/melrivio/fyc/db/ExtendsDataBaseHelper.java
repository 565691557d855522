/*
 * Reads car, province and city records from the bundled database and maps each row into a model
 * object. Every method follows one pattern: take the shared connection from the ExtendsDataBase
 * singleton, run one raw query with bound arguments, resolve column indexes once, walk the cursor
 * from first row to past the last, then close the cursor. List methods return an empty list when
 * nothing matches, while the by-id methods return a default-constructed object in that case. Null
 * is returned only when the connection or cursor is null, and the Context argument is read only by
 * getCarFamily.
 */
package cn.melrivio.fyc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarBrand;
import cn.melrivio.fyc.model.CarFamily;
import cn.melrivio.fyc.model.CarType;
import cn.melrivio.fyc.model.CarVehicle;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.model.Province;

import java.util.ArrayList;
import java.util.List;

/*
 * 从扩展数据库中查询车型、省份、城市数据
 */
public class ExtendsDataBaseHelper {

	public static List<CarType> getCarTypes(Context c) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		List<CarType> list = new ArrayList<CarType>();
		// Rows come back in ascending id order, so list position follows the id.
		Cursor cursor = db.rawQuery("select * from car_type order by id ;", null);
		if (cursor == null)
			return null;

		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("spell");

		// moveToFirst is false for an empty result, leaving the list empty rather than null.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				list.add(new CarType(id, name, spell));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static ArrayList<Province> getProvince(Context c) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		ArrayList<Province> list = new ArrayList<Province>();
		// Sorted by the full_spell column rather than by name.
		Cursor cursor = db.rawQuery("select * from province order by full_spell;", null);
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				list.add(new Province(id, name, spell));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static ArrayList<City> getCity(Context c, String province_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		ArrayList<City> list = new ArrayList<City>();
		// province_id is bound as a parameter; a value with no matching province gives an empty
		// list.
		Cursor cursor = db.rawQuery("select * from city where province_id = ? order by full_spell;",
				new String[] { province_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		// The City name comes from the full_name column, not a name column.
		int name_index = cursor.getColumnIndex("full_name");
		int province_id_index = cursor.getColumnIndex("province_id");
		int spell_index = cursor.getColumnIndex("full_spell");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				int provineceId = cursor.getInt(province_id_index);
				list.add(new City(id, name, provineceId, spell));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static Province getProvinceById(Context c, String province_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		// Returned unchanged when no row matches, so callers get an empty Province instead of
		// null.
		Province p = new Province();
		Cursor cursor = db.rawQuery("select * from province where id=?;", new String[] { province_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");
		int license_index = cursor.getColumnIndex("license");

		if (cursor.moveToFirst()) {
			// The loop rebuilds p on every row, so if several rows shared an id the last one would
			// win; the license is set only on the row-built object.
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				String license = cursor.getString(license_index);
				p = new Province(id, name, spell);
				p.setLicense(license);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return p;
	}

	public static City getCityById(Context c, String city_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		// Returned unchanged when no row matches, so callers get an empty City instead of null.
		City city = new City();
		Cursor cursor = db.rawQuery("select * from city where id = ?;", new String[] { city_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("full_name");
		int province_id_index = cursor.getColumnIndex("province_id");
		int spell_index = cursor.getColumnIndex("full_spell");
		// Cities carry their own license column, named city_license, unlike the license column
		// read for provinces.
		int license_index = cursor.getColumnIndex("city_license");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				String license = cursor.getString(license_index);
				int provineceId = cursor.getInt(province_id_index);
				city = new City(id, name, provineceId, spell);
				city.setCityLicense(license);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return city;
	}

	public static ArrayList<CarBrand> getAllCarBrand(Context c) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		ArrayList<CarBrand> list = new ArrayList<CarBrand>();
		// lower() makes the sort ignore letter case in full_spell.
		Cursor cursor = db.rawQuery("select * from car_brand ORDER BY lower(full_spell);", null);
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				list.add(new CarBrand(id, name, spell));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static CarBrand getCarBrandById(Context c, String brand_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		// Filled through setters row by row, so an unmatched id returns this default object and
		// several matches leave the last row's values.
		CarBrand b = new CarBrand();
		Cursor cursor = db.rawQuery("select * from car_brand where  id=? order by lower(full_spell);",
				new String[] { brand_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				b.setId(cursor.getInt(id_index));
				b.setName(cursor.getString(name_index));
				b.setSpell(cursor.getString(spell_index));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return b;
	}

	public static ArrayList<CarFamily> getCarFamily(Context c, int brand_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		ArrayList<CarFamily> list = new ArrayList<CarFamily>();
		// The int id is turned into a string for binding; ordering uses short_spell although only
		// full_spell is read into the objects.
		Cursor cursor = db.rawQuery("select * from car_series where brand_id =? order by lower(short_spell);",
				new String[] { "" + brand_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int brand_id_index = cursor.getColumnIndex("brand_id");
		int maker_id_index = cursor.getColumnIndex("maker_id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");
		int import_id_index = cursor.getColumnIndex("import_id");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				int brandId = cursor.getInt(brand_id_index);
				int makerId = cursor.getInt(maker_id_index);
				// import_id is read for the suffix below and is not passed to the CarFamily
				// constructor.
				int importId = cursor.getInt(import_id_index);
				String name = cursor.getString(name_index);
				String spell = cursor.getString(spell_index);
				CarFamily cf = new CarFamily(id, brandId, makerId, name, "", spell);
				// Only the value 1 marks a family as imported; for a name "X" the result is "X"
				// followed by the localized car_family_import string, and any other value leaves
				// the name as stored.
				if (importId == 1) {
					cf.setName(cf.getName() + c.getString(R.string.car_family_import));
				}
				list.add(cf);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public static CarFamily getCarFamilyById(Context c, String seriesId) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		// Returned unchanged when no row matches; unlike getCarFamily, no import suffix is added
		// here.
		CarFamily fm = new CarFamily();
		Cursor cursor = db.rawQuery("select * from car_series  where id =? ;", new String[] { seriesId });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int brand_id_index = cursor.getColumnIndex("brand_id");
		int maker_id_index = cursor.getColumnIndex("maker_id");
		int name_index = cursor.getColumnIndex("name");
		int spell_index = cursor.getColumnIndex("full_spell");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				fm.setId(cursor.getInt(id_index));
				fm.setBrandId(cursor.getInt(brand_id_index));
				fm.setMakerId(cursor.getInt(maker_id_index));
				fm.setName(cursor.getString(name_index));
				fm.setSpell(cursor.getString(spell_index));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return fm;
	}

	public static ArrayList<CarVehicle> getCarVehicle(Context c, int brand_id, int series_id) {
		SQLiteDatabase db = ExtendsDataBase.getInstance().getExtendsDB();
		if (db == null)
			return null;
		ArrayList<CarVehicle> list = new ArrayList<CarVehicle>();
		// The not like '' filter drops rows whose sale_name is empty, and a NULL sale_name is
		// dropped too because the comparison is not true; newest model years come first.
		Cursor cursor = db
				.rawQuery(
						" select * from car_model where brand_id =? and series_id=? and sale_name not like '' order by model_year desc",
						new String[] { "" + brand_id, "" + series_id });
		if (cursor == null)
			return null;
		int id_index = cursor.getColumnIndex("id");
		int brand_id_index = cursor.getColumnIndex("brand_id");
		int series_id_index = cursor.getColumnIndex("series_id");
		int maker_id_index = cursor.getColumnIndex("maker_id");
		int sale_name_index = cursor.getColumnIndex("sale_name");
		int model_year_index = cursor.getColumnIndex("model_year");
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(id_index);
				int brandId = cursor.getInt(brand_id_index);
				int seriesId = cursor.getInt(series_id_index);
				int makerId = cursor.getInt(maker_id_index);
				String saleName = cursor.getString(sale_name_index);
				String modelYear = cursor.getString(model_year_index);
				// Builds the display name from year and sale name: model_year "2015" with
				// sale_name "1.6L" gives "2015款 1.6L", while a null, empty or literal "null" year
				// gives just "1.6L".
				String newSaleName = "";
				if (!TextUtils.isEmpty(modelYear) && !"null".equals(modelYear))
					newSaleName = modelYear + "款 ";
				newSaleName += saleName;
				// The raw modelYear is still passed on separately from the combined display name.
				CarVehicle vh = new CarVehicle(id, brandId, seriesId, makerId, newSaleName, modelYear);
				list.add(vh);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

}
