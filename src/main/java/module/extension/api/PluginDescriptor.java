package module.extension.api;

/**
 * An entry registered by a module: its id, the EntryProvider class that serves it, and whether
 * callers outside the app may open it.
 */
public interface PluginDescriptor {
    String getId();

    String getClassName();

    /**
     * False keeps callers outside the app from opening the entry.
     */
    boolean isExported();
}
