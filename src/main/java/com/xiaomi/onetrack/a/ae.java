/*
 * Background task that turns the given map into a JSON object, combines it through c_2.b with
 * fields of its owner and the stored ot_profile_increment value, and passes the result on under
 * that same name.
 */
package com.xiaomi.onetrack.a;

import java.util.Map;

import org.json.JSONObject;

class ae implements Runnable {
    final Map a;
    final f_2 b;

    ae(f_2 owner, Map map) {
        this.b = owner;
        this.a = map;
    }

    @Override
    public void run() {
        try {
            JSONObject profile = f_2.access$9900(this.b, "ot_profile_increment");
            this.b.b.a("ot_profile_increment", c_2.b(new JSONObject(this.a), this.b.f, this.b.h, profile, this.b.i));
        } catch (Exception e) {
            // Errors, JSON conversion included, are only logged under the OneTrackImp tag and
            // never rethrown.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("userProfileIncrement map error:");
            stringBuilder.append(e.toString());
            com.xiaomi.onetrack.h.q.b("OneTrackImp", stringBuilder.toString());
        }
    }
}
