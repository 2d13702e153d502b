/*
 * Requests JSON with a PUT to the given URL and copies the result into public fields: five
 * strings, plus two maps from key to a list of strings. fetch returns an instance only when the
 * request succeeds and status S equals "ok" ignoring case; otherwise it returns null. Caught
 * failures are logged by handing a GslbLogClosure to MifiLogAspect's around advice, and that path
 * ends in logMessage.
 */
package com.xiaomi.jr.http.gslb;

import com.xiaomi.jr.common.http.HttpResponse;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.SimpleHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gslb {
    // Static join point of the woven MifiLog.d call in fetch
    private static JoinPoint.StaticPart logCallStaticPart;
    public String city;
    public String country;
    public String ip;
    public String isp;
    public String province;
    /**
     * Either map may be null when a value in the matching JSON object is not an array.
     */
    public HashMap<String, ArrayList<String>> wap;
    public HashMap<String, ArrayList<String>> wifi;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static block, so logCallStaticPart is ready before the catch path in
     * fetch builds a join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("Gslb.java", Gslb.class);
        logCallStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 44);
    }

    /**
     * Returns null for an unsuccessful response, for a status other than "ok" in any case, or for
     * any Exception, such as a JSONException for a missing key; only the exception case is logged.
     */
    public static Gslb fetch(String url) throws Throwable {
        try {
            HttpResponse response = SimpleHttpRequest.getInstance().put(url, null);
            if (response.success) {
                JSONObject object = new JSONObject(response.body);
                if ("ok".equalsIgnoreCase(object.getString("S"))) {
                    JSONObject result = object.getJSONObject("R");
                    Gslb gslb = new Gslb();
                    gslb.country = result.getString("country");
                    gslb.province = result.getString("province");
                    gslb.city = result.getString("city");
                    gslb.isp = result.getString("isp");
                    gslb.ip = result.getString("ip");
                    gslb.wifi = parseHostMap(result.getJSONObject("wifi"));
                    gslb.wap = parseHostMap(result.getJSONObject("wap"));
                    return gslb;
                }
            }
        } catch (Exception e) {
            String message = "create gslb fail: " + e.getMessage();
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(logCallStaticPart, null, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            // The order message, options, join point must match the casts in GslbLogClosure.run.
            Object[] state = {message, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new GslbLogClosure(state).linkClosureAndJoinPoint(0));
        }
        return null;
    }

    /**
     * Maps each key to its array's strings in index order, so {"a":["x","y"]} gives a=[x,y]; any
     * JSONException drops the whole map and returns null.
     */
    private static HashMap<String, ArrayList<String>> parseHostMap(JSONObject response) {
        try {
            HashMap<String, ArrayList<String>> hostMap = new HashMap<>();
            Iterator<String> iterator = response.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray array = response.getJSONArray(key);
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    strings.add(array.getString(i));
                }
                hostMap.put(key, strings);
            }
            return hostMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called from GslbLogClosure.run; forwards only message and options to MifiLog.d.
     */
    static final void logMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
