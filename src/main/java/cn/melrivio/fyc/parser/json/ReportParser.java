/*
 * Maps a Report to and from a flat JSON object using seven fixed keys. Parsing copies only the
 * keys that are present. Serializing writes every key and substitutes defaults for null strings.
 */
package cn.melrivio.fyc.parser.json;

import cn.melrivio.fyc.model.Report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportParser extends AbstractParser<Report> {

    /**
     * Shared by parse and toJSONObject, so a renamed key changes both the read and the write side.
     */
    private static final String ID = "id";
    private static final String SCORE = "score";
    private static final String CREATE_TIME = "create_time";
    private static final String QUALITY_LEVEL = "quality_level";
    private static final String BRAND_CAPTION = "brand_caption";
    private static final String FINISH_ITEM = "finish_item";
    private static final String CAR_NUMBER = "car_number";

    @Override
    public Report parse(JSONObject jsonObject) throws JSONException {

        Report report = new Report();

        // Each field is guarded by has(), so a missing key leaves that Report property at its
        // default instead of throwing; a present key whose value cannot be converted still throws
        // JSONException.
        if (jsonObject.has(ID)) {
            report.setId(jsonObject.getLong(ID));
        }

        if (jsonObject.has(SCORE)) {
            report.setScore(jsonObject.getString(SCORE));
        }

        if (jsonObject.has(CREATE_TIME)) {
            report.setCreateTime(jsonObject.getLong(CREATE_TIME));
        }

        if (jsonObject.has(QUALITY_LEVEL)) {
            report.setQualityLevel(jsonObject.getString(QUALITY_LEVEL));
        }

        if (jsonObject.has(BRAND_CAPTION)) {
            report.setBrandCaption(jsonObject.getString(BRAND_CAPTION));
        }

        if (jsonObject.has(FINISH_ITEM)) {
            report.setFinishItem(jsonObject.getInt(FINISH_ITEM));
        }

        if (jsonObject.has(CAR_NUMBER)) {
            report.setCarNumber(jsonObject.getString(CAR_NUMBER));
        }

        return report;
    }

    @Override
    public JSONObject toJSONObject(Report report) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // A null report yields an empty object rather than an exception.
        if (report == null) {
            return jsonObject;
        }

        jsonObject.put(ID, report.getId());
        // A null score is written as the string "0", while null quality level, brand caption and
        // car number become "", so the output always carries all seven keys.
        if (report.getScore() != null) {
            jsonObject.put(SCORE, report.getScore());
        } else {
            jsonObject.put(SCORE, "0");
        }
        jsonObject.put(CREATE_TIME, report.getCreateTime());
        if (report.getQualityLevel() != null) {
            jsonObject.put(QUALITY_LEVEL, report.getQualityLevel());
        } else {
            jsonObject.put(QUALITY_LEVEL, "");
        }
        if (report.getBrandCaption() != null) {
            jsonObject.put(BRAND_CAPTION, report.getBrandCaption());
        } else {
            jsonObject.put(BRAND_CAPTION, "");
        }
        // id, create time and finish item are written directly from their getters with no null
        // handling.
        jsonObject.put(FINISH_ITEM, report.getFinishItem());
        if (report.getCarNumber() != null) {
            jsonObject.put(CAR_NUMBER, report.getCarNumber());
        } else {
            jsonObject.put(CAR_NUMBER, "");
        }

        return jsonObject;
    }

}
