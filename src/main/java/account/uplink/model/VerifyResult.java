/*
 * Reads the required "ticket" string from a JSON response; getString throws JSONException when it
 * is missing, and toString shows only the ticket.
 */
package account.uplink.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyResult {
    public final String ticket;

    public VerifyResult(JSONObject jsonObject) throws JSONException {
        ticket = jsonObject.getString("ticket");
    }

    @Override
    public String toString() {
        return "UpLinkVerifyResult{" +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
