/*
 * Starts each of the two MIDlet classes. Shooting must show its canvas and go through the splash
 * to a menu with play selected, default settings of 1 and 1, and one stored settings record;
 * TieuDietPhiThuyen must show a validation prompt whose commands move between the prompt, the
 * validation screen and exit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartupTest {

    @Test
    public void startAdLeadsThroughTheSplashToTheMenu() throws Exception {
        Shooting midlet = Phone.start("Shooting");
        ShootingCanvas canvas = midlet.gameCanvas;
        assertNotNull(canvas);
        assertEquals(0, canvas.state);
        Phone.waitUntil(() -> midlet.display.getCurrent() == canvas);
        Phone.waitUntil(() -> canvas.state == 1);
        assertFalse(canvas.menu.canResume);
        assertEquals(1, canvas.menu.menuMode);
        assertNotNull(canvas.play.random);
        assertArrayEquals(new byte[]{1, 1}, midlet.settings);
        // Exactly one record shows the defaults were written on first start.
        assertEquals(1, RecordStore.openRecordStore("SETTING", false).getNumRecords());
    }

    @Test
    public void activationIsRefusedAndItsPromptWorks() throws Exception {
        Shooting midlet = Phone.start("TieuDietPhiThuyen");
        Phone.waitUntil(() -> midlet.display.getCurrent() instanceof ValidationPrompt);
        assertFalse(ValidationScreen.validated);
        Object prompt = midlet.display.getCurrent();

        Phone.command(midlet, "Activate");
        Phone.waitUntil(() -> midlet.display.getCurrent() instanceof ValidationScreen);
        Phone.command(midlet, "Back");
        Phone.waitUntil(() -> midlet.display.getCurrent() == prompt);

        Phone.command(midlet, "Exit");
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
