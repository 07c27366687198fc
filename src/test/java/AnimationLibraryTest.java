/*
 * Tests the animation library against data built by the tests themselves. Binary resources for
 * LevelData and ResourceLoader are written with DataOutputStream and read back inside a MIDlet
 * class loader. In-memory animations are stepped through ViewSprite updates, drawn onto a mutable
 * image and checked pixel by pixel, and CountdownTimer is checked against real sleeps. Each
 * file-based test first calls outsideMidlet, which reruns that same test in a fresh loader that
 * can see the temp directory, and then returns at once in the outer run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/** The animation-data library: LevelData, Animation, ViewSprite, StateDef, ResourceLoader, CountdownTimer. */
public class AnimationLibraryTest {
    /**
     * Colours as 0xRRGGBB, the form Emulator.pixel returns once alpha is masked off; a new mutable
     * image starts all white.
     */
    static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

    /** Where the tests that run in the MIDlet class loader write their resources. */
    public static File dir;

    @Test
    public void levelDataLoadsClipsPiecesFramesAndKeyframesMadeAbsolute() throws Throwable {
        // The body has already run in the copy, so the outer run stops here.
        if (outsideMidlet()) {
            return;
        }
        DataOutputStream out = create("anim.bin");
        // Two clips; one state of one piece: clip 1 at (2, 3), transform 2; then one animation.
        ints(out, 2, 0, 0, 0, 4, 4, 1, 4, 0, 4, 4, 1, 1, 1, 2, 3);
        // After the piece's clip index and its x and y ints, the transform is a single byte, 2
        // being Sprite.TRANS_MIRROR; then comes an animation count of 1, its name, a second string
        // and a frame count of 2.
        out.writeByte(2);
        ints(out, 1);
        out.writeUTF("run");
        out.writeUTF("meta");
        ints(out, 2);
        // Each frame holds state index 0, x and y offsets (10f, 20f), a long duration and a name,
        // then one in-box and one out-box, each written as a count, four ints and a name.
        for (int f = 0; f < 2; f++) {
            ints(out, 0, 10 * f, 20 * f);
            out.writeLong(100 + f);
            out.writeUTF("f" + f);
            ints(out, 1, 1, 2, 3, 4);
            out.writeUTF("in");
            ints(out, 1, -1, -2, 5, 6);
            out.writeUTF("out");
        }
        out.close();

        StateDef[] states = {new StateDef(new int[][] {{0, 0, 0, 4, 4}, {1, 4, 0, 4, 4}}, new int[][] {{1, 2, 3, 2}})};
        Sequence[] frames = new Sequence[2];
        for (int f = 0; f < 2; f++) {
            frames[f] = new Sequence(0, 10 * f, 20 * f, 100 + f, "f" + f, states);
            // Boxes are stored relative to their frame and loaded absolute: for frame 1 the in-box
            // (1, 2) becomes (11, 22) and the out-box (-1, -2) becomes (9, 18).
            frames[f].addInbox(new Keyframe(1 + 10 * f, 2 + 20 * f, 3, 4, "in"));
            frames[f].addOutbox(new Keyframe(-1 + 10 * f, -2 + 20 * f, 5, 6, "out"));
        }
        LevelData data = LevelData.load("/anim.bin");
        Animation run = data.levels[0];
        assertEquals("run", run.name);
        assertEquals(new Animation(frames, "", "", 0, 0, states, null), run);
        assertEquals(run, run.copy());
        // Equality depends on frame order, so swapping the two frames makes the animations
        // unequal.
        assertFalse(run.equals(new Animation(new Sequence[] {frames[1], frames[0]}, "", "", 0, 0, states, null)));
        assertEquals(data, LevelData.load("/anim.bin"));
    }

    @Test
    public void resourceLoaderReadsAnIntAndAChunkByIndex() throws Throwable {
        if (outsideMidlet()) {
            return;
        }
        DataOutputStream out = create("int.bin");
        ints(out, -123456789);
        out.close();
        // The four big-endian bytes that writeInt wrote are read back with their sign.
        assertEquals(-123456789, ResourceLoader.readResourceInt("/int.bin"));

        out = create("chunks.bin");
        String[] names = {"logo", "", "a longer name"};
        // Entry i holds 5 - 2i bytes (5, 3, 1), the first of which is i.
        ints(out, names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            ints(out, 5 - 2 * i);
            out.write(new byte[] {(byte) i, 7, 8, 9, 10}, 0, 5 - 2 * i);
        }
        out.close();
        // Entry 1 is {1, 7, 8}, so the reader has to pass over entry 0's name and its five bytes.
        assertArrayEquals(new byte[] {1, 7, 8}, ResourceLoader.readResourceChunk("/chunks.bin", 1));
        // Index 3 is past the last of the three entries and yields null.
        assertNull(ResourceLoader.readResourceChunk("/chunks.bin", 3));

        // A stream that hands over one byte per read and per skip still gives the whole entry.
        InputStream trickle = new ByteArrayInputStream(Files.readAllBytes(new File(dir, "chunks.bin").toPath())) {
            public int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }

            public long skip(long n) {
                return super.skip(Math.min(n, 1));
            }
        };
        // readChunkFrom is private and is reached by reflection; with the one-byte stream it has
        // to keep reading and skipping until each count is met.
        Method readChunk = ResourceLoader.class.getDeclaredMethod("readChunkFrom", InputStream.class, int.class);
        readChunk.setAccessible(true);
        assertArrayEquals(new byte[] {1, 7, 8}, (byte[]) readChunk.invoke(null, trickle, 1));
        assertEquals(new ResourceLoader(), new ResourceLoader());
    }

    @Test
    public void viewSpriteStepsWhenAFramesTimeRunsOutAndStopsAfterItsLastLoop() {
        // Frame 0 lasts 0 ms and frame 1 lasts 10 s, so the first update leaves frame 0 at once
        // and frame 1 then holds.
        Animation source = animation(1, 0, 10_000);
        assertEquals("111", steps(source, 3));
        // The sprite advanced its own Animation, so source is still at frame 0.
        assertEquals(0, source.getFrameIndex());
        // Two 0 ms frames with 2 loops go 1, 0 (first loop done), 1, 0 (second loop done), then
        // stay at 0; a loop count of -1 keeps alternating.
        assertEquals("101000", steps(animation(2, 0, 0), 6));
        assertEquals("10101", steps(animation(-1, 0, 0), 5));

        source = animation(-1, 10_000, 10_000);
        // The frame set on source carries into the sprite built from it, and the 10 s frames keep
        // it at 1.
        source.setFrame(1);
        assertEquals("11", steps(source, 2));
        try {
            // Only indexes 0 and 1 exist.
            source.setFrame(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void drawPaintsThePiecesClipAtItsPlaceOnlyInsideTheVisibleBounds() throws Exception {
        Emulator.start();
        int[] argb = new int[8 * 4];
        for (int i = 0; i < argb.length; i++) {
            // The 8x4 image has columns 0-3 red, 4-6 blue and 7 green, so clip 0 is the red half
            // and clip 1 the right half.
            argb[i] = 0xff000000 | (i % 8 < 4 ? RED : i % 8 < 7 ? BLUE : GREEN);
        }
        // Clip 1 (blue, blue, blue, green columns) mirrored, 2 right of and 3 below the frame origin.
        StateDef[] states = {new StateDef(new int[][] {{0, 0, 0, 4, 4}, {0, 4, 0, 4, 4}}, new int[][] {{1, 2, 3, 2}})};
        Sequence frame = new Sequence(0, 1, 2, 0, "", states);
        ViewSprite sprite = new ViewSprite(new Animation(new Sequence[] {frame}, "", "", -1, 0, states, null), 5, 6);
        sprite.frames = new Image[] {Image.createRGBImage(argb, 8, 4, false)};
        Image screen = Image.createImage(24, 24);
        Graphics g = screen.getGraphics();
        // A clip smaller than the 24x24 image, so the last check shows that draw restores what it
        // found.
        g.setClip(0, 0, 24, 20);

        // The visible bounds 0, 0, 11, 24 allow x 0 to 10 only; the mirror puts the clip's green
        // column first.
        sprite.draw(g, 1, 1, 0, 0, 11, 24);
        // The piece covers x 9..12, y 12..15; x 11 and 12 lie outside the visible bounds.
        assertEquals(GREEN, Emulator.pixel(screen, 9, 12));
        assertEquals(BLUE, Emulator.pixel(screen, 10, 15));
        // Column 11 belongs to the piece but lies outside the bounds, so it stays white; (8, 12)
        // and (9, 11) lie just left of and just above the piece.
        assertEquals(WHITE, Emulator.pixel(screen, 11, 12));
        assertEquals(WHITE, Emulator.pixel(screen, 8, 12));
        assertEquals(WHITE, Emulator.pixel(screen, 9, 11));
        assertEquals("0 0 24 20", g.getClipX() + " " + g.getClipY() + " " + g.getClipWidth() + " " + g.getClipHeight());
    }

    @Test
    public void countdownTimerFallsWhileRunningHoldsWhilePausedAndStartResetsIt() throws Exception {
        CountdownTimer timer = new CountdownTimer(10_000);
        Thread.sleep(50);
        long left = timer.remainingMs();
        // After 50 ms about 9950 ms remain; the lower bound allows for slow scheduling.
        assertTrue(left > 9_000 && left <= 9_950);
        timer.pause();
        long paused = timer.remainingMs();
        assertTrue(paused > 9_000 && paused <= left);
        Thread.sleep(50);
        assertEquals(paused, timer.remainingMs());
        timer.start();
        // start sets the countdown back to the full duration.
        assertTrue(timer.remainingMs() > 9_950);
        timer.durationMs = 40;
        Thread.sleep(60);
        // A 40 ms duration that is 60 ms old reports 0 rather than a negative value.
        assertEquals(0, timer.remainingMs());
    }

    /**
     * Each duration gives one frame of the single empty state, so nothing is drawn and only the
     * timing matters.
     */
    private static Animation animation(int loops, long... ms) {
        StateDef[] states = {new StateDef(new int[0][], new int[0][])};
        Sequence[] frames = new Sequence[ms.length];
        for (int i = 0; i < ms.length; i++) {
            frames[i] = new Sequence(0, 0, 0, ms[i], "", states);
        }
        return new Animation(frames, "", "", loops, 0, states, null);
    }

    /** The frame index of a ViewSprite of the animation after each of count updates. */
    private static String steps(Animation animation, int count) {
        ViewSprite sprite = new ViewSprite(animation, 0, 0);
        String indexes = "";
        for (int i = 0; i < count; i++) {
            sprite.update();
            indexes += sprite.animation.getFrameIndex();
        }
        return indexes;
    }

    private static DataOutputStream create(String name) throws IOException {
        File file = new File(dir, name);
        file.deleteOnExit();
        return new DataOutputStream(new FileOutputStream(file));
    }

    /**
     * Each value becomes four big-endian bytes, the form DataInputStream.readInt reads back.
     */
    private static void ints(DataOutputStream out, int... values) throws IOException {
        for (int value : values) {
            out.writeInt(value);
        }
    }

    /**
     * Outside the MIDlet class loader, runs the calling test in a copy of this class loaded, with
     * the game, by a MIDletClassLoader that also finds resources in a new temp dir; returns true.
     */
    private static boolean outsideMidlet() throws Throwable {
        ClassLoader parent = AnimationLibraryTest.class.getClassLoader();
        if (parent instanceof MIDletClassLoader) {
            return false;
        }
        // Classes in packages (the JDK, JUnit, MicroEmulator) come from the parent; the game's
        // and this test's classes, all in the default package, are loaded and instrumented anew.
        MIDletClassLoader loader = new MIDletClassLoader(parent) {
            public boolean classLoadByParent(String name) {
                return name.indexOf('.') >= 0;
            }
        };
        // The copy's tests write their files here; the directory is on the loader's URL list, so
        // "/anim.bin" resolves to the file in it.
        File data = Files.createTempDirectory("anim").toFile();
        data.deleteOnExit();
        loader.addURL(LevelData.class.getProtectionDomain().getCodeSource().getLocation());
        loader.addURL(AnimationLibraryTest.class.getProtectionDomain().getCodeSource().getLocation());
        loader.addURL(data.toURI().toURL());
        MIDletResourceLoader.classLoader = loader;
        Class<?> copy = loader.loadClass(AnimationLibraryTest.class.getName());
        // The copy is a separate class with its own static dir, set here.
        copy.getDeclaredField("dir").set(null, data);
        try {
            // Stack frame 1 is the test method that called outsideMidlet; the method of that name
            // runs on a new instance of the copy, where outsideMidlet returns false.
            copy.getMethod(new Throwable().getStackTrace()[1].getMethodName()).invoke(copy.newInstance());
        } catch (InvocationTargetException e) {
            // Rethrows the test's own failure instead of the reflection wrapper.
            throw e.getCause();
        }
        return true;
    }
}
