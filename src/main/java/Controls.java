/**
 * Keys held down, set by GameplayScreen's key handlers and read by PlayerCharacter each frame.
 * crouch is the down key; weaponWheel is the '1' key.
 */
public final class Controls {
    public static boolean left;
    public static boolean right;
    public static boolean fire;
    public static boolean crouch;
    public static boolean jump;
    public static boolean weaponWheel;
}
