package braneto.hybrid;

import android.webkit.WebView;

/**
 * One call from a payment page: action, raw params, the page and the native side.
 */
public class Request {
    /**
     * A plain holder; every field stays null until its setter is called, and rawParams stays
     * unparsed here.
     */
    private String action;
    private String rawParams;
    private PageContext pageContext;
    private WebView view;
    private NativeInterface nativeInterface;
    /**
     * The Callback a CALLBACK-mode feature uses to answer after invoke returns.
     */
    private Callback callback;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRawParams() {
        return rawParams;
    }

    public void setRawParams(String rawParams) {
        this.rawParams = rawParams;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public WebView getView() {
        return view;
    }

    public void setView(WebView view) {
        this.view = view;
    }

    public NativeInterface getNativeInterface() {
        return nativeInterface;
    }

    public void setNativeInterface(NativeInterface nativeInterface) {
        this.nativeInterface = nativeInterface;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
