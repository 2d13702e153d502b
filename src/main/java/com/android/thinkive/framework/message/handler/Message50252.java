/*
 * Builds a cascading picker of up to three levels from a JSON tree of label/value entries and
 * returns the chosen values. handlerMessage fills parallel label and value lists per level, then
 * showPickView posts to the initializer's handler to build and show the popup. When the user
 * picks, the listener joins the values at the same positions with "|" and passes them to
 * itemCallback, which sends them back asynchronously with the selector. Label and value lists are
 * filled in the same loops, so their indexes stay aligned. A popup position therefore maps
 * straight to its value.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.viewlibrary.wheelview.OptionsPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口描述: 多级联级弹出框
 */
public class Message50252 implements IMessageHandler {
    /**
     * First-level labels; options2Items is indexed [first][second] and options3Items
     * [first][second][third].
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Values parallel to the label lists above, read with the same indexes when a selection is
     * made.
     */
    private ArrayList<String> options1Values = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Values = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Values = new ArrayList<>();

    private ICallBack mICallback;
    Context mContext;

    View mView;
    String mSourceModule;/** 源模块名称  */
    String mData;
    String mSelector;
    /**
     * Number of levels: above 1 fills the second level, exactly 3 also fills the third; 0
     * (optInt's default) or 1 gives a single column.
     */
    int mColumn;
    AppMessage appMessage;

    OptionsPopupWindow pwOptions;

    public Message50252(View view) {
        this.mView = view;
    }

    /**
     * Reads one key from every object in the array; a missing key yields "" through optString,
     * while a non-object element throws and ends parsing in handlerMessage.
     */
    private ArrayList<String> getItemArray(JSONArray jsonArray, String flagStr) throws JSONException {
        ArrayList<String> itemList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject parentObj = jsonArray.getJSONObject(i);
            itemList.add(parentObj.optString(flagStr));
        }
        return itemList;
    }

    /**
     * The entry's "children" array. An entry without a valid, non-empty one gets a single empty
     * child, so each level keeps one list per entry and picking that entry reads an empty value.
     */
    private JSONArray getChildren(JSONObject parentObj) {
        try {
            // optString turns a real JSON array into its text, so re-parsing accepts both an array
            // and a string holding one; a missing key gives "", which fails to parse and falls
            // back below.
            JSONArray children = new JSONArray(parentObj.optString("children"));
            if (children.length() > 0) {
                return children;
            }
        } catch (JSONException e) {
        }
        return new JSONArray().put(new JSONObject());
    }

    private void showPickView() {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                pwOptions = new OptionsPopupWindow(mContext);
                // Empty levels go to the popup as null, so column 1 shows a single wheel instead
                // of empty second and third ones.
                ArrayList<ArrayList<String>> mOptions2Items = options2Items.size() == 0 ? null:options2Items;
                ArrayList<ArrayList<ArrayList<String>>> mOptions3Items = options3Items.size() == 0 ?
                        null:options3Items;
                pwOptions.setPicker(options1Items, mOptions2Items, mOptions3Items, true);
                pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int option1, int option2, int option3) {
                        // For column 3 with picks (0,1,2) the text is options1Values[0] + "|" +
                        // options2Values[0][1] + "|" + options3Values[0][1][2]; an entry that had
                        // no children contributes "", giving e.g. "a|".
                        String text = options1Values.get(option1) +
                                (mColumn > 1? "|" + options2Values.get(option1).get(option2):"") +
                                (mColumn == 3? "|" + options3Values.get(option1).get(option2).get(option3):"");
                        Log.d("text = " + text );
                        itemCallback(text);
                    }
                });
                // Anchored to the view passed to the constructor, at the bottom of the screen.
                pwOptions.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {
        this.mContext = mContext;
        this.appMessage = msg;
        // The JS callback is kept only when isJsCallBack is exactly "1"; otherwise itemCallback
        // switches the message id.
        if(!TextUtils.isEmpty(msg.getIsJsCallBack()) && "1".equals(msg.getIsJsCallBack())){
            mICallback = msg.getCallBack();
        }

        JSONObject jsonObject = msg.getContent();
        mSourceModule = jsonObject.optString("moduleName");
        mData = jsonObject.optString("data");
        mColumn = jsonObject.optInt("column");
        mSelector = jsonObject.optString("selector");

        try {
            // A parse error is only printed; the popup is still shown with whatever lists were
            // filled before it.
            JSONArray jsonArray = new JSONArray(mData);
            options1Items = getItemArray(jsonArray ,"label");
            options1Values = getItemArray(jsonArray ,"value");
            // 二级联动效果
            if (mColumn > 1){
                // Each first-level object carries its "children" as a JSON array (or as a string
                // that parses as one); see getChildren for an entry without them.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray secondArray = getChildren(jsonArray.getJSONObject(i));
                    options2Items.add(getItemArray(secondArray,"label"));
                    options2Values.add(getItemArray(secondArray,"value"));

                    // 三级联动效果
                    if(mColumn == 3){
                        // One inner list per second-level entry, so options3Items[i] lines up
                        // entry by entry with options2Items[i].
                        ArrayList<ArrayList<String>> secondList= new ArrayList<>();
                        ArrayList<ArrayList<String>> secondListValue= new ArrayList<>();
                        for (int j = 0; j < secondArray.length(); j++) {
                            JSONArray threeArray = getChildren(secondArray.getJSONObject(j));
                            secondList.add(getItemArray(threeArray,"label"));
                            secondListValue.add(getItemArray(threeArray,"value"));
                        }
                        options3Items.add(secondList);
                        options3Values.add(secondListValue);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        showPickView();
        // Success is returned at once; the selection arrives later through itemCallback.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

    /**
     * Sends {"value": text, "selector": mSelector}; without a JS callback the stored message is
     * re-tagged 50253 before the async callback.
     */
    public void itemCallback(String text){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", text);
            jsonObject.put("selector", mSelector);

            if(mICallback == null){
                appMessage.setMsgId(50253);
            }
            MessageManager.getInstance().onJsAsynCallback(appMessage, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
