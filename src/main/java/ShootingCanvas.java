/*
 * The game's full-screen canvas. Its own thread runs the loop: the splash while state is 0, during
 * which SplashScreen.initGame builds the menu and the play screen and the menu's images and
 * buttons are loaded; the menu in state 1; play in state 2, where each play.update() is one frame
 * that paces itself. Keys and taps go to the menu or to the play screen by state, and the 240 by
 * 320 game is drawn centred on the screen, translated by originX and originY.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as both the canvas and the loop's Runnable; the loop thread and the platform's event
 * thread both read state, menu and play, and none of the methods here takes a lock.
 */
public final class ShootingCanvas extends Canvas implements Runnable {

    /**
     * Filled in by SplashScreen.initGame; nothing here reads menu or play while state is 0, except
     * loadMenu, which runs right after initGame.
     */
    public MenuScreen menu;
    public GameScreen play;
    /**
     * 0 splash, 1 menu, 2 play.
     */
    public int state = 0;
    private Shooting midlet;
    private SplashScreen splash;
    /**
     * The main list's buttons, indexed by menu mode.
     */
    private HomeButton[] listButtons;

    /**
     * Full-screen mode is set before getWidth and getHeight are read, so the centring uses the
     * whole display.
     */
    public ShootingCanvas(Shooting midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Subtraction binds tighter than the shift, so this is (width − 240) / 2 rounded down: a
        // 360-wide screen gives 60.
        midlet.originX = getWidth() - 240 >> 1;
        midlet.originY = getHeight() - 320 >> 1;
        splash = new SplashScreen(midlet);
        // The thread starts last, once splash exists, because the first loop pass uses it.
        new Thread(this).start();
    }

    /**
     * Each pass does one step for the current state and then repaints; serviceRepaints blocks
     * until paint has run, so each frame is drawn before the next update or splash step changes
     * the data.
     */
    public void run() {
        while (true) {
            if (state == 0) {
                // initGame needs midlet.gameCanvas, which is set once the constructor has returned.
                sleep(100);
                // Progress climbs by 10 per 100 ms pass, and each equality test matches once: the
                // game and the menu are built at 50, the menu is shown at 100, and state 1 then
                // ends this branch.
                splash.loadProgress += 10;
                if (splash.loadProgress == 50) {
                    splash.initGame();
                    // loadMenu must follow initGame, since it fills in the menu object that
                    // initGame builds.
                    loadMenu();
                } else if (splash.loadProgress == 100) {
                    showMenu(false);
                }
            } else if (state == 2) {
                play.update();
            } else {
                // The menu has no per-frame work, so this only caps its repaints at about one per
                // 35 ms plus paint time.
                sleep(35);
            }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * An interrupt cuts the sleep short and is ignored, so the loop just runs its next pass early.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * A failed image load skips the rest of that try block and only prints the trace; the buttons
     * below are still created. Each button starts at 0,0, and the four option buttons share one
     * image pair.
     */
    private void loadMenu() {
        try {
            menu.titleImage = Image.createImage("/Menu/title.png");
            menu.musicOnImage = Image.createImage("/Menu/musicOn.png");
            menu.musicOffImage = Image.createImage("/Menu/musicOff.png");
            menu.soundOnImage = Image.createImage("/Menu/soundOn.png");
            menu.soundOffImage = Image.createImage("/Menu/soundOff.png");
            menu.helpImage = Image.createImage("/Menu/help.png");
            menu.aboutImage = Image.createImage("/Menu/about.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.resumeButton = new HomeButton(0, 0, "/Menu/resume0.png", "/Menu/resume1.png");
        menu.playButton = new HomeButton(0, 0, "/Menu/play0.png", "/Menu/play1.png");
        menu.settingsButton = new HomeButton(0, 0, "/Menu/settings0.png", "/Menu/settings1.png");
        menu.helpButton = new HomeButton(0, 0, "/Menu/helpButton0.png", "/Menu/helpButton1.png");
        menu.aboutButton = new HomeButton(0, 0, "/Menu/aboutButton0.png", "/Menu/aboutButton1.png");
        menu.exitButton = new HomeButton(0, 0, "/Menu/exit0.png", "/Menu/exit1.png");
        menu.leftButton = new HomeButton(0, 0, "/Menu/option0.png", "/Menu/option1.png");
        menu.rightButton = new HomeButton(0, 0, "/Menu/option0.png", "/Menu/option1.png");
        menu.upButton = new HomeButton(0, 0, "/Menu/option0.png", "/Menu/option1.png");
        menu.downButton = new HomeButton(0, 0, "/Menu/option0.png", "/Menu/option1.png");
        menu.backButton = new HomeButton(0, 0, "/Menu/back0.png", "/Menu/back1.png");
        // Array index equals the menuMode value: 0 resume, 1 play, 2 settings, 3 help, 4 about, 5
        // exit; the paint and pointer loops index it by mode.
        listButtons = new HomeButton[]{menu.resumeButton, menu.playButton, menu.settingsButton,
                menu.helpButton, menu.aboutButton, menu.exitButton};
    }

    /**
     * The background is reloaded on every call; a failed load keeps whatever was there, and
     * paintMenu skips it if null. state is set last, so the menu is ready by the time the loop or
     * paint sees 1.
     */
    public void showMenu(boolean resume) {
        menu.canResume = resume;
        menu.setMenuState(0);
        try {
            menu.backgroundImage = Image.createImage("/Menu/background.png");
        } catch (Exception e) {
        }
        state = 1;
    }

    /**
     * The whole screen is blacked out first, so the bands outside the 240 by 320 game stay black.
     * Play uses the play screen's own origin; splash and menu use the midlet's.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (state == 2) {
            g.translate(play.originX, play.originY);
            paintPlay(g);
        } else {
            g.translate(midlet.originX, midlet.originY);
            if (state == 0) {
                paintSplash(g);
            } else {
                paintMenu(g);
            }
        }
        // Undoing whatever translation is left puts the Graphics back at 0,0, whichever branch
        // ran.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    private void paintSplash(Graphics g) {
        if (splash.logoImage != null) {
            g.drawImage(splash.logoImage, 120, 20, Graphics.HCENTER | Graphics.TOP);
        }
        if (splash.splashImage != null) {
            g.drawImage(splash.splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(20, 290, 200, 8);
        // Bar width is progress times two, so 100 fills the 200-pixel frame and 50 draws 100
        // pixels.
        g.fillRect(20, 290, splash.loadProgress * 2, 8);
    }

    private void paintMenu(Graphics g) {
        if (menu.backgroundImage != null) {
            g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        switch (menu.menuState) {
            case 0:
                g.drawImage(menu.titleImage, 120, 5, Graphics.HCENTER | Graphics.TOP);
                // Starting at 1 hides the resume button until there is a paused game.
                for (int mode = menu.canResume ? 0 : 1; mode < 6; mode++) {
                    HomeButton button = listButtons[mode];
                    byte pressed = button.state;
                    // The selected entry gets the pressed look by setting state 1 only for this
                    // paint; the saved state is put back, so a touch in progress keeps its own
                    // state.
                    if (mode == menu.menuMode) {
                        button.state = 1;
                    }
                    button.paint(g);
                    button.state = pressed;
                }
                // Returning here keeps the back button off the main list.
                return;
            case 1:
                menu.leftButton.paint(g);
                menu.rightButton.paint(g);
                menu.upButton.paint(g);
                menu.downButton.paint(g);
                // Music sits on the row shared by the left and right buttons, sound on the up
                // button's row, each centred on its button's height; a value of 1 picks the on
                // image.
                g.drawImage(midlet.settings[0] == 1 ? menu.musicOnImage : menu.musicOffImage, 120,
                        menu.leftButton.y + (menu.leftButton.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(midlet.settings[1] == 1 ? menu.soundOnImage : menu.soundOffImage, 120,
                        menu.upButton.y + (menu.upButton.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                HomeButton text = menu.helpTextButton;
                g.drawImage(menu.helpImage, 120, 5, Graphics.HCENTER | Graphics.TOP);
                // The text is clipped to the help box, so lines scrolled above or below it are
                // hidden; scrolling moves labelY while the box stays put.
                g.setClip(text.x, text.y, text.width, text.height);
                g.setFont(TextRenderer.defaultFont);
                g.setColor(0xFFFFFF);
                TextRenderer.drawWrappedText(text.label, g, text.labelX, text.labelY, text.width,
                        Graphics.TOP | Graphics.LEFT);
                // The clip goes back to the whole game area, in translated coordinates, for the
                // arrows and the back button.
                g.setClip(0, 0, 240, 320);
                // labelY above the box top means at least one line has scrolled off, so the up
                // arrow shows.
                if (text.labelY < text.y) {
                    g.drawImage(menu.upArrowImage, text.x + text.width, text.y, Graphics.RIGHT | Graphics.TOP);
                }
                if (moreHelpBelow()) {
                    g.drawImage(menu.downArrowImage, text.x + text.width, text.y + text.height,
                            Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
            case 3:
                g.drawImage(menu.aboutImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
        menu.backButton.paint(g);
    }

    /**
     * (y − labelY) / lineHeight counts the lines scrolled off the top; plus one for the line now
     * at the top, it is true while a line remains below. With 5 lines: after 3 scrolls 4 < 5 is
     * true; after 4 scrolls 5 < 5 is false, so the last line stops at the top.
     */
    private boolean moreHelpBelow() {
        HomeButton text = menu.helpTextButton;
        return (text.y - text.labelY) / TextRenderer.lineHeight + 1 < menu.helpLineCount;
    }

    private void paintPlay(Graphics g) {
        GameScreen p = play;
        // Each of the 16 two-pixel stars is grey, at 95 plus ten per unit of its third value; a
        // value of 3 gives 125 in every channel.
        for (int i = 0; i < 16; i++) {
            int light = 95 + p.stars[i][2] * 10;
            g.setColor(light << 16 | light << 8 | light);
            g.fillRect(p.stars[i][0], p.stars[i][1], 2, 2);
        }
        // Each list's head is an empty sentinel: the walk steps to next before casting and ends at
        // the node with no next.
        for (ListNode node = p.enemies.head; node.next != null; ) {
            Enemy enemy = (Enemy) (node = node.next);
            // Phase 0 is a live enemy; any other phase draws the hit image with that explosion
            // frame over it.
            if (enemy.phase == 0) {
                g.drawImage(p.enemyImages[enemy.kind], enemy.x, enemy.y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(p.enemyHitImages[enemy.kind], enemy.x, enemy.y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(p.explosionFrames[enemy.phase], enemy.x, enemy.y, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (ListNode node = p.playerBullets.head; node.next != null; ) {
            Bullet bullet = (Bullet) (node = node.next);
            g.drawImage(p.bulletImage, bullet.x, bullet.y, Graphics.TOP | Graphics.LEFT);
        }
        for (ListNode node = p.enemyBullets.head; node.next != null; ) {
            Bullet bullet = (Bullet) (node = node.next);
            // Types 0 and 1 are plain shots, while 2 and any higher type use animated images
            // picked by animFrame.
            Image image = bullet.type == 0 ? p.bulletImage : bullet.type == 1 ? p.bullet1Image
                    : bullet.type == 2 ? p.bonusImages1[p.animFrame] : p.bonusImages2[p.animFrame];
            g.drawImage(image, bullet.x, bullet.y, Graphics.TOP | Graphics.LEFT);
        }
        // The ship depends on play state: 0 animates through playerFrames, 2 shows the big
        // explosion, 4 draws nothing, and any other state draws the plain image.
        if (p.state == 0) {
            g.drawImage(p.playerFrames[p.playerFrame], p.playerX, p.playerY, Graphics.HCENTER | Graphics.TOP);
        } else if (p.state == 2) {
            g.drawImage(p.bigExplosionFrames[p.explosionFrame], p.playerX, p.playerY,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (p.state != 4) {
            g.drawImage(p.playerImage, p.playerX, p.playerY, Graphics.HCENTER | Graphics.TOP);
        }
        // bossHit is checked first, so the hurt image shows even when bossActive is false.
        if (p.bossHit) {
            g.drawImage(p.bossHurtImage, p.bossX, p.bossY, Graphics.TOP | Graphics.LEFT);
        } else if (p.bossActive) {
            g.drawImage(p.bossImage, p.bossX, p.bossY, Graphics.TOP | Graphics.LEFT);
        }
        if (p.shaking) {
            g.drawImage(p.upgradeImage, 120, p.shakeOffset, Graphics.HCENTER | Graphics.TOP);
        }
        // States 2, 3 and 4 get the lose, won and game over banners; any other state draws none.
        Image banner = p.state == 2 ? p.loseImage : p.state == 3 ? p.wonImage : p.state == 4 ? p.gameOverImage : null;
        if (banner != null) {
            g.drawImage(banner, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The panel is drawn after the playfield so nothing in play covers it.
        g.drawImage(p.panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int life = 0; life < p.lives; life++) {
            // Life icons sit 12 pixels apart from x 4: three lives draw at 4, 16 and 28.
            g.drawImage(p.lifeIcon, 4 + life * 12, 4, Graphics.TOP | Graphics.LEFT);
        }
        p.drawScore(p.score, g, 90, 5);
        // Shows whole seconds left of 60, never below 0: an elapsedTime of 45500 shows 60 − 45 =
        // 15.
        p.drawScore((int) Math.max(0, 60 - p.elapsedTime / 1000), g, 200, 5);
        p.homeButton.paint(g);
    }

    /**
     * Play gets every key, and the splash ignores keys. In the menu, up, down and fire each accept
     * a game-action code or a number key.
     */
    protected void keyPressed(int keyCode) {
        if (state == 2) {
            play.keyPressed(keyCode);
            return;
        }
        if (state != 1) {
            return;
        }
        boolean up = keyCode == -1 || keyCode == '2';
        boolean down = keyCode == -2 || keyCode == '8';
        boolean fire = keyCode == -5 || keyCode == '5';
        switch (menu.menuState) {
            case 0:
                // The list wraps between the first visible entry and 5: without resume, up from 1
                // goes to 5, and down from 5 goes back to 1.
                int first = menu.canResume ? 0 : 1;
                if (up) {
                    menu.menuMode = menu.menuMode == first ? 5 : menu.menuMode - 1;
                } else if (down) {
                    menu.menuMode = menu.menuMode == 5 ? first : menu.menuMode + 1;
                } else if (fire) {
                    menu.onAction();
                }
                // Returning here stops fire on the main list from also reaching the reset below.
                return;
            case 1:
                // Left or right flips music (index 0); up or down flips sound (index 1).
                if (keyCode == -3 || keyCode == '4' || keyCode == -4 || keyCode == '6') {
                    flipSetting(0);
                } else if (up || down) {
                    flipSetting(1);
                }
                break;
            case 2:
                HomeButton text = menu.helpTextButton;
                // Help scrolls a whole line per key and stops at both ends: not above the first
                // line, and not once the last line is at the top.
                if (up && text.labelY < text.y) {
                    text.labelY += TextRenderer.lineHeight;
                } else if (down && moreHelpBelow()) {
                    text.labelY -= TextRenderer.lineHeight;
                }
                break;
        }
        // In settings, help and about, fire or -7 leaves for the main list after any change above.
        if (fire || keyCode == -7) {
            menu.setMenuState(0);
        }
    }

    private void flipSetting(int index) {
        // 1 − value swaps 0 and 1, and each flip is saved at once.
        midlet.settings[index] = (byte) (1 - midlet.settings[index]);
        midlet.saveSettings();
    }

    protected void keyReleased(int keyCode) {
        if (state == 2) {
            // Any key release stops held movement, not only the release of the held key.
            play.keyHeld = false;
        }
    }

    /**
     * Taps are moved into game coordinates with the midlet's origin. On the main list, each
     * visible button whose press returns true becomes the selection; the other menu views press
     * all five control buttons, whichever view is open.
     */
    protected void pointerPressed(int x, int y) {
        x -= midlet.originX;
        y -= midlet.originY;
        if (state == 2) {
            play.homeButton.press(x, y);
        } else if (state == 1 && menu.menuState == 0) {
            for (int mode = menu.canResume ? 0 : 1; mode < 6; mode++) {
                if (listButtons[mode].press(x, y)) {
                    menu.menuMode = mode;
                }
            }
        } else if (state == 1) {
            menu.leftButton.press(x, y);
            menu.rightButton.press(x, y);
            menu.upButton.press(x, y);
            menu.downButton.press(x, y);
            menu.backButton.press(x, y);
        }
    }

    /**
     * Only a button whose release returns true acts; the main list selects and runs it at once.
     */
    protected void pointerReleased(int x, int y) {
        x -= midlet.originX;
        y -= midlet.originY;
        if (state == 2) {
            if (play.homeButton.release(x, y)) {
                play.pause();
            }
        } else if (state == 1 && menu.menuState == 0) {
            for (int mode = menu.canResume ? 0 : 1; mode < 6; mode++) {
                if (listButtons[mode].release(x, y)) {
                    menu.menuMode = mode;
                    menu.onAction();
                }
            }
        } else if (state == 1) {
            // Each tapped button does what its key does; left and right share a row.
            int key = 0;
            // When more than one release returns true, the last one checked sets key, since each
            // check overwrites it.
            if (menu.leftButton.release(x, y)) {
                key = -3;
            }
            if (menu.rightButton.release(x, y)) {
                key = -4;
            }
            if (menu.upButton.release(x, y)) {
                key = -1;
            }
            if (menu.downButton.release(x, y)) {
                key = -2;
            }
            if (menu.backButton.release(x, y)) {
                key = -7;
            }
            // Passing the code to keyPressed reuses the key rules: in settings -3 or -4 flips
            // music and -1 or -2 flips sound, in help -1 and -2 scroll, and -7 goes back.
            if (key != 0) {
                keyPressed(key);
            }
        }
    }
}
