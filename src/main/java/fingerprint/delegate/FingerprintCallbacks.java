/*
 * Declares the callback an identification check reports to: either a matched int id or no match.
 */
package fingerprint.delegate;

/**
 * 提供回调接口
 */
public class FingerprintCallbacks {
    /**
     * 指纹校验回调接口
     */
    public interface IdentifyCallback {
        void onIdentified(int id);

        void onNoMatch();
    }


}
