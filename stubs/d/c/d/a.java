package d.c.d;

/* Stand-in for the Megvii face SDK's (obfuscated) licence class of this name, which is not served.
 * There is no licence server here: no licence is ever granted, so the licence checks that use it
 * keep refusing. Not the real SDK. */
public interface a {
    /** The licence's expiration time; 0 or less when there is no valid licence. */
    long a();
}
