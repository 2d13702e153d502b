package modular.framework.entry;

import extension.registry.model.ServiceDescriptor;
import module.extension.api.PluginDescriptor;

/**
 * One entry that a module registers: its id (name), the class that serves it, the provider (the
 * extension point it belongs to), and whether it is exported and runs isolated. Entries of the
 * common entry provider are the module's plugins; the others are extensions of their point.
 */
public final class ModuleEntry implements PluginDescriptor, ServiceDescriptor {
    private final String name;
    private final String className;
    private final String provider;
    private final boolean exported;
    private final boolean isolated;

    private ModuleEntry(Builder params) {
        name = params.name;
        className = params.className;
        provider = params.provider;
        exported = params.exported;
        isolated = params.isolated;
    }

    @Override
    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public boolean isExported() {
        return exported;
    }

    public boolean isIsolated() {
        return isolated;
    }

    /**
     * Builder of a {@link ModuleEntry}.
     */
    public static final class Builder {
        private String name;
        private String className;
        private String provider;
        private boolean exported;
        private boolean isolated;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder setProvider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder setExported(boolean exported) {
            this.exported = exported;
            return this;
        }

        public Builder setIsolated(boolean isolated) {
            this.isolated = isolated;
            return this;
        }

        public ModuleEntry build() {
            return new ModuleEntry(this);
        }
    }
}
