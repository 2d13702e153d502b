/*
 * Parses a JSON array of question objects into QuestionJson instances, one per element and in
 * array order, copying seven string fields from each object. The getters and setters only store
 * what formatFromJson or a caller puts in. Every field, wait_time included, stays a String, so any
 * number conversion is up to the caller.
 */
package com.jalvirex.fxc.tchatliveness.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionJson {

    /**
     * 提示内容
     */
    private String tip_content;

    /**
     * 提示标题
     */
    private String tip_title;

    /**
     * 标准答案
     */
    private String standardans;

    /**
     * tts提示语音
     */
    private String prompt;

    /**
     * 失败语音
     */
    private String failans;

    /**
     * 等待时间
     */
    private String wait_time;

    /**
     * 验证类型
     */
    private String identification_type;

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
     * Returns null for null or empty input and for text that is not a JSON array. An empty array
     * "[]" gives an empty list rather than null.
     */
    public static List<QuestionJson> formatFromJson(String json){
        try {
            if(TextUtils.isEmpty(json)){
                return null;
            }
            JSONArray jsonArray=new JSONArray(json);
            List<QuestionJson> questionJsons = new ArrayList<>();
            if(jsonArray.length() > 0){
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject bean=jsonArray.optJSONObject(i);
                    QuestionJson beans = new QuestionJson();
                    // optString yields "" for a missing key and the text form of other values:
                    // {"wait_time":30} stores "30", and a missing tip_title stores "".
                    beans.setTip_content(bean.optString("tip_content"));
                    beans.setTip_title(bean.optString("tip_title"));
                    beans.setStandardans(bean.optString("standardans"));
                    beans.setPrompt(bean.optString("prompt"));
                    beans.setFailans(bean.optString("failans"));
                    beans.setIdentification_type(bean.optString("identification_type"));
                    beans.setWait_time(bean.optString("wait_time"));
                    questionJsons.add(beans);
                }
            }
            return questionJsons;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
