package framework.plugin.model;

/**
 * A class registered in the runtime under an entry or extension name (e.g.
 * "entry.fingerprintPay"), which the runtime loads by its class name.
 */
public class Assembly {
    private final String name;
    private final String className;

    /**
     * Both values are fixed at construction; neither is checked for null.
     */
    public Assembly(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }
}
