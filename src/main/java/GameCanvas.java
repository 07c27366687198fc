/*
 * Abstract screen base: subclasses get enter, release, key and render calls, and share the current
 * GameCanvas2, a mode, a frame counter and the 240x320 screen size.
 */
import java.util.Vector;

public abstract class GameCanvas {
  public abstract void enter(GameCanvas2 w);

  public abstract void release();

  public abstract void keyPressed(int code);

  public abstract void keyReleased(int code);

  public abstract void render();

  public Vector resources;

  public static GameCanvas2 canvas;
  public GameCanvas2 game;
  public int mode;

  public int frameCount = 0;

  public static int screenWidth = 240;
  public static int screenHeight = 320;
}
