/*
 * MIDlet entry point: the constructor builds the settings, creates the canvas, shows it and starts
 * it, then fills in the app code, name and mode. The lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMid extends MIDlet {
	public GameCanvas2 canvas;

	public static Display display;
	public GameMid() {
		display = Display.getDisplay(this);
		GameSettings s = GameSettings.create(240, 320, -6, -7, false, display);
		canvas = new GameCanvas2(this);
		display.setCurrent(canvas);
		canvas.start();
		s.appCode = "APP_CODE_PLACEHOLDER";
		s.appName = "APP_NAME_PLACEHOLDER";
		s.mode = 4;
	}
	public void pauseApp() {}
	public void startApp() throws MIDletStateChangeException {}
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
}
