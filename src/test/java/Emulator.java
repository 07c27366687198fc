import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMid in MicroEmulator (headless, in this JVM) and drives its canvas the way the
 * device does: key codes into keyPressed/keyReleased and frames painted through paint. The
 * frame loop is stopped, so each test paints the frames it needs.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    static GameCanvas2 canvas;

    static GameCanvas2 start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "GameMid"});
            for (int i = 0; i < 100 && GameMid.display.getCurrent() == null; i++) {
                Thread.sleep(50);
            }
            canvas = (GameCanvas2) GameMid.display.getCurrent();
        }
        stopLoop();
        return canvas;
    }

    /**
     * Enters gameplay at the given stage from behind the activation check: the test's own call
     * of MainMenu.startGame stands for the billing SDK's paid answer. Frames are painted until
     * all the stage's images have loaded and the stage is the scene (also when it already was).
     */
    static GameCanvas2 play(int stage) throws InterruptedException {
        start();
        GameCanvas2.screenMode = stage;
        canvas.menu.startGame();
        stopLoop();
        for (int i = 0; i < 100 && (canvas.scene != canvas.stage || canvas.spriteCount < canvas.stage.resources.size()); i++) {
            frame();
        }
        return canvas;
    }

    /** Enters the stage as play does, with no key held and the player shielded or not. */
    static GameCanvas2 play(int stage, boolean shielded) throws InterruptedException {
        play(stage);
        Controls.left = Controls.right = Controls.fire = Controls.crouch = Controls.jump = Controls.weaponWheel = false;
        shield(shielded);
        return canvas;
    }

    /** Sets the player's 15 s shield on or off, timed from now, as the game does. */
    static void shield(boolean on) {
        PlayerCharacter.invincible = on;
        PlayerCharacter.invincibleSince = System.currentTimeMillis();
    }

    /**
     * Stops the frame loop, then waits twice for MicroEmulator's event thread: setCurrent queues
     * a notify event that queues hideNotify and a paint, which must not run during a test.
     */
    static void stopLoop() throws InterruptedException {
        Thread loop = GameCanvas2.gameThread;
        GameCanvas2.gameThread = null;
        if (loop != null) {
            loop.join(2000);
        }
        onEventThread(() -> { });
        onEventThread(() -> { });
    }

    /** Paints one frame on the emulator's event thread, in turn with the paints it makes itself. */
    static Image frame() {
        Image screen = Image.createImage(240, 320);
        onEventThread(() -> canvas.paint(screen.getGraphics()));
        return screen;
    }

    /** Runs the task on MicroEmulator's event thread, waits for it and rethrows what it threw. */
    private static void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        GameMid.display.callSerially(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the event thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static Image frames(int count) {
        Image screen = null;
        for (int i = 0; i < count; i++) {
            screen = frame();
        }
        return screen;
    }

    /** Paints frames until done holds, at most the given number; fails if it never does. */
    static void until(BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            frame();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not within " + frames + " frames");
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The colour of a placeholder image, read from its top-left pixel. */
    static int colour(SpriteSheet sheet) {
        return pixel(sheet.image, 0, 0);
    }

    /** The colour of the image in slot i of the sprite pool. */
    static int colour(int sprite) {
        return colour(canvas.getSprite(sprite));
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
