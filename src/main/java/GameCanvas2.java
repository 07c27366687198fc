/*
 * Runs the game's full-screen canvas: a background thread asks for a repaint every 100 ms, paint
 * hands each frame to the current scene (or to the director's loading display), and key events go
 * to that scene as absolute key codes. It owns a pool of 50 sprite sheets handed out in order by
 * createSprite, plus shared values such as gold and lives. drawText moves an array of strings
 * along the nine-point path in xTable and yTable over many calls, keeping its progress in the text
 * fields between frames. graphics is set only during paint, so drawSprite draws nothing when
 * called at any other time.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements Runnable {
    public GameMid midlet;
    /**
     * Static and read by Sprite: modes 2 and 3 add 12 pixels to a landing offset, and mode 3 has
     * its own tile test.
     */
    public static int screenMode = 1;
    public int lives = 3;
    public Graphics graphics;
    public int gold = 100;
    public MainMenu menu;
    public GameplayScreen stage;
    public SceneDirector director;
    public GameCanvas scene;
    /**
     * The run loop keeps going only while this field still refers to its own thread. start
     * replaces it and quit clears it, so the old loop ends after its current sleep.
     */
    public static Thread gameThread;
    public SpriteSheet[] sprites;
    public int spriteCount = 0;
    /**
     * Field initialisers run before the constructor body, so the path tables are built from these
     * values, 20 and 36.
     */
    public byte xOffsetBase = 20;
    public byte yOffsetBase = 36;
    public int[] xTable;
    public int[] yTable;
    /**
     * For drawText, textStart to textEnd is the window of lines on the path, textPos is the path
     * index of the leading line, textLimit is the path index where lines rest, and textPhase is 0
     * while lines enter, 1 while they hold and 2 while they leave.
     */
    public int textEnd = 0;
    public int textPos = 0;
    public int textStart = 0;
    public int textLimit = 4;
    public long lastTextTime = 0L;
    public int textPhase = 0;
    private Random random;

    public GameCanvas2(GameMid midlet) {
        // Nine path points. Each x is shifted by 32 - xOffsetBase, so the first is 176 - 20 + 32
        // = 188. Each y is shifted by -yOffsetBase, so the first is 77 - 36 = 41.
        this.xTable = new int[]{176 - xOffsetBase + 32, 172 - xOffsetBase + 32, 156 - xOffsetBase + 32, 123 - xOffsetBase + 32, 88 - xOffsetBase + 32, 53 - xOffsetBase + 32, 20 - xOffsetBase + 32, 4 - xOffsetBase + 32, 0 - xOffsetBase + 32};
        this.yTable = new int[]{77 - yOffsetBase, 85 - yOffsetBase, 91 - yOffsetBase, 93 - yOffsetBase, 96 - yOffsetBase, 93 - yOffsetBase, 91 - yOffsetBase, 85 - yOffsetBase, 77 - yOffsetBase};
        this.random = new Random(System.currentTimeMillis());
        this.midlet = midlet;
        super.setFullScreenMode(true);
        this.sprites = new SpriteSheet[50];

        // Every slot is filled up front, so createSprite and release never meet a null entry.
        for (int i = 49; i >= 0; --i) {
            this.sprites[i] = new SpriteSheet();
        }

        this.stage = new GameplayScreen();
        this.menu = new MainMenu();
        this.director = new SceneDirector();
        this.director.bind(this);
        this.director.changeScreen(null, this.menu, false);
    }

    public final void paint(Graphics g) {
        this.graphics = g;
        // While the director loads a scene's images, the frame shows its progress instead.
        if (!this.director.drawLoading(g)) {
            this.scene.render();
        }
        this.graphics = null;
    }

    public final void keyPressed(int keyCode) {
        // A negative code and a positive code of the same size reach the scene as the same value.
        this.scene.keyPressed(Math.abs(keyCode));
    }

    public final void hideNotify() {
        // Only the gameplay screen in mode 0 is moved to mode 2 when the canvas is hidden. Other
        // scenes and modes are left as they are.
        if (this.scene == this.stage && this.stage.mode == 0) {
            this.scene.mode = 2;
        }

    }

    public final void keyReleased(int keyCode) {
        this.scene.keyReleased(Math.abs(keyCode));
    }

    private void repaintCanvas() {
        try {
            if (this.scene == null) {
                return;
            }

            // serviceRepaints blocks until paint has run, so each pass of the loop finishes a
            // frame before it sleeps.
            super.repaint(0, 0, 240, 320);
            super.serviceRepaints();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void run() {
        Thread current = Thread.currentThread();

        try {
            while (current == gameThread) {
                this.repaintCanvas();

                System.out.println("------------------");
                Thread.sleep(100);
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void release() {
        // Resetting spriteCount makes createSprite fill the pool again from slot 0.
        for (int i = this.sprites.length - 1; i >= 0; --i) {
            this.sprites[i].release();
        }
        this.spriteCount = 0;
    }

    public final boolean drawText(Enemy enemy, String[] lines) {
        this.graphics.setColor(16735241);
        int line;
        int rest;
        if (this.textPhase == 0) {
            for (line = this.textStart; line <= this.textEnd; ++line) {
                // The path index is textPos minus the line's offset from textStart, so each later
                // line trails one point behind the line before it.
                this.graphics.drawString(lines[line], this.xTable[this.textPos - line + this.textStart], this.yTable[this.textPos - line + this.textStart], 20);
            }

            ++this.textPos;
            int placed;
            if (this.textPos > this.textLimit) {
                this.textPos = this.textLimit;

                for (placed = 0; placed < this.textStart; ++placed) {
                    // Lines that have already reached the rest point are drawn in a row starting
                    // at xTable[textLimit], 20 pixels apart.
                    this.graphics.drawString(lines[placed], this.xTable[this.textLimit] + placed * 20, this.yTable[this.textLimit], 20);
                }

                ++this.textStart;
                if (this.textStart >= lines.length - 1) {
                    this.textPhase = 1;
                }
            }

            ++this.textEnd;
            if (this.textEnd >= lines.length) {
                this.textEnd = lines.length - 1;
            }

            return false;
        } else if (this.textPhase == 1) {
            for (line = 0; line <= this.textEnd; ++line) {
                this.graphics.drawString(lines[line], this.xTable[this.textLimit] + line * 20, this.yTable[this.textLimit], 20);
            }

            // The one-second hold is timed from the first call in phase 1, and enemy.readyToRemove is
            // set only when it ends.
            if (this.lastTextTime == 0L) {
                this.lastTextTime = System.currentTimeMillis();
                return false;
            } else {
                // hold the full text for one second
                if (System.currentTimeMillis() - this.lastTextTime > 1000L) {
                    // textPos stays at textLimit, so in phase 2 the lines leave from the rest
                    // point toward the last path point.
                    ++this.textPhase;
                    this.lastTextTime = 0L;
                    this.textEnd = 0;
                    this.textStart = 0;
                    if (enemy != null) {
                        enemy.readyToRemove = true;
                    }
                }

                return false;
            }
        } else {
            for (line = this.textStart; line <= this.textEnd; ++line) {
                this.graphics.drawString(lines[line], this.xTable[this.textPos - line + this.textStart], this.yTable[this.textPos - line + this.textStart], 20);
            }

            ++this.textPos;
            // Until the leading line reaches the last path point, the lines not yet moving stay in
            // their row at the rest point.
            if (this.textPos <= this.xTable.length - 1) {
                for (rest = this.textEnd + 1; rest < lines.length; ++rest) {
                    this.graphics.drawString(lines[rest], this.xTable[this.textLimit] + rest * 20, this.yTable[this.textLimit], 20);
                }
            } else {
                // At the end of the path the leading line is dropped by moving textStart forward.
                this.textPos = this.xTable.length - 1;
                ++this.textStart;
                if (this.textStart > lines.length - 1) {
                    this.textPhase = 0;
                    this.textEnd = 0;
                    this.textPos = 0;
                    this.textStart = 0;
                    return true;
                }
            }

            ++this.textEnd;
            if (this.textEnd >= lines.length) {
                this.textEnd = lines.length - 1;
            }

            return false;
        }
    }

    /**
     * The result lies in min..max. With randomInt(1, 10), the range size is 10, so a raw value of
     * 37 gives 37 % 10 + 1 = 8.
     */
    public final int randomInt(int min, int max) {
        int value;
        if ((value = this.random.nextInt()) < 0) {
            value = -value;
        }

        return value % (max + 1 - min) + min;
    }

    /**
     * Precondition: fewer than 50 sheets have been created since the last release, because
     * spriteCount indexes the fixed pool.
     */
    public final SpriteSheet createSprite(String path) {
        this.sprites[this.spriteCount].load(path);
        ++this.spriteCount;
        return this.sprites[this.spriteCount - 1];
    }

    public final SpriteSheet getSprite(int index) {
        // An index outside 0..49 gives null rather than an exception.
        return index >= 0 && index < 50 ? this.sprites[index] : null;
    }

    // draws a clipped region of the sheet; mirrored when noMirror is false
    public final void drawSprite(int x, int y, SpriteSheet sheet, int srcX, int srcY, int width, int height, boolean noMirror) {
        if (sheet.image != null && this.graphics != null) {
            if (noMirror) {
                this.graphics.setClip(x, y, width, height);
                // The whole image is drawn shifted by the source offset, and the clip keeps only
                // the width by height region at x, y. Anchor 20 is TOP | LEFT.
                this.graphics.drawImage(sheet.image, x - srcX, y - srcY, 20);
                // The clip goes back to the full 240 by 320 screen, so later drawing is not cut.
                this.graphics.setClip(0, 0, 240, 320);
            } else {
                this.graphics.setClip(x, y, width, height);
                // Transform 2 is the MIDP mirror transform, which flips the region horizontally.
                this.graphics.drawRegion(sheet.image, srcX, srcY, width, height, 2, x, y, 20);
                this.graphics.setClip(0, 0, 240, 320);
            }

        }
    }

    public final void start() {
        // A new thread replaces gameThread, so a loop started earlier stops after its next sleep.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void quit() {
        try {
            this.midlet.destroyApp(true);
            this.midlet.notifyDestroyed();
            this.midlet = null;
            // Clearing gameThread ends the run loop.
            gameThread = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
