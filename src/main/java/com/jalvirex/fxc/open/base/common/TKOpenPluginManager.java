/*
 * Static entry point for launching the account-opening web screen and keeping its web modules in
 * step with the host app. start saves login data to MemoryStorage, builds an OpenPluginOption from
 * the url's tk_ parameters when none is given, and launches an OpenMainActivity class found by
 * reflection. _notifyAction records the last action content and target module name, which
 * setupLoginInfo, logout and changeSkin later use when they post a message of type 60098 with an
 * actionType, either to that module or to every BaseWebFragment. Registered listeners and message
 * handlers receive page events, login timeouts and web messages through the dispatch methods.
 */
package com.jalvirex.fxc.open.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.AppStatusManager;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.ModuleManagerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TKOpenPluginManager {

    /**
     * Base storage key: login info without an account type is saved under it, and each typed
     * account uses "fxcAccountInfo_" plus the type.
     */
    public static final String KEY_ACCOUNT_INFO = "fxcAccountInfo";

    /**
     * Receives actions from _notifyAction, which skips the call while this is null.
     */
    public static TKOpenDelegate s_delegate;
    /**
     * Every account type passed to setupLoginInfo, so that logout(null) can remove each per-type
     * key; entries are never removed from this set.
     */
    private final static Set<String> accountTypeSet = new HashSet<>();
    //缓存监听器
    private static List<TKOpenLoginStateListener> loginStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let a listener add or remove listeners during dispatch without a
     * ConcurrentModificationException, because each loop iterates over a snapshot.
     */
    private static List<WebPageEventListener> pageEventListeners = new CopyOnWriteArrayList<>();
    private static List<TKOpenMessageHandler> extMessageHandler = new CopyOnWriteArrayList<>();

    /**
     * Last content passed to _notifyAction; setupLoginInfo copies it as the base of its message.
     */
    private static JSONObject s_temp_content;
    /**
     * Null until _notifyAction runs; optString gives "" when moduleName is absent, so the field
     * can be empty rather than null.
     */
    private static String s_targetModule = null;

    /**
     * content must be non-null; the content and module name are recorded before the delegate
     * check, so later messages still target the module when no delegate is set.
     */
    public static void _notifyAction(Context context, JSONObject content) {
        s_temp_content = content;
        String moduleName = content.optString("moduleName");
        s_targetModule = moduleName;

        if (s_delegate != null) {
            String actionType = content.optString("actionType");
            JSONObject params = content.optJSONObject("params");

            s_delegate.onStartAction(context, actionType, params);
        }
    }

    //任一监听器处理了登录超时则返回true
    public static boolean _notifyLoginTimeout(Context context, String accountType) {
        // Every listener is called even after one returns true, so each gets the notice; the
        // result is true if at least one returned true.
        boolean isH5AcceptLoginTimeout = false;
        if (loginStateListeners != null && loginStateListeners.size() > 0) {
            for (TKOpenLoginStateListener loginStateListener : loginStateListeners) {
                if (loginStateListener.onLoginTimeout(context, accountType)) {
                    isH5AcceptLoginTimeout = true;
                }
            }
        }

        return isH5AcceptLoginTimeout;
    }

    public static boolean addLoginStateListeners(TKOpenLoginStateListener loginStateListener) {
        return loginStateListeners.add(loginStateListener);
    }

    public static boolean addPageEventListeners(WebPageEventListener pageEventListener) {
        return pageEventListeners.add(pageEventListener);
    }

    //切换皮肤在此
    public static void changeSkin(String templateId) {
        // Saves the skin first, then tells the web side with actionType "4".
        TKOpenPluginConfig.setSkin(templateId);

        // 通知H5改变皮肤 messagageType=60098，actionType=4
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("actionType", "4");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(contentObj);
    }

    public static List<WebPageEventListener> getPageEventListeners() {
        return pageEventListeners;
    }

    //开户页面的地址信息处理
    public static Set<String> getQueryParameterNames(String query) {
        // Splits on '&' and takes the text before the first '=' of each segment (or the whole
        // segment) as a decoded name. The LinkedHashSet keeps first-seen order and drops repeats:
        // "a=1&b&a=2" gives [a, b]. An empty query yields one empty name, and a trailing '&' adds
        // nothing.
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            // An '=' after the segment's end belongs to a later segment, so the name runs to the
            // end of this segment.
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            start = end + 1;
        } while (start < query.length());

        return names;
    }

    /**
     * Each recognised tk_ key sets one field of option and is removed from the name set; the rest
     * are rebuilt into the returned url. A null url leaves option untouched and returns null.
     */
    private static String initOptionWithUrl(OpenPluginOption option, String url) {
        if (url == null) {
            return null;
        }
        Log.d("initOptionWithUrl : " + url);

        Uri uri = Uri.parse(url);
        Set<String> names = getQueryParameterNames(uri.getQuery());
        String key;
        String value;
        if (names.contains("tk_moduleName")) {
            key = "tk_moduleName";
            value = uri.getQueryParameter(key);
            // The literal value "UUID" gives a new random module name on each call.
            if ("UUID".equals(value)) {
                option.setModuleName(String.valueOf(UUID.randomUUID()));
            } else {
                option.setModuleName(value);
            }
            names.remove(key);
        }

        if (names.contains("tk_title")) {
            key = "tk_title";
            value = uri.getQueryParameter(key);
            option.setTitle(value);
            names.remove(key);
        }

        if (names.contains("tk_titleColor")) {
            key = "tk_titleColor";
            value = uri.getQueryParameter(key);
            // Colours without a leading '#' get one, so "ff0000" becomes "#ff0000"; the same
            // applies to the button and status bar colours.
            if (!value.startsWith("#")) {
                value = "#" + value;
            }
            option.setTitleColor(value);
            names.remove(key);
        }

        if (names.contains("tk_btnColor")) {
            key = "tk_btnColor";
            value = uri.getQueryParameter(key);
            if (!value.startsWith("#")) {
                value = "#" + value;
            }
            option.setBtnColor(value);
            names.remove(key);
        }

        if (names.contains("tk_statusColor")) {
            key = "tk_statusColor";
            value = uri.getQueryParameter(key);
            if (!value.startsWith("#")) {
                value = "#" + value;
            }
            option.setStatusColor(value);
            names.remove(key);
        }

        if (names.contains("tk_statusStyle")) {
            key = "tk_statusStyle";
            value = uri.getQueryParameter(key);
            option.setStatusStyle(value);
            names.remove(key);
        }

        if (names.contains("tk_isChangeTitle")) {
            key = "tk_isChangeTitle";
            value = uri.getQueryParameter(key);
            // These flags are true only for "1"; the back button, TK H5 and cache flags below are
            // instead true for anything but "0", including an empty value.
            option.setChangeTitle("1".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isShowCloseBtn")) {
            key = "tk_isShowCloseBtn";
            value = uri.getQueryParameter(key);
            option.setShowCloseBtn("1".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isShowBackBtn")) {
            key = "tk_isShowBackBtn";
            value = uri.getQueryParameter(key);
            option.setShowBackBtn(!"0".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isUseFullScreenH5")) {
            key = "tk_isUseFullScreenH5";
            value = uri.getQueryParameter(key);
            option.setUseFullScreenH5("1".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isTKH5")) {
            key = "tk_isTKH5";
            value = uri.getQueryParameter(key);
            option.setTKH5(!"0".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isUseCache")) {
            key = "tk_isUseCache";
            value = uri.getQueryParameter(key);
            option.setWebViewCache(!"0".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isSupportReInitH5")) {
            key = "tk_isSupportReInitH5";
            value = uri.getQueryParameter(key);
            option.setSupportReInitH5("1".equals(value));
            names.remove(key);
        }

        if (names.contains("tk_isPullRefresh")) {
            key = "tk_isPullRefresh";
            value = uri.getQueryParameter(key);
            option.setSupportPullrefresh("1".equals(value));
            names.remove(key);
        }

        // Uri.getQueryParameter returns the first decoded value and appendQueryParameter encodes
        // it again, so repeated keys collapse to their first value. For example,
        // "?tk_title=A&x=1&x=2" becomes "?x=1".
        Uri.Builder builder = uri.buildUpon();
        String param;
        Iterator<String> iterator = names.iterator();
        builder.clearQuery();
        while (iterator.hasNext()) {
            param = iterator.next();
            builder.appendQueryParameter(param, uri.getQueryParameter(param));
        }
        uri = builder.build();
        return uri.toString();
    }

    public static void logout(String accountType) {
        // A null type clears the untyped key and every recorded per-type key; otherwise only that
        // type's key goes. The web side is then told with actionType "2", plus accountType when
        // one is given.
        if (accountType == null) {
            new MemoryStorage().removeData(KEY_ACCOUNT_INFO);
            if (accountTypeSet.size() > 0) {
                for (String a : accountTypeSet) {
                    String accountInfoKey = KEY_ACCOUNT_INFO + "_" + a;
                    new MemoryStorage().removeData(accountInfoKey);
                }
            }
        } else {
            String accountInfoKey = KEY_ACCOUNT_INFO + "_" + accountType;
            new MemoryStorage().removeData(accountInfoKey);
        }

        // 通知H5退出登录 messagageType=60098，actionType=2
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("actionType", "2");
            if (accountType != null) {
                contentObj.put("accountType", accountType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(contentObj);
    }

    public static void logout() {
        logout(null);
    }

    public static void onError(View view, int errorCode, String description, String failingUrl) {
        // Each page-event dispatcher below calls every registered listener in registration order
        // and returns nothing.
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onError(view, errorCode, description, failingUrl);
            }
        }
    }

    public static void onErrorPageBack(View view) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onErrorPageBack(view);
            }
        }
    }

    public static String onHandlerMessage(Context context, AppMessage msg,
                                          BaseWebFragment module) {
        // Handlers are asked in registration order, and the first non-null result is returned
        // without asking the rest. Null means that no handler took the message.
        if (extMessageHandler != null && extMessageHandler.size() > 0) {
            for (TKOpenMessageHandler extHandler : extMessageHandler) {
                String result = extHandler.handlerMessage(context, msg, module);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public static void onPageFinished(View view, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageFinished(view, url);
            }
        }
    }

    public static void onPageStarted(View view, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageStarted(view, url);
            }
        }
    }

    public static void onReload(View view) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onReload(view);
            }
        }
    }

    public static void onUrlLoading(View view, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onUrlLoading(view, url);
            }
        }
    }

    public static boolean registerMessageHandler(TKOpenMessageHandler extHandler) {
        // List add accepts duplicates, so a handler registered twice is asked twice and needs two
        // unregister calls.
        return extMessageHandler.add(extHandler);
    }

    public static boolean removeLoginStateListeners(TKOpenLoginStateListener loginStateListener) {
        return loginStateListeners.remove(loginStateListener);
    }

    public static boolean removePageEventListeners(WebPageEventListener pageEventListener) {
        return pageEventListeners.remove(pageEventListener);
    }

    private static void sendMessageToH5(final JSONObject content) {
        // The post runs later on the framework handler, so the runnable looks the module up again
        // and stops if it has gone. It also reads s_targetModule when it runs rather than when it
        // is posted. When no target module is registered, the message goes to every
        // BaseWebFragment module and carries whatever s_targetModule holds, possibly null.
        if (s_targetModule != null && ModuleManagerCompat.getModule(s_targetModule) != null) {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppMessage appMsg = new AppMessage(s_targetModule, 60098, content);
                    BaseWebFragment module = (BaseWebFragment) ModuleManagerCompat
                            .getModule(s_targetModule);
                    if (module == null) {
                        return;
                    }
                    module.sendMessageToH5(appMsg);
                    Log.d("60098 notify H5 =" + appMsg.getContent());
                }
            });
        } else {
            //发送给所有web模块
            Log.e("targetModule == null");
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ModuleEntry> moduleList = ModuleManager.getInstance()
                            .getAllModule();
                    AppMessage appMsg = new AppMessage(s_targetModule, 60098, content);
                    for (ModuleEntry module : moduleList) {
                        IModule iModule = module.getModule();
                        if (iModule != null && iModule instanceof BaseWebFragment) {
                            ((BaseWebFragment) iModule).sendMessageToH5(appMsg);
                            Log.d("send Message60098 to H5, on module =" + module.getModuleName());
                        }
                    }
                }
            });
        }

    }

    public static void setDelegate(TKOpenDelegate delegate) {
        // Replaces any previous delegate; passing null stops _notifyAction from forwarding.
        s_delegate = delegate;
    }

    public static void setupLoginInfo(Map<String, String> loginInfo) {
        setupLoginInfo(null, loginInfo);
    }

    public static void setupLoginInfo(String accountType, Map<String, String> loginInfo) {
        // Throws IllegalArgumentException for a null or empty map. The map is saved as JSON under
        // the typed or untyped key, and a typed call also records the type for logout(null).
        Log.d("setup loginInfo , accountType = " + accountType);
        if (loginInfo == null || loginInfo.size() == 0) {
            throw new IllegalArgumentException("loginInfo == null");
        }
        if (accountType != null) {
            accountTypeSet.add(accountType);
            String accountInfoKey = KEY_ACCOUNT_INFO + "_" + accountType;
            JSONObject json = new JSONObject(loginInfo);
            new MemoryStorage().saveData(accountInfoKey, json.toString());
        } else {
            JSONObject json = new JSONObject(loginInfo);
            new MemoryStorage().saveData(KEY_ACCOUNT_INFO, json.toString());
        }
        Log.d("save loginInfo success, accountType = " + accountType);

        // 通知H5参数改变 messagageType=60098，actionType=1
        JSONObject contentObj = null;
        // The last _notifyAction content is copied through toString so that adding actionType "1"
        // does not change the stored object; its moduleName and params travel with the notice.
        try {
            if (s_temp_content != null) {
                contentObj = new JSONObject(s_temp_content.toString());
            } else {
                contentObj = new JSONObject();
            }
            contentObj.put("actionType", "1");
            if (accountType != null) {
                contentObj.put("accountType", accountType);
            }
            sendMessageToH5(contentObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, String url, Map<String, String> loginInfo) {
        // The shorter start overloads pass null for the option and/or account type.
        start(context, url, null, null, loginInfo);
    }

    public static void start(Context context, String url, OpenPluginOption option,
                             Map<String, String> loginInfo) {
        start(context, url, option, null, loginInfo);
    }

    public static void start(Context context, String url, String accountType,
                             Map<String, String> loginInfo) {
        start(context, url, null, accountType, loginInfo);
    }

    public static void start(Context context, String url, OpenPluginOption option,
                             String accountType, Map<String, String> loginInfo) {

        //防止快速点击
        if (ClickUtils.clickTooFast(url)) {
            return;
        }

        try {
            // Without an account type, each entry is saved under its own key. With one, the whole
            // map is saved as JSON under the account type string itself, not under the
            // fxcAccountInfo_ key that setupLoginInfo uses.
            if (loginInfo != null) {
                MemoryStorage storage = new MemoryStorage();
                if (accountType == null) {
                    for (String key : loginInfo.keySet()) {
                        storage.saveData(key, loginInfo.get(key));
                    }
                } else {
                    JSONObject json = new JSONObject(loginInfo);
                    storage.saveData(accountType, json.toString());
                }
            }
            Class activityClazz;
            // The v4 activity is tried first; if the fallback class is also missing, its
            // ClassNotFoundException reaches the outer catch and shows the failure toast.
            try {
                activityClazz = Class.forName("com.jalvirex.account.v4.android.ui.OpenMainActivity");
            } catch (ClassNotFoundException e) {
                Log.i("cannot fond v4 OpenMainActivity");
                activityClazz = Class.forName("com.jalvirex.android.ui.OpenMainActivity");
            }

            //options.为null instance it
            if (option == null) {
                option = new OpenPluginOption();
                initOptionWithUrl(option, url);
            }

            Intent openIntent = new Intent();
            openIntent.setClass(context, activityClazz);
            openIntent.putExtra("url", url);
            openIntent.putExtra("open_plugin_option", option);
            // A context that is not an Activity has no task to join, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start the screen.
            if (!(context instanceof Activity)) {
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 重新设置AppStatus
            AppStatusManager.getInstance().setAppStatus(0);
            context.startActivity(openIntent);
        } catch (Exception e) {
            Toast.makeText(context, "参数异常，启动开户失败！", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * 已过期
     */
    @Deprecated
    public static boolean isWebViewCache = false;

    public static boolean unregisterMessageHandler(TKOpenMessageHandler extHandler) {
        // Removes only the first matching registration.
        return extMessageHandler.remove(extHandler);
    }

    public String getQueryParameter(String key, String query) {
        // Returns the raw, undecoded value of the first segment whose name equals key, "" when
        // that segment has no '=', and null when the key is absent or query is null. A null key
        // throws. For "a=1&b&c=x=y", key b gives "", c gives "x=y" and d gives null.
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (query == null) {
            return null;
        }

        int queryLength = query.length();
        int current = 0;
        do {
            int next = query.indexOf('&', current);
            int end = (next == -1) ? queryLength : next;

            int separator = query.indexOf('=', current);
            if (separator > end || separator == -1) {
                separator = end;
            }

            // Comparing the length first stops "ab" from matching key "a" by prefix.
            if (separator - current == key.length()
                    && query.regionMatches(current, key, 0, key.length())) {
                if (separator == end) {
                    return "";
                }
                return query.substring(separator + 1, end);
            }

            if (next == -1) {
                return null;
            }

            current = next + 1;
        } while (true);
    }

}
