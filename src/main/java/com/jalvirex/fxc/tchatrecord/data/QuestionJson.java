/*
 * Parses a JSON array of question objects into a list of string-only records, one record per array
 * element. formatFromJson is the only method that builds these records from data. It reads seven
 * fixed keys from each object with optString, so a missing key gives an empty string rather than
 * an error. Callers get null when the text is not a valid JSON array, and an empty list when the
 * array has no elements.
 */
package com.jalvirex.fxc.tchatrecord.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionJson {

    /**
     * Every field stays raw text, wait_time included; nothing here converts values to numbers.
     */
    private String failans;
    private String identification_type;
    private String prompt;
    private String standardans;
    private String tip_content;
    private String tip_title;
    private String wait_time;


    public String getFailans() {
        return failans;
    }

    public String getIdentification_type() {
        return identification_type;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getStandardans() {
        return standardans;
    }

    public String getTip_content() {
        return tip_content;
    }

    public String getTip_title() {
        return tip_title;
    }

    public String getWait_time() {
        return wait_time;
    }

    public void setFailans(String failans) {
        this.failans = failans;
    }

    public void setIdentification_type(String identification_type) {
        this.identification_type = identification_type;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setStandardans(String standardans) {
        this.standardans = standardans;
    }

    public void setTip_content(String tip_content) {
        this.tip_content = tip_content;
    }

    public void setTip_title(String tip_title) {
        this.tip_title = tip_title;
    }

    public void setWait_time(String wait_time) {
        this.wait_time = wait_time;
    }

    /**
     * Example: data [{"prompt":"a"}] gives a list of one record whose prompt is "a" and whose
     * other six fields are empty strings.
     */
    public static List<QuestionJson> formatFromJson(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            List<QuestionJson> questionJsons = new ArrayList<>();
            int length = jsonArray.length();
            // The length check only skips the loop; an empty array still returns the new, empty
            // list.
            if (length > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    QuestionJson questionJson = new QuestionJson();
                    questionJson.setTip_content(jsonObject.optString("tip_content"));
                    questionJson.setTip_title(jsonObject.optString("tip_title"));
                    questionJson.setStandardans(jsonObject.optString("standardans"));
                    questionJson.setPrompt(jsonObject.optString("prompt"));
                    questionJson.setFailans(jsonObject.optString("failans"));
                    questionJson.setIdentification_type(jsonObject.optString("identification_type"));
                    questionJson.setWait_time(jsonObject.optString("wait_time"));
                    questionJsons.add(questionJson);
                }
            }
            return questionJsons;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
