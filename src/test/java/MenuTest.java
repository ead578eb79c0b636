/*
 * Works the main menu through the emulator's display with keys and taps, and checks that the
 * selection wraps, that resume appears after a pause, that settings are kept, that help scrolls,
 * and that the about and exit entries work. JUnit makes a new instance for each test, so the field
 * initialisers start a fresh MIDlet already on the menu. Input reaches the canvas apart from the
 * test thread, so tests wait for the changed field rather than asserting at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class MenuTest {

    private Shooting midlet = Phone.menu();
    private ShootingCanvas canvas = midlet.gameCanvas;
    private MenuScreen menu = canvas.menu;

    /**
     * A test that ends in play is paused, so the canvas loop stops running its frames.
     */
    @After
    public void leavePlay() {
        if (canvas.state == 2) {
            canvas.play.pause();
        }
    }

    /**
     * Presses down one step at a time, waiting for each move, until mode is selected, then fires;
     * because the list wraps, every mode is reached.
     */
    private void choose(int mode) {
        while (menu.menuMode != mode) {
            int before = menu.menuMode;
            Phone.key(midlet, -2);
            Phone.waitUntil(() -> menu.menuMode != before);
        }
        Phone.key(midlet, -5);
    }

    @Test
    public void keysMoveTheSelectionAndResumeShowsOnlyWhilePaused() {
        // A fresh menu selects 1 with no resume entry, so up wraps to 5, and '8' (down) from 5
        // wraps back to 1.
        Phone.key(midlet, -1);
        Phone.waitUntil(() -> menu.menuMode == 5);
        Phone.key(midlet, '8');
        Phone.waitUntil(() -> menu.menuMode == 1);

        Phone.key(midlet, '5');
        Phone.waitUntil(() -> canvas.state == 2);
        // -7 during play is expected to return to the menu with resume selected.
        Phone.key(midlet, -7);
        Phone.waitUntil(() -> canvas.state == 1);
        assertEquals(0, menu.menuMode);
        Phone.key(midlet, -2);
        Phone.waitUntil(() -> menu.menuMode == 1);
        // With resume shown, the first entry is 0, so two ups from 1 pass through 0 to 5.
        Phone.key(midlet, -1);
        Phone.key(midlet, -1);
        Phone.waitUntil(() -> menu.menuMode == 5);
    }

    @Test
    public void settingsFlipsAreKeptAndVibrationFollowsThem() {
        choose(2);
        Phone.waitUntil(() -> menu.menuState == 1);
        Phone.key(midlet, -3);
        Phone.waitUntil(() -> midlet.settings[0] == 0);
        Phone.key(midlet, '2');
        Phone.waitUntil(() -> midlet.settings[1] == 0);
        // Loading into a fresh array shows both flips were saved, not only held in memory.
        midlet.settings = new byte[2];
        midlet.loadSettings();
        assertEquals(0, midlet.settings[0]);
        assertEquals(0, midlet.settings[1]);
        Phone.key(midlet, -7);
        Phone.waitUntil(() -> menu.menuState == 0);

        Device device = DeviceFactory.getDevice();
        int[] vibrations = {0};
        // Wraps the emulator device in a proxy that counts vibrate calls and passes every call on.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[]{Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations[0]++;
                    }
                    return method.invoke(device, args);
                }));
        try {
            GameScreen play = Phone.park(midlet, 0);
            play.enemyBullets.add(new Bullet(play.playerX, play.playerY, 1, play, play.enemyBullets, 0));
            // With sound off, the hit gives no vibration.
            Phone.frames(play, 1);
            assertEquals(2, play.state);
            assertEquals(0, vibrations[0]);

            // Sound is turned on in memory only, and the ship must be back in state 1 before the
            // second hit.
            midlet.settings[1] = 1;
            Phone.frames(play, 70, () -> play.state == 1);
            play.enemyBullets.add(new Bullet(play.playerX, play.playerY, 1, play, play.enemyBullets, 0));
            Phone.frames(play, 1);
            assertEquals(1, vibrations[0]);
        } finally {
            DeviceFactory.setDevice(device);
        }
    }

    @Test
    public void helpScrollsALineAtATimeWithinItsLines() {
        choose(3);
        Phone.waitUntil(() -> menu.menuState == 2 && menu.helpLineCount > 1);
        HomeButton text = menu.helpTextButton;
        Phone.key(midlet, -1);
        Phone.sleep(100);
        assertEquals(text.y, text.labelY);

        // helpLineCount + 1 down presses is more than enough, so the wait shows the scroll stops
        // at the bottom; with 4 lines, last is y minus three line heights.
        for (int line = 1; line < menu.helpLineCount + 2; line++) {
            Phone.key(midlet, -2);
        }
        int last = text.y - (menu.helpLineCount - 1) * TextRenderer.lineHeight;
        Phone.waitUntil(() -> text.labelY == last);
        Phone.sleep(100);
        assertEquals(last, text.labelY);
        Phone.key(midlet, '2');
        Phone.waitUntil(() -> text.labelY == last + TextRenderer.lineHeight);

        Phone.key(midlet, -5);
        Phone.waitUntil(() -> menu.menuState == 0);
    }

    @Test
    public void aboutShowsAndGoesBack() {
        choose(4);
        Phone.waitUntil(() -> menu.menuState == 3);
        Phone.key(midlet, -7);
        Phone.waitUntil(() -> menu.menuState == 0);
    }

    @Test
    public void exitEndsTheMidletThroughTheEndAd() {
        choose(5);
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void tapsWorkAButtonOnlyWhenReleasedOnIt() {
        // A press on a button released far from it must not act.
        Phone.display(midlet).pointerPressed(120, 125);
        Phone.display(midlet).pointerReleased(10, 10);
        Phone.sleep(100);
        assertEquals(0, menu.menuState);

        // These taps land on settings, a music toggle, back, play and the home button, in that
        // order.
        Phone.tap(midlet, 120, 125);
        Phone.waitUntil(() -> menu.menuState == 1);
        Phone.tap(midlet, 120, 140);
        Phone.waitUntil(() -> midlet.settings[0] == 0);
        Phone.tap(midlet, 200, 305);
        Phone.waitUntil(() -> menu.menuState == 0);
        assertEquals(0, midlet.settings[0]);

        Phone.tap(midlet, 120, 90);
        Phone.waitUntil(() -> canvas.state == 2);
        Phone.tap(midlet, 210, 308);
        Phone.waitUntil(() -> canvas.state == 1);
        assertTrue(menu.canResume);
        assertTrue(canvas.play.paused);
    }
}
