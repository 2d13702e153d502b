// Stand-in for an obfuscated library's precondition helper (a.a(x) is checkNotNull). Not the
// library's code.
package g.b;

public class a {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
