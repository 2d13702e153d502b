package d.c.b;

import android.content.Context;

/* Stand-in for the Megvii face SDK's (obfuscated) licence class of this name, which is not served.
 * There is no licence server here: no licence is ever granted, so the licence checks that use it
 * keep refusing. Not the real SDK. */
public class b_2 implements d.c.d.a {
    public b_2(Context context) {
    }

    @Override
    public long a() {
        return 0;
    }
}
