import java.util.Vector;

/**
 * Screen state driven by GameCanvas2; sizes default to the 240x320 display.
 */
public abstract class GameCanvas {
  public abstract void enter(GameCanvas2 w);

  public abstract void update();

  public abstract void keyPressed(int code);

  public abstract void keyReleased(int code);

  public abstract void paint();

  public Vector sprites;

  public GameCanvas2 canvas;
  public int stageIndex;

  public int frameCount = 0;

  public static int screenWidth = 240;
  public static int screenHeight = 320;
}
