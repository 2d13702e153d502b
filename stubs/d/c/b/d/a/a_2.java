package d.c.b.d.a;

/* Stand-in for the Megvii ID-card SDK's (obfuscated) quality result type, which is not served;
 * only carried through the ID-card activity's woven calls. Not the real SDK. */
public class a_2 {
}
