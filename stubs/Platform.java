import java.util.Hashtable;

/**
 * Stand-in for the carrier SMS billing SDK, which cannot be had here. Flags are kept in memory
 * only. send() answers every prompt unpaid: it calls the owner's showMenu(), never startGame(),
 * and sets no flag. onFrameEnd() is the listener call that Animation makes; it does nothing here.
 */
public final class Platform {
    private static Platform instance;
    private static final Hashtable flags = new Hashtable();

    public MainMenu owner;
    public String message;

    public static Platform instance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static int getFlag(final String name) {
        final Integer value = (Integer) flags.get(name);
        return value == null ? 0 : value.intValue();
    }

    public static void setFlag(final String name, final int value) {
        flags.put(name, new Integer(value));
    }

    /**
     * Shows the prompt held in message; the answer here is always unpaid.
     */
    public final void send(final Object request) {
        this.owner.showMenu();
    }

    public final void onFrameEnd() {
    }
}
