package cn.melrivio.fyc.parser.json;

import cn.melrivio.fyc.model.BaseType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the parsers. Subclasses implement the object forms; the array forms are unsupported
 * unless overridden and return null.
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

    /**
     * Without an override this returns null rather than throwing, so callers of the array form get
     * null.
     */
    @Override
    public T parse(JSONArray jsonArray) throws JSONException {
        return null;
    }

    /**
     * Same as parse: null unless a subclass overrides it.
     */
    @Override
    public JSONArray toJSONArray(T object) throws JSONException {
        return null;
    }

}
