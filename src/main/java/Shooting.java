/*
 * Holds the MIDlet-wide state the other screens read: the Display, a ShootingCanvas created on
 * first use, the screen size and two setting bytes stored in the RecordStore named SETTING.
 * startApp and showEndAd each fill a string Hashtable of ad parameters that differ only in showAt,
 * and pass it with this MIDlet to a new AdBanner. Call initDisplay before showGame, because
 * showGame uses the display field directly. Call loadSettings before saveSettings on a first run,
 * because only loadSettings creates the record that saveSettings overwrites.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Shooting extends MIDlet implements AdListener {
    public Display display = null;
    public ShootingCanvas gameCanvas;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int originX = 0;
    public int originY = 0;
    public RecordStore recordStore;
    /**
     * loadSettings may replace this array with the one read from record 1, so read the field each
     * time rather than keeping a reference to the old array.
     */
    public byte[] settings = new byte[2];
    public Displayable previousScreen;

    public void initDisplay() {
        try {
            display = Display.getDisplay(this);
        } catch (Exception ex) {
        }
    }

    public void showPreviousScreen() {
        Display.getDisplay(this).setCurrent(previousScreen);
    }

    public void showGame() {
        // The canvas is built on the first call only and reused after that, so its state survives
        // between showings.
        if (gameCanvas == null) {
            gameCanvas = new ShootingCanvas(this);
        }

        display.setCurrent(gameCanvas);
    }

    public void startApp() {
        // startApp runs again on every resume; the start ad shows at first launch only.
        if (display != null) {
            return;
        }
        // Tạo bảng băm Hashtable chứa các thông số quảng cáo hiển thị lúc bắt đầu.
        Hashtable adInfo = new Hashtable();
        adInfo.put("adTitle", "");
        adInfo.put("appId", "YOUR_APP_ID");
        adInfo.put("categoryId", "30");
        adInfo.put("viewMandatory", "true");
        adInfo.put("showAt", "start");
        new AdBanner(this, adInfo);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void showEndAd() {
        Hashtable adInfo = new Hashtable();
        adInfo.put("adTitle", "");
        adInfo.put("appId", "YOUR_APP_ID");
        adInfo.put("categoryId", "30");
        adInfo.put("viewMandatory", "true");
        adInfo.put("showAt", "end");
        new AdBanner(this, adInfo);
    }

    public void loadSettings() {
        try {
            //settings: lưu trữ dữ liệu trong RecordStore.
            recordStore = RecordStore.openRecordStore("SETTING", true);

            if (recordStore.getNumRecords() == 0) {
                // Nếu RecordStore trống, lưu cấu hình mặc định và gán vào settings đúng 1 lần
                byte[] defaultValues = new byte[2];
                defaultValues[0] = 1; // Mặc định = 1
                defaultValues[1] = 1; // Mặc định = 1

                // Writes settings.length bytes from defaultValues; both arrays have length 2, so
                // the stored record holds both default bytes, and later code reads and writes it
                // as record 1.
                recordStore.addRecord(defaultValues, 0, settings.length);

                settings[0] = 1;
                settings[1] = 1;

            } else {
                // Nếu đã có dữ liệu, ghi đè lên settings
                settings = recordStore.getRecord(1);
            }
        } catch (Exception e) {

        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public void saveSettings() {
        try {
            //mở hoặc tạo RecordStore 
            recordStore = RecordStore.openRecordStore("SETTING", true);
            // Writes the whole current array over record 1; any failure, including a record that
            // does not exist yet, is swallowed by the catch below.
            recordStore.setRecord(1, settings, 0, settings.length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
