package app.ExpDefinitions;

/**
 * The kinds of node of an experiment tree: a domain holds layers, a layer (container) holds
 * experiments or domains.
 */
public enum ExpType {
    /**
     * Each ExpNode carries one of these, which getType reports.
     */
    TYPE_DOMAIN, TYPE_LAYER, TYPE_EXPERIMENT
}
