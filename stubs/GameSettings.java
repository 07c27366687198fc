import javax.microedition.lcdui.Display;

/**
 * Stand-in for the carrier billing SDK's settings, which cannot be had here. It keeps the screen
 * that GameMid passes to create (ProgressBar reads it back through current(), with its origin at
 * the centre) and the fields GameMid sets. The soft key codes, the flag and the display are not
 * used by this stand-in.
 */
public final class GameSettings {
    private static GameSettings current;

    public int width;
    public int height;
    public int originX;
    public int originY;
    public String appCode;
    public String appName;
    public int mode;

    public static GameSettings create(final int width, final int height, final int leftSoftKey, final int rightSoftKey, final boolean flag, final Display display) {
        final GameSettings settings = new GameSettings();
        settings.width = width;
        settings.height = height;
        settings.originX = width / 2;
        settings.originY = height / 2;
        current = settings;
        return settings;
    }

    public static GameSettings current() {
        return current;
    }
}
