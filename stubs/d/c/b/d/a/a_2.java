package d.c.b.d.a;

/* Stand-in for the Megvii ID-card SDK's (obfuscated) quality result type, which is not served; made
 * by the quality assessment stand-in d.c.b.a. Not the real SDK. */
public class a_2 {
    /** Whether the card area is fit. */
    public boolean a;
    /** Why it is not, or null. */
    public String b;
    /** The card area as a JPEG when it is fit. */
    public byte[] c;

    @Override
    public String toString() {
        return a ? "fit, " + c.length + " bytes" : b;
    }
}
