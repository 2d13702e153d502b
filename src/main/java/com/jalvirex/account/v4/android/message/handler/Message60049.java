/*
 * Reports which optional features are packaged into the app and returns them with code 1, as one
 * JSON object inside a JSON array. It does this by loading known classes by name with
 * Class.forName and by reading two system config values. Each probe sits in its own try that
 * catches Throwable, so a missing class or a linkage error just leaves that flag at "0". SDK type
 * fields start at "0": a first hit replaces that value and a later hit appends with '|', so
 * several back ends can be listed, e.g. "1|2". The share and pay flags are left at "0" here.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询集成sdk信息
 * 入参：无
 * 出参：
 * canTKShare 是否可以使用TK分享功能
 * canSharePlatform 是否可以使用第三方分享SDK
 * canTKPay 是否可以使用TK支付功能
 * canPayPlatform 是否可以使用第三方支付SDK
 * canIDCardOcr 是否可以使用TK OCR身份识别功能
 * IDCardOSDKType OCR身份识别使用的SDK（0：不可使用 1：pelrofen Ocr 2：exocr）
 * canBankCardOcr 是否可以使用TK OCR银行卡识别功能
 * bankCardSDKType OCR银行卡识别使用的SDK(0：不可使用 1：pelrofen Ocr 2：exocr)
 * canLiveDetect 是否可以使用人脸识别功能
 * liveDetectSDKType 人脸识别使用的sdk（0：使用默认的 2、3：由配置FXC.InteractiveLiveType决定）
 * canChat 是否可以使用聊天功能
 * chatSDKType 聊天功能使用的sdk（0：不可使用 1：anychat 2：TChat）
 * canSpeech 是否可以使用语音播报
 * speechSDKType 语音播报sdk(0：不可使用 1：科大讯飞 2：网软 5：adaptAll)
 * canUseTwoWayVideo 是否可以使用普通双向视频
 * canUseIntelligentOneWayVideo 是否可以使用智能单向视频
 * canUseNewOneWayVideo 是否可以使用新的单向视频
 * canUseNewTwoWayVideo 是否可以使用新的双向视频
 * canUseTChatOneWayVideo 是否可以使用tChat单向视频
 * canUseTChatLiveDetect 是否可以使用tChat活体检测
 */
public class Message60049 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        //分享sdk
        String canTKShare = "0";
        String canSharePlatform = "0";
        //支付sdk
        String canTKPay = "0";
        String canPayPlatform = "0";

        //身份证OCR
        String canIDCardOcr = "0";
        String IDCardOCRSDKType = "0";
        // Loading by name also runs the class's static initializer, but nothing else from the
        // class is used.
        try {
            Class.forName("com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity");
            canIDCardOcr = "1";
        } catch (Throwable throwable) {
        }

        // The type probes do not depend on canIDCardOcr, so a type can be reported while
        // canIDCardOcr stays "0".
        try {
            Class.forName("com.pelrofen.idcardscan.sdk.IDCardScanSDK");
            if ("0".equals(IDCardOCRSDKType)) {
                IDCardOCRSDKType = "1";
            } else {
                IDCardOCRSDKType += "|1";
            }
        } catch (Throwable throwable) {
        }

        try {
            Class.forName("exocr.idcard.IDCardManager");
            if ("0".equals(IDCardOCRSDKType)) {
                IDCardOCRSDKType = "2";
            } else {
                // If both SDK classes exist the type becomes "1|2"; if only this second one exists
                // it becomes "2".
                IDCardOCRSDKType += "|2";
            }
        } catch (Throwable throwable) {
        }

        //银行卡OCR
        String canBankCardOcr = "0";
        String bankCardOCRSDKType = "0";
        try {
            Class.forName("com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity");
            canBankCardOcr = "1";
        } catch (Throwable throwable) {
        }

        // Bank card types follow the same pattern: first hit replaces "0", a second hit appends,
        // giving "1", "2" or "1|2".
        try {
            Class.forName("com.pelrofen.ccrengine.CCREngine");
            if ("0".equals(bankCardOCRSDKType)) {
                bankCardOCRSDKType = "1";
            } else {
                bankCardOCRSDKType += "|1";
            }
        } catch (Throwable throwable) {
        }

        try {
            Class.forName("exocr.bankcard.BankManager");
            if ("0".equals(bankCardOCRSDKType)) {
                bankCardOCRSDKType = "2";
            } else {
                bankCardOCRSDKType += "|2";
            }
        } catch (Throwable throwable) {
        }

        //人脸识别
        String canLiveDetect = "0";
        try {
            Class.forName("com.jalvirex.faceliveness.FaceLivenessActivity");
            canLiveDetect = "1";
        } catch (Throwable throwable) {
        }

        // The live detect type comes from config rather than a class probe. "10" gives "2", "11"
        // gives "3", and any other value or a failed lookup keeps "0".
        String liveDetectSDKType = "0";
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            String type = configManager.getSystemConfigValue("FXC.InteractiveLiveType");
            if ("10".equals(type)) {
                liveDetectSDKType = "2";
            } else if ("11".equals(type)) {
                liveDetectSDKType = "3";
            }

        } catch (Throwable throwable) {
        }

        //视频，聊天
        String canChat = "0";
        //标识 兼容以前使用anychat的方案  1=anychat
        String chatSDKType = "0";
        // The three chat classes are fallbacks tried in order. The first one found sets canChat
        // and the type to "1", and the remaining probes are skipped.
        try {
            Class.forName("com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivityNew");
            canChat = "1";
            chatSDKType = "1";
        } catch (Throwable throwable) {
            try {
                Class.forName("com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivity");
                canChat = "1";
                chatSDKType = "1";
            } catch (Throwable throwable1) {
                try {
                    Class.forName("com.jalvirex.account.support.v3.video.activities.ApplyVideoActivityNew");
                    canChat = "1";
                    chatSDKType = "1";
                } catch (Throwable throwable2) {
                }
            }
        }

        //TChat排队视频，标识 2=TChat
        String canUseTwoWayVideo = canChat;
        // canUseTwoWayVideo was copied from canChat before this probe, so it is "1" if either an
        // earlier chat class or one of these two queue classes is present.
        try {
            Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew");
            canChat = "1";
            canUseTwoWayVideo = "1";

            // For example, an earlier chat class plus one of these queue classes gives chatSDKType
            // "1|2", while a queue class alone gives "2".
            if ("0".equals(chatSDKType)) {
                chatSDKType = "2";
            } else {
                chatSDKType += "|2";
            }
        } catch (Throwable throwable) {
            try {
                Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity");
                canChat = "1";
                canUseTwoWayVideo = "1";

                if ("0".equals(chatSDKType)) {
                    chatSDKType = "2";
                } else {
                    chatSDKType += "|2";
                }

            } catch (Throwable throwable2) {
            }
        }

        //语音 0=不可使用 1=科大讯飞 2=网软
        String canSpeech = "0";
        String speechSDKType = "0";
        try {
            Class.forName("com.jalvirex.onewayvideo.SmartVideoActivity");
            canSpeech = "1";
        } catch (Throwable throwable) {
        }
        // Takes its value from the same class probe as canSpeech, so the two flags always agree.
        String canUseIntelligentOneWayVideo = canSpeech;

        // speechSDKType is set from config whatever canSpeech is. "0" and "3" map to "2", "1" to
        // "1", and "2" to "5"; any other value or a failed lookup keeps "0".
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            String type = configManager.getSystemConfigValue("FXC.SpeechSynthesisType");
            if ("0".equals(type)) {
                speechSDKType = "2";
            } else if ("1".equals(type)) {
                speechSDKType = "1";
            } else if ("2".equals(type)) {
                //adaptAll
                speechSDKType = "5";
            } else if ("3".equals(type)) {
                speechSDKType = "2";
            }
        } catch (Throwable throwable) {
        }

        //录视频
        String canUseNewOneWayVideo = "0";
        try {
            Class.forName("com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
            canUseNewOneWayVideo = "1";
        } catch (Throwable throwable) {
        }

        //通用双向视频
        String canUseNewTwoWayVideo = "0";
        // Either common witness class is enough. The second is tried only when the first cannot be
        // loaded.
        try {
            Class.forName("com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct");
            canUseNewTwoWayVideo = "1";
        } catch (Throwable throwable) {
            try {
                Class.forName("com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct");
                canUseNewTwoWayVideo = "1";
            } catch (Throwable throwable1) {
            }
        }

        //TChat单向视频
        String canUseTChatOneWayVideo = "0";
        try {
            Class.forName("com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity");
            canUseTChatOneWayVideo = "1";
        } catch (Throwable throwable) {
        }

        //TChat活体检测
        String canUseTChatLiveDetect = "0";
        try {
            Class.forName("com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity");
            canUseTChatLiveDetect = "1";
        } catch (Throwable throwable) {
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("canTKShare", canTKShare);
            jsonObject.put("canSharePlatform", canSharePlatform);
            jsonObject.put("canTKPay", canTKPay);
            jsonObject.put("canPayPlatform", canPayPlatform);
            jsonObject.put("canIDCardOcr", canIDCardOcr);
            // The ID card type goes out under the key IDCardOSDKType.
            jsonObject.put("IDCardOSDKType", IDCardOCRSDKType);
            jsonObject.put("canBankCardOcr", canBankCardOcr);
            jsonObject.put("bankCardSDKType", bankCardOCRSDKType);
            jsonObject.put("canLiveDetect", canLiveDetect);
            jsonObject.put("liveDetectSDKType", liveDetectSDKType);
            jsonObject.put("canChat", canChat);
            jsonObject.put("chatSDKType", chatSDKType);
            jsonObject.put("canSpeech", canSpeech);
            jsonObject.put("speechSDKType", speechSDKType);
            jsonObject.put("canUseTwoWayVideo", canUseTwoWayVideo);
            jsonObject.put("canUseIntelligentOneWayVideo", canUseIntelligentOneWayVideo);
            jsonObject.put("canUseNewOneWayVideo", canUseNewOneWayVideo);
            jsonObject.put("canUseNewTwoWayVideo", canUseNewTwoWayVideo);
            jsonObject.put("canUseTChatOneWayVideo", canUseTChatOneWayVideo);
            jsonObject.put("canUseTChatLiveDetect", canUseTChatLiveDetect);
        } catch (JSONException e) {
            // A failing put here is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }

        // The single result object is wrapped in an array, the data shape passed to
        // buildMessageReturn here.
        jsonArray.put(jsonObject);
        return MessageManager.getInstance().buildMessageReturn(1, null, jsonArray);
    }

    @Override
    protected boolean isSyncCallBack() {
        return true;
    }
}
