/*
 * Keeps one RegisterManager per RegisterKey, each with slots for an image loader, a connection and
 * an account provider that callers register, read back and unregister. get builds the manager on
 * first use and returns that same instance for the key afterwards. release empties all three slots
 * and removes the manager from the map, so a later get with that key builds a fresh, empty one.
 */
package com.norlatix.register;

import com.norlatix.register.function.IConnection;
import com.norlatix.register.function.ImageLoader;
import com.norlatix.register.function.RegisterKey;
import com.norlatix.sdk.INorlatixAccountProvider;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class RegisterManager {
    /**
     * WeakHashMap holds its keys weakly, so an entry can vanish once the key is not strongly
     * reachable elsewhere; the values are held strongly.
     */
    private static final Map<RegisterKey, RegisterManager> sRegisterMap = new WeakHashMap<>();
    /**
     * The key is held weakly because a strong reference from the value to its own key would keep
     * the WeakHashMap entry alive.
     */
    private WeakReference<RegisterKey> mKey;


    private IConnection mConnection;


    private ImageLoader mImageLoader;
    private INorlatixAccountProvider mAccountProvider;

    private RegisterManager(RegisterKey key) {
        mKey = new WeakReference<>(key);
    }


    /**
     * A null key throws IllegalArgumentException instead of creating a manager.
     */
    public static RegisterManager get(RegisterKey key){
        if (key == null) {
            throw new IllegalArgumentException("illegal scenes argument");
        }
        RegisterManager manager = null;
        if (!sRegisterMap.containsKey(key)) {
            manager = new RegisterManager(key);
            sRegisterMap.put(key, manager);
        } else {
            manager = sRegisterMap.get(key);
        }

        return manager;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
    public void registerImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void registerConnection(IConnection connection) {
        mConnection = connection;
    }
    public void registerAccountProvider(INorlatixAccountProvider provider) {
        mAccountProvider = provider;
    }
    public INorlatixAccountProvider getAccountProvider() {
        return mAccountProvider;
    }
    public IConnection getConnection() {
        return mConnection;
    }
    public void unregisterAccountProvider() {
        mAccountProvider = null;
    }
    public void unregisterConnection() {
        mConnection = null;
    }

    public void unRegisterImageLoader() {
        mImageLoader = null;
    }
    /**
     * After release the getters return null, and this instance is no longer the one get hands out.
     */
    public void release() {
        mAccountProvider = null;
        mImageLoader = null;
        mConnection = null;
        sRegisterMap.remove(mKey.get());
        mKey.clear();
    }



}
