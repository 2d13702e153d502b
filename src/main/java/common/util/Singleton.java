package common.util;

/**
 * A lazily made single instance: create runs once, on the first get.
 */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    /**
     * Synchronized so two threads never both run create. If create returns null, the next get
     * calls it again.
     */
    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
