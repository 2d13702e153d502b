package d.c.d;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Megvii face SDK's (obfuscated) licence class of this name, which is not served.
 * There is no licence server here: no licence is ever granted, so the licence checks that use it
 * keep refusing. Not the real SDK. */
public class b_2 {
    private final Context context;
    private final List<a> managers = new ArrayList<>();

    public b_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Adds a licence manager whose licence c() fetches. */
    public void a(a manager) {
        managers.add(manager);
    }

    /** Would ask the licence server for the managers' licences for uuid; there is none. */
    public String c(String uuid) {
        return null;
    }
}
