/*
 * Stand-in for the ad service's callback interface (the ad service is not rebuilt): the calls an
 * ad gives back to the MIDlet once it is done.
 */
public interface AdListener {

    void initDisplay();

    void showGame();

    void showPreviousScreen();
}
