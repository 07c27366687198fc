/*
 * Drives the title screen: a splash and intro sequence, a four-entry menu, and scrollable help and
 * about text pages, switched through the inherited mode field. Key presses change menuIndex, mode
 * or a page index, and render draws whatever the current mode and the static intro flags call for
 * on each frame. enter must run first to bind the canvas and its sprites, since drawing reads
 * them. Choosing the first entry either moves to the stage or, when the start flag is not 1, hands
 * an activation message to the Platform instance's send.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * mode 0 is the main menu, 1 is help and 2 is about.
 */
public final class MainMenu extends GameCanvas {
    private int menuIndex;
    private SpriteSheet background ;
    private SpriteSheet banner;
    private SpriteSheet logo;
    private SpriteSheet arrow;
    /**
     * These flags are static, so their state outlives any single MainMenu instance.
     */
    public static boolean  splashDone = false;
    public static boolean  inputReady = true;
    public static boolean  introRunning = true;
    public long       startTime;
    public long       holdStartTime;
    public int fadeStep;
    public boolean    fadeDone;
    public int  helpIndex;
    public final String[] helpText;
    public final String[] aboutText;

    public int          aboutIndex;

    /**
     * The banner fade begins at step 5, and the image paths are queued into the inherited
     * resources list; this menu is registered as the owner of the Platform instance.
     */
    public MainMenu() {
        this.menuIndex = 0;
        this.startTime = 0L;
        this.holdStartTime = 0L;
        final int[][] sourcePositions = { { 28, 28 }, { 56, 28 }, { 90, 22 }, { 112, 28 } };
        this.fadeStep = 5;
        this.fadeDone = false;
        this.helpIndex = 0;
        this.helpText = new String[] { "", "\u6e38\u620f\u7b80\u4ecb\uff1a", "", "\u7ecf\u5178\u7684\u6a2a\u7248\u8fc7\u5173", "\u67aa\u6218\u52a0\u4e0a\u4e30\u5bcc\u800c", "\u53c8\u534e\u4e3d\u7684\u6218\u6597\u573a", "\u666f\u3002\u73a9\u5bb6\u4e0d\u4ec5\u53ef", "\u4ee5\u5728\u6e38\u620f\u4e2d\u4f53\u9a8c", "\u975e\u540c\u4e00\u822c\u7684\u6740\u654c", "\u5feb\u611f\uff0c\u800c\u4e14\u73a9\u5bb6", "\u5c06\u4f1a\u83b7\u5f97\u4e00\u6b3e\u53c8", "\u4e00\u6b3e\u7684\u706b\u529b\u6b66\u5668\uff0c", "\u9047\u5230\u4e00\u961f\u53c8\u4e00\u961f", "\u524d\u6765\u963b\u51fb\u7684\u654c\u4eba\uff0c", "\u53ea\u6709\u987d\u5f3a\u5730\u62fc\u640f", "\u5230\u6700\u540e\u624d\u80fd\u53d1\u73b0", "\u80cc\u540e\u7684\u60ca\u5929\u5927\u9634", "\u8c0b\u3002", "", "\u64cd\u4f5c\u8bf4\u660e\uff1a", "", "\u5de6\u53f3\u621646\u63a7\u5236\u4eba", "\u7269\u5de6\u53f3\u79fb\u52a8\uff1b\u4e0a", "\u62162\u4e3a\u4eba\u7269\u8df3\u8dc3", "\u4e0b\u62168\u63a7\u5236\u4eba\u7269", "\u4e0b\u8e72\uff1b\u6570\u5b57\u952e5", "\u6216\u8005\u4e2d\u952e\u4e3a\u5c04\u51fb", "1\u53f7\u952e\u5207\u6362\u6b66\u5668\u3002", "\u5de6\u8f6f\u952e\u786e\u5b9a", "\u53f3\u8f6f\u952e\u53d6\u6d88" };
        this.aboutText = new String[] { "\u5173\u4e8e\u6e38\u620f", "", "\u516c\u53f8\u4fe1\u606f\uff1a", "\u793a\u4f8b\u516c\u53f8", "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-12345678" };
        this.aboutIndex = 0;
        this.resources = new Vector<String>();
        this.resources.addElement("/images/sheel.png");
        this.resources.addElement("/images/words.png");
        this.resources.addElement("/images/enemy0.png");
        this.resources.addElement("/images/enemy1.png");
        this.resources.addElement("/images/mine.png");
        this.resources.addElement("/images/mine_blust.png");
        this.resources.addElement("/images/logo.png");
        this.resources.addElement("/images/jian.png");
        this.resources.addElement("/images/sound.png");
        Platform.instance().owner = this;
    }
    public final void showMenu() {
        canvas.start();
        this.mode = 0;
        this.menuIndex = 0;
        GameMid.display.setCurrent(canvas);
    }
    /**
     * Sets the same start flag that keyPressed checks to 1 before switching to the stage, so later
     * selections of the first entry go straight to the stage.
     */
    public final void startGame() {
        canvas.start();
        Platform.setFlag("start", 1);
        canvas.director.changeScreen(this, canvas.stage, true);
        GameMid.display.setCurrent(canvas);
    }
    public final void keyPressed(final int keyCode) {
        if (this.mode == 0) {
            // The first key while inputReady is false is consumed only to set it, and no key acts
            // until the banner fade has finished.
            if (!MainMenu.inputReady) {
                MainMenu.inputReady = true;
                return;
            }
            if (!this.fadeDone) {
                return;
            }
            // Keys 6, 5 and 53 activate the highlighted entry: 0 starts or prompts, 1 opens help,
            // 2 opens about and 3 quits.
            if (keyCode == 6 || keyCode == 5 || keyCode == 53) {
                if (this.menuIndex == 0) {
                    final Platform billing = Platform.instance();
                    // not activated yet: show the activation prompt instead of starting
                    if (Platform.getFlag("start") != 1) {
                      GameCanvas2.gameThread = null;
		              billing.message = "\u70b9\u51fb\u201c\u6fc0\u6d3b\u201d\uff0c\u77ed\u4fe1\u70b9\u64ad\u8d85\u70ab\u6e38\u620f\u52a8\u753b\uff0c\u83b7\u5f97\u7ec8\u8eab\u6fc0\u6d3b\u6e38\u620f\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d391\u5143/\u6761\uff08\u51714\u6761\uff0c\u5408\u8ba14\u5143\uff09\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\n\u7ecf\u5178\u7684\u6a2a\u7248\u8fc7\u5173\u67aa\u6218\u52a0\u4e0a\u4e30\u5bcc\u800c\u53c8\u534e\u4e3d\u7684\u6218\u6597\u573a\u666f\u3002\u73a9\u5bb6\u4e0d\u4ec5\u53ef\u4ee5\u5728\u6e38\u620f\u4e2d\u4f53\u9a8c\u975e\u540c\u4e00\u822c\u7684\u6740\u654c\u5feb\u611f\uff0c\u800c\u4e14\u73a9\u5bb6\u5c06\u4f1a\u83b7\u5f97\u4e00\u6b3e\u53c8\u4e00\u6b3e\u7684\u706b\u529b\u6b66\u5668\uff0c\u9047\u5230\u4e00\u961f\u53c8\u4e00\u961f\u524d\u6765\u963b\u51fb\u7684\u654c\u4eba\uff0c\u53ea\u6709\u987d\u5f3a\u5730\u62fc\u640f\u5230\u6700\u540e\u624d\u80fd\u53d1\u73b0\u80cc\u540e\u7684\u60ca\u5929\u5927\u9634\u8c0b\u3002";
		              billing.send(new Integer(0));
                    } else {
                        MainMenu.canvas.director.changeScreen(this, MainMenu.canvas.stage, true);
                    }
                    return;
                }
                if (this.menuIndex == 1) {
                    this.mode = 1;
                    return;
                }
                if (this.menuIndex == 2) {
                    this.mode = 2;
                    return;
                }
                if (this.menuIndex == 3) {
                    MainMenu.canvas.quit();
                    return;
                }
            }
            else
            {
            	// Keys 3 and 4 move the highlight through entries 0 to 3 with wraparound, e.g. key
            	// 3 at entry 0 lands on 3 and key 4 at entry 3 lands on 0.
            	if (keyCode == 3) {
	                --this.menuIndex;
	                if (this.menuIndex < 0) {
	                    this.menuIndex = 3;
	                    return;
	                }
	            } else if (keyCode == 4) {
	                ++this.menuIndex;
	                if (this.menuIndex > 3) {
	                    this.menuIndex = 0;
	                    return;
	                }
	            }
            }
        } else if (this.mode == 1) {
            int helpIndex = this.helpIndex;
            if (keyCode == 7) {
                this.mode = 0;
                this.menuIndex = 0;
                return;
            }
            if (keyCode == 1) {
                if (--helpIndex < 0) {
                    helpIndex = this.helpText.length - 1;
                }
            } else if (keyCode == 2) {
                ++helpIndex;
            }
            else
            	return;
            this.helpIndex = helpIndex;
        } else if (this.mode == 2) {
            // Same scrolling rules as help, applied to the about lines.
            int aboutIndex = this.aboutIndex;
            if (keyCode == 7) {
                this.mode = 0;
                this.menuIndex = 0;
                return;
            }
            if (keyCode == 1) {
                if (--aboutIndex < 0) {
                    aboutIndex = this.aboutText.length - 1;
                }
            } else if (keyCode == 2) {
                ++aboutIndex;
            }
            else
            	return;
            this.aboutIndex = aboutIndex;
        }
    }

	public final void render() {
        if (this.mode == 0) {
            // While introRunning is set, only the intro screen is drawn each frame.
            if (MainMenu.introRunning) {
                this.drawIntro();
                return;
            }
            // The first frame records startTime; a later frame whose elapsed time is not negative
            // marks the splash done, and until then the full-screen logo is shown.
            if (this.startTime == 0L) {
                this.startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.startTime >= 0) {
                MainMenu.splashDone = true;
            }
            if (!MainMenu.splashDone) {
                MainMenu.canvas.drawSprite(0, 0, this.logo, 0, 0, 240, 320, true);
                return;
            }
            // After the splash, one frame records holdStartTime, and a frame at least 1000 ms
            // later sets both introRunning and inputReady to true.
            if (this.holdStartTime == 0L) {
                this.holdStartTime = System.currentTimeMillis();
                return;
            }
            if (System.currentTimeMillis() - this.holdStartTime >= 1000L) {
                MainMenu.introRunning = (MainMenu.inputReady = true);
            }
        } else if (this.mode == 1) {
            this.drawText(MainMenu.canvas.graphics, this.helpText, this.helpIndex, 0);
        } else if (this.mode == 2) {
            this.drawText(MainMenu.canvas.graphics, this.aboutText, this.aboutIndex, 1);
        }
    }

    public final void keyReleased(final int keyCode) {
    }
    
    private void drawIntro() {
        MainMenu.canvas.drawSprite(0, 0, this.background, 0, 0, 240, 320, true);
        // Each frame decrements fadeStep and reveals more of the banner's first row: at step 5 the
        // slice is 0 px tall and 15 px lower, at step 0 it is the full 15 px in its resting place.
        // fadeDone is set after step 0 is drawn, so the fade takes six frames.
        if (!this.fadeDone) {
            MainMenu.canvas.drawSprite( GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 20 + this.fadeStep * 3, this.banner, 0, this.fadeStep * 3, 82, 15 - this.fadeStep * 3, true);
            if (--this.fadeStep < 0) {
                this.fadeDone = true;
            }
        }
        else
        {
            // The parity of the truncated millisecond clock times 2 gives an offset of a couple of
            // pixels, applied in opposite directions to the two arrows; the two calls differ only
            // in their last flag.
            final int n = (int)System.currentTimeMillis() % 2 * 2;
        	MainMenu.canvas.drawSprite(GameCanvas.screenWidth / 2 - 44 + n, GameCanvas.screenHeight - 19, this.arrow, 0, 0, 9, 13, true);
        	MainMenu.canvas.drawSprite(GameCanvas.screenWidth / 2 + 31 - n, GameCanvas.screenHeight - 19, this.arrow, 0, 0, 9, 13, false);
        	if (this.menuIndex < 4) {
        		drawSelector(this.menuIndex, GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 20);
        	}
        }
    }

    /**
     * Clears the screen to black and draws white lines from index n, centered at x 120 and 18 px
     * apart, up to screenHeight/18 + 1 lines. For a 320 px screen that limit is 17, so lines n to
     * n+17 are drawn at y 0 to 306. Anchor 17 is Graphics.HCENTER | Graphics.TOP, and n2 picks
     * which stored index to reset: 0 for help, any other value for about.
     */
    private void drawText( final Graphics graphics, final String[] array, int n, final int n2) {
        graphics.setFont(Font.getFont(0, 0, 8));
        final int n3 = GameCanvas.screenHeight / 18;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
        graphics.setColor(255, 255, 255);
        if (n < 0) {
            n = 0;
        }
        // An index past the last line resets the stored help or about index to 0.
        if (n >= array.length) {
            n = 0;
            if (n2 == 0) {
                this.helpIndex = 0;
            }
            else {
                this.aboutIndex = 0;
            }
        }
        for (int i = n; i < array.length && i - n <= n3; ++i) {
            graphics.drawString(array[i], 120, (i - n) * 18, 17);
        }
        // Leaves the color set to black for later drawing.
        graphics.setColor(0);
    }

    private void drawSelector(final int index, final int x, final int y) {
        // Each menu entry is a 15 px row of the banner image, selected by index.
        MainMenu.canvas.drawSprite(x, y, this.banner, 0, index * 15, 82, 15, true);
    }

    /**
     * Does nothing before enter has set the canvas.
     */
    public final void release() {
        if (super.canvas != null) {
            super.canvas.release();
        }
    }

    /**
     * Must run before render, since background, banner, logo and arrow stay null until fetched
     * here; the menu highlight is also reset to the first entry.
     */
    public final void enter(final GameCanvas2 canvas) {
        super.canvas = canvas;
        this.menuIndex = 0;
        this.background = super.canvas.getSprite(0);
        this.banner = super.canvas.getSprite(1);
        this.logo = super.canvas.getSprite(6);
        this.arrow = super.canvas.getSprite(7);
    }

   
}
