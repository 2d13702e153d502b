package braneto.hybrid;

import com.braneto.internal.hybrid.HybridManager;

/**
 * Lets a CALLBACK-mode feature answer later, to the page that asked.
 */
public class Callback {
    private final HybridManager manager;
    private final PageContext pageContext;
    private final String jsCallback;

    public Callback(HybridManager manager, PageContext pageContext, String jsCallback) {
        this.manager = manager;
        this.pageContext = pageContext;
        this.jsCallback = jsCallback;
    }

    /**
     * Can be called after invoke returns; the answer is routed to the page and JS callback
     * captured at creation.
     */
    public void callback(Response response) {
        manager.callback(response, pageContext, jsCallback);
    }
}
