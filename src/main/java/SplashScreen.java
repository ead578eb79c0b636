/*
 * Loads the logo and splash images; initGame then copies the fixed 240 by 320 size into the game,
 * creates the menu and play screens, and loads the saved settings.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen {

    public Shooting game;
    public int screenWidth = 240;
    public int screenHeight = 320;

    public int loadProgress;
    public Image splashImage;
    public Image logoImage;

    public SplashScreen(Shooting game) {

        this.game = game;

        // If an image is missing, its field stays null and construction continues.
        try {
            logoImage = Image.createImage("/logo.png");
            splashImage = Image.createImage("/splash.png");

        } catch (java.lang.Exception e) {
        }
    }

    final synchronized void initGame() {
        // Gán kích thước màn hình, tạo menu, màn chơi và nạp cài đặt
        game.screenHeight = screenHeight;
        game.screenWidth = screenWidth;
        // gameCanvas must already exist, for example after Shooting.showGame has run, or this line
        // throws.
        game.gameCanvas.menu = new MenuScreen(game);
        game.gameCanvas.play = new GameScreen(game);
        game.loadSettings();

    }
}
