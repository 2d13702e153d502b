/*
 * Routes a raw push message to its handlers. Source tracking runs first for every message. The
 * top-level type field then picks the handler: no type goes to EntryPushHandler; open, app and web
 * go to WalletPushHandler; transfer goes to TransferPushMessageHandler.
 */
package com.norlatix.push;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.util.WalletLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private static final String TYPE_KEY = "type";

    private enum MessageType {
        open("open"), web("web"), app("app"), transfer("transfer")
        , bill("norlatixCreditCardBill")
        ;

        private String value;

        private MessageType(String value){
            this.value = value;
        }

        /**
         * Matches case-insensitively on each constant's value, not its name, so bill matches
         * norlatixCreditCardBill. A null or empty value, or no match, gives null.
         */
        public static MessageType getType(String value) {
            if (!TextUtils.isEmpty(value)) {
                MessageType types[] = values();
                for (MessageType type : types) {
                    if (value.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public static void dispatch(Context context, String content) {

        // Runs before this method parses anything, so the source is recorded even for messages
        // dropped below; the handler catches its own errors.
        SourceTrackPushHandler sourceHandler = new SourceTrackPushHandler();
        sourceHandler.handle(context, content);

        String type = "";
        try {
            JSONObject json = new JSONObject(content);
            type = json.optString(TYPE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable content stops here, after source tracking.
            return;
        }

        if (TextUtils.isEmpty(type)) {
            EntryPushHandler handler = new EntryPushHandler();
            handler.handle(context, content);
        } else {
            WalletLogger.info(TAG, "type = " + type);

            MessageType messageType = MessageType.getType(type);

            // Unknown types are ignored, and a resolved type without a case ends at default.
            if (null != messageType) {
                switch (messageType) {
                    case open:
                    case app:
                    case web: {
                        WalletPushHandler handler = new WalletPushHandler();
                        handler.handle(context, content);
                        break;
                    }
                    case transfer: {
                        TransferPushMessageHandler handler = new TransferPushMessageHandler();
                        handler.handle(context, content);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
