package me.selsarel.landsdiscordbot.core.id.factory;

public class ServiceHolder {
    // The factory used for generating ULIDs.
    private final ServiceFactory factory;
    private static ServiceHolder instance;

    public static ServiceHolder getInstance() {
        return instance;
    }

    public ServiceFactory getFactory() {
        return factory;
    }

    // Registers the single holder instance for the provided factory.
    public ServiceHolder(ServiceFactory ULIDFactory) {
        // Only one holder per process; later constructions throw instead of replacing the factory.
        if (instance != null) throw new IllegalStateException("Already initialized");
        instance = this;
        this.factory = ULIDFactory;
    }

}
