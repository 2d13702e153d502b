package braneto.hybrid;

/**
 * A payment-page feature: the mode of each action and the action itself.
 */
public interface HybridFeature {
    /**
     * CALLBACK features answer later through the request's Callback.
     */
    enum Mode {
        SYNC, ASYNC, CALLBACK
    }

    /**
     * @return the action's mode, or null when the action is not supported
     */
    Mode getInvocationMode(Request request);

    Response invoke(Request request);
}
