/*
 * Converts between JSON arrays and Group collections by handing each element to the sub-parser
 * given at construction. parse(JSONArray) builds a new Group and fills it in array order, and
 * toJSONArray walks the group and emits each element as a nested array or object. Both JSONObject
 * overloads return null.
 */
package cn.melrivio.fyc.parser.json;

import cn.melrivio.fyc.model.BaseType;
import cn.melrivio.fyc.model.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser<S extends BaseType> extends AbstractParser<Group<S>> {

    private Parser<S> mSubParser;

    public GroupParser(Parser<S> parser) {
        mSubParser = parser;
    }

    @Override
    public Group<S> parse(JSONArray jsonArray) throws JSONException {
        Group<S> g = new Group<>();
        parseArray(g, jsonArray);
        return g;
    }

    private void parseArray(Group<S> g, JSONArray jsonArray) throws JSONException {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            Object obj = jsonArray.get(i);
            S bt = null;
            // An element that is neither an array nor an object leaves bt null, and that null is
            // still added, so the group keeps the array's length and positions.
            if (obj instanceof JSONArray) { // json数组的情况
                bt = mSubParser.parse((JSONArray) obj);
            } else if (obj instanceof JSONObject) { // json对象的情况
                bt = mSubParser.parse((JSONObject) obj);
            }
            g.add(bt);
        }
    }

    @Override
    public JSONArray toJSONArray(Group<S> modelObj) throws JSONException {
        JSONArray jarray = new JSONArray();
        for (S s : modelObj) {
            // Elements that are themselves Groups go through the sub-parser's array form; all
            // others go through its object form.
            if (s instanceof Group) {
                jarray.put(mSubParser.toJSONArray(s));
            } else {
                jarray.put(mSubParser.toJSONObject(s));
            }
        }
        return jarray;
    }

    @Override
    public Group<S> parse(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    public JSONObject toJSONObject(Group<S> modelObj) throws JSONException {
        return null;
    }

}
