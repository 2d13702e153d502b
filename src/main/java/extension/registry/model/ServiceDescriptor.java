package extension.registry.model;

/**
 * An extension registered by a module: its id and the class that implements it.
 */
public interface ServiceDescriptor {
    String getId();

    /**
     * The implementing class is given by name, not as a Class object.
     */
    String getClassName();
}
