/*
 * Test helper: starts a MIDlet in-process with MicroEmulator's Headless launcher and works it as a
 * player does, with keys, taps and commands through the emulator's display. A parked game is one
 * paused from play, so that the canvas's loop leaves it alone and the test runs its frames.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {

    static Shooting start(String midletClass) {
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", midletClass});
        return (Shooting) MIDletBridge.getCurrentMIDlet();
    }

    /** The Shooting MIDlet, past its splash, on the main menu. */
    static Shooting menu() {
        Shooting midlet = start("Shooting");
        waitUntil(() -> midlet.gameCanvas != null && midlet.gameCanvas.state == 1);
        return midlet;
    }

    static DisplayAccess display(Shooting midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void key(Shooting midlet, int keyCode) {
        DisplayAccess display = display(midlet);
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** A tap at a point of the 240 by 320 game. */
    static void tap(Shooting midlet, int x, int y) {
        display(midlet).pointerPressed(x + midlet.originX, y + midlet.originY);
        display(midlet).pointerReleased(x + midlet.originX, y + midlet.originY);
    }

    static void command(Shooting midlet, String label) throws Exception {
        Displayable current = midlet.display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(current)) {
            if (((Command) command).getLabel().equals(label)) {
                display(midlet).commandAction((Command) command, current);
            }
        }
    }

    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** New game from the main menu, paused at once with '#', its formation for stage brought on. */
    static GameScreen park(Shooting midlet, int stage) {
        ShootingCanvas canvas = midlet.gameCanvas;
        key(midlet, -5);
        key(midlet, '#');
        waitUntil(() -> canvas.state == 1 && canvas.play.paused);
        sleep(100);
        GameScreen play = canvas.play;
        play.keyPressed(0);
        play.stage = stage;
        frames(play, 30, () -> play.state == 1);
        return play;
    }

    static void frames(GameScreen play, int count) {
        for (int i = 0; i < count; i++) {
            play.update();
        }
    }

    static void frames(GameScreen play, int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            play.update();
        }
        assertTrue("not reached in " + max + " frames", done.getAsBoolean());
    }
}
