package braneto.hybrid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feature's answer: code (0 = success) and content or error message, as JSON.
 */
public class Response {
    public static final int CODE_SUCCESS = 0;
    /**
     * Any code other than CODE_SUCCESS is a failure to the page.
     */
    public static final int CODE_ERROR = 200;

    private int code;
    private String content;

    public Response(int code) {
        // Content defaults to "", not null.
        this(code, "");
    }

    public Response(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public Response(String content) {
        this(CODE_SUCCESS, content);
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // org.json drops a key put with null, so null content leaves "content" out of the
            // JSON.
            json.put("content", content);
        } catch (JSONException e) {
            // keys and values are always valid
        }
        return json.toString();
    }
}
