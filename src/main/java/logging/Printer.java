/*
 * Output sink that Logger checks with isLoggable before calling print.
 */
package logging;

public interface Printer {

    void print(String tag, String msg);

    boolean isLoggable(int level);
}
