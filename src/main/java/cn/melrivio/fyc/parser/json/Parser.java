/*
 * Two-way contract between a BaseType model and org.json values, with one parse method and one
 * serialize method for each of the array and object forms.
 */
package cn.melrivio.fyc.parser.json;

import cn.melrivio.fyc.model.BaseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends BaseType> {

    public T parse(JSONArray jsonArray) throws JSONException;

    public T parse(JSONObject jsonObject) throws JSONException;

    public JSONArray toJSONArray(T object) throws JSONException;

    public JSONObject toJSONObject(T object) throws JSONException;

}
