/*
 * Stand-in for the ad service's banner (the ad service is not rebuilt): it shows no ad and hands
 * on at once by the "showAt" parameter: "start" to initDisplay and showGame, "mid" to
 * showPreviousScreen, and "end" ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AdBanner {

    public AdBanner(MIDlet midlet, Hashtable params) {
        AdListener listener = (AdListener) midlet;
        Object showAt = params.get("showAt");
        if ("start".equals(showAt)) {
            listener.initDisplay();
            listener.showGame();
        } else if ("mid".equals(showAt)) {
            listener.showPreviousScreen();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}
