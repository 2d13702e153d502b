package registry.entry.meta;

/**
 * What the registry knows of an entry id: the class that serves it, whether it is enabled (it has
 * a class) and whether it is blocked for callers outside the app (it is not exported).
 */
public class EntryMeta {
    private final String id;
    private final String className;
    private final boolean exported;

    public EntryMeta(String id, String className, boolean exported) {
        this.id = id;
        this.className = className;
        this.exported = exported;
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Only a null class name disables the id.
     */
    public boolean isEnabled() {
        return className != null;
    }

    /**
     * This is just the negation of exported.
     */
    public boolean isBlocked() {
        return !exported;
    }
}
