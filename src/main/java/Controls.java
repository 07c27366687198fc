/**
 * Keys held down, set by GameplayScreen's key handlers and read by PlayerCharacter each frame.
 * spin is the down key (crouch); special is the '1' key (the weapon wheel).
 */
public final class Controls {
    public static boolean left;
    public static boolean right;
    public static boolean fire;
    public static boolean spin;
    public static boolean jump;
    public static boolean special;
}
