package dralelix.sdk.core.events;

/**
 * Entry point of the event framework: the registry that brings devices up and the dispatcher
 * that carries commands to them.
 */
public class DralelixManager {

    private static final DralelixManager INSTANCE = new DralelixManager();

    private final EventRegistry eventRegistry = new EventRegistry();
    private final CommandDispatcher commandDispatcher = new CommandDispatcher();

    private DralelixManager() {
    }

    public static DralelixManager getInstance() {
        return INSTANCE;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public CommandDispatcher getCommandDispatcher() {
        return commandDispatcher;
    }
}
