/*
 * Runs a fixed 240x320 vertical shooter. The constructor loads every sprite and the two sound
 * players. update advances one frame and sleeps out the rest of a 35 ms budget, and keyPressed
 * turns key codes into movement, firing, pausing or the start of a stage. Both methods work on the
 * same public fields, and state picks one of five modes: 0 waits before a stage, 1 is active play,
 * 2 plays the player's explosion, 3 counts up the time bonus and 4 ends the game. Enemies, player
 * shots and enemy shots (including pickups) live in three ObjectList chains walked from head.next,
 * and drawScore renders numbers from a strip of digit glyphs.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen {
    private Shooting midlet;

    public Random random;

    /**
     * Created in the constructor from WAV resource streams; the play helpers rebuild a player from
     * a fresh stream only when its field is null.
     */
    private Player bomb1Player;
    private Player bombPlayer;

    /**
     * Only mode 2 of update changes this. It decrements while more than one life is left, and
     * otherwise sets it to 0 and ends the game.
     */
    public int lives;

    /**
     * Sets the difficulty in update. Enemy volleys come every 50 - 2*level ticks (48 at level 1),
     * and a volley allows 1, 2 or 3 shots for levels up to 2, up to 4 and above. Also, level + 2
     * enemies are drawn for attack timing. It is set to 1 when the run restarts after stage 9.
     */
    public int level;

    /**
     * Selects the layout in keyPressed and the entries of attackThresholds and thresholdMargins.
     * It also scales kill rewards, for example 10 * (1 + 2) = 30 points per enemy on stage 2.
     * Bosses appear only from stage 7 on.
     */
    public int stage;

    /**
     * Mode read by update and keyPressed: 0 waiting to start a stage, 1 playing, 2 player
     * exploding, 3 adding the time bonus after a clear, 4 game over. Each mode hands off to the
     * next by plain assignment inside update or keyPressed.
     */
    public int state;

    /**
     * Weapon 0 fires one centred shot, 1 fires two side shots, and 2 or 3 fire all three. Pickups
     * raise it by one and cap it at 3, and the player's death in play resets it to 0.
     */
    public int weaponType = 0;

    /**
     * Milliseconds since resetTimer during play. Reaching 60000 blows up the player. In mode 3 it
     * is pushed up by 1000 per frame as the bonus counter.
     */
    public long elapsedTime;
    private long startTime;

    public Image bulletImage;
    public Image[] enemyImages;
    public Image panelImage;
    public Image playerImage;
    public Image lifeIcon;
    public Image bullet1Image;
    public Image[] playerFrames;
    public Image[] explosionFrames;
    public Image[] bonusImages2;
    public Image[] bonusImages1;
    private Image numberImage;
    public Image[] bigExplosionFrames;

    /**
     * Starting values only; the constructor moves the player to the bottom centre, x 120 and y 285
     * on the fixed screen.
     */
    public int playerX = 120;
    public int playerY = 285;
    public int screenWidth;
    public int screenHeight;
    public int originX;
    public int originY;
    /**
     * Per-mode frame counter. It is set to 0 on mode changes and wrapped to 0..1023 at the end of
     * every unpaused update, so the modulo tests in play see values 1 to 1024 in each cycle.
     */
    public int tick;

    private boolean initialized = false;
    /**
     * Sixteen background stars, each holding x, y and a 0..15 phase counter. scrollStars moves
     * them, and the full-run reset in update gives them shuffled columns and rows.
     */
    public int[][] stars = new int[16][3];

    /**
     * Horizontal step of 8 or -8 pixels set by the direction keys. It is applied each frame only
     * while keyHeld is true; otherwise it drifts one unit per frame back toward 0.
     */
    public int playerSpeedX = 0;
    /**
     * Each list is walked from its head node through next links, and head.next == null means
     * empty. The casts in update rely on the enemy list holding only Enemy nodes and the shot
     * lists only Bullet nodes.
     */
    public ObjectList playerBullets;
    public ObjectList enemies;
    public ObjectList enemyBullets;
    /**
     * Set by any unpaused key press, including the automatic start press; while true the player
     * moves by playerSpeedX. resetTimer clears it.
     */
    public boolean keyHeld = false;
    public boolean paused = false;
    private long frameStart = 0L;
    private long frameTime = 0L;

    /**
     * Grows by 4 each play frame. Attack targets are drawn again when it is 0 and when it equals
     * attackThresholds[stage]. Collisions in play, the return from an explosion and formation
     * spawns set it back to 0.
     */
    public int attackCharge = 0;

    public int score = 0;

    boolean shaking = false;

    /**
     * Width and height in pixels of each enemy kind 0..9. Both the player-body hit box and the
     * player-shot hit box use them.
     */
    private byte[][] enemySizes = {{35, 20}, {25, 27}, {38, 24}, {36, 19}, {36, 24}, {39, 27}, {38, 24}, {36, 19},
            {36, 24}, {39, 27}};

    /**
     * Per-stage charge value at which new attackers are drawn. Every entry is a multiple of 4, so
     * the charge, which starts at 0 and climbs in steps of 4, lands on it exactly. For example,
     * stage 0 reaches 384 on its 97th frame of charge.
     */
    private int[] attackThresholds = {384, 352, 156, 156, 80, 100, 100, 140, 140, 140};
    /**
     * Subtracted from the stage threshold to bound each attacker's random delay. On stage 2 an
     * attacker's nextShotAt is the current charge plus 0..135, because the modulus is 156 - 20.
     */
    private byte[] thresholdMargins = {0, 0, 20, 20, 16, 16, 16, 16, 16, 16};

    private InputStream bomb1Stream;
    private InputStream bombStream;

    /**
     * Cycles 0..8 in mode 0, one step per frame, matching the nine playerFrames images.
     */
    int playerFrame;

    /**
     * Advances every fourth frame of mode 2 and stops at 9, the last of the ten
     * bigExplosionFrames.
     */
    int explosionFrame;

    /**
     * Cycles 0..6 during play.
     */
    int animFrame;

    int spareCounterS;
    int spareCounterT;

    /**
     * Counts every unpaused frame whatever the mode; only the full-run reset sets it back to 0.
     */
    int globalTick;

    /**
     * Frames since a shot was triggered. While it is non-zero keyPressed will not arm another
     * shot; it is cleared when fireHoldTimer passes 5.
     */
    int fireDelay;

    /**
     * Frames spent in cooldown after a shot; after six of them firing is allowed again.
     */
    int fireHoldTimer;

    /**
     * Held at 180 while no shake runs. A pickup starts a shake that lowers it by 6 per frame until
     * it drops below -10; from 180 that takes 32 frames and ends at -12.
     */
    int shakeOffset;

    Image loseImage;

    Image wonImage;

    Image gameOverImage;

    Image upgradeImage;

    HomeButton homeButton;

    /**
     * Set by the fire key and read by play mode to spawn shots. update clears it on the second
     * frame, so each press yields bullets on exactly one frame.
     */
    boolean firing;

    /**
     * True while the six-frame cooldown after a shot runs.
     */
    private boolean reloading;

    /**
     * Number of full passes through stage 9; every new Enemy receives it.
     */
    int clearedStages;

    /**
     * Boss top-left corner. bossY rests at -150, above the screen, while no boss is flying.
     */
    int bossX;
    int bossY = -150;

    /**
     * bossTimer counts play frames from stage 7 on and launches a boss at each multiple of 100
     * when none is active. bossSpeed is the per-frame fall, 9 to 15 pixels.
     */
    private int bossTimer;
    private int bossSpeed;

    /**
     * Hits the boss still needs. A shot at 2 leaves 1; the next shot destroys it and puts the
     * value back to 2.
     */
    int bossHp = 2;
    /**
     * Frames of hit flash shown so far; bossHit ends once the count passes 7, so the flash lasts 8
     * frames.
     */
    int bossFlash = 0;

    /**
     * Candidate boss x positions; randomInRange(1, 4) picks index 1, 2 or 3.
     */
    private int[] bossXPositions = {25, 90, 140, 185};

    boolean bossActive;

    boolean bossHit;

    Image bossImage;

    Image bossHurtImage;

    Image[] enemyHitImages;

    /**
     * Fixes the screen at 240x320, loads all images, the home button and the two WAV players, then
     * creates the three empty object lists. Every resource load sits in one try block, so the
     * first failing load skips all loads after it. The lists and the start position are still set
     * up.
     */
    public GameScreen(Shooting midlet) {
        this.midlet = midlet;
        screenWidth = 240;
        screenHeight = 320;

        try {
            bulletImage = Image.createImage("/bullet.png");
            bullet1Image = Image.createImage("/bullet1.png");
            bossImage = Image.createImage("/boss.png");
            bossHurtImage = Image.createImage("/bossh.png");

            // Enemy kinds 0..9 each have a normal image and a hit image at matching indexes.
            enemyImages = new Image[10];
            enemyHitImages = new Image[10];
            for (int idx = 0; idx < 10; idx++) {
                enemyImages[idx] = Image.createImage("/enemy" + idx + ".png");
                enemyHitImages[idx] = Image.createImage("/enemyh" + idx + ".png");
            }

            panelImage = Image.createImage("/panel.png");
            lifeIcon = Image.createImage("/life_icon.png");
            playerImage = Image.createImage("/player.png");
            gameOverImage = Image.createImage("/gameover.png");
            loseImage = Image.createImage("/lose.png");

            Image.createImage("/levelup.png");
            wonImage = Image.createImage("/won.png");
            Image.createImage("/time.png");

            upgradeImage = Image.createImage("/upgrade.png");

            // Placed 53 pixels from the right edge and 21 from the bottom, at (187, 299).
            homeButton =
                    new HomeButton(screenWidth - 53, screenHeight - 21, "/home0.png", "/home1.png");

            playerFrames = new Image[9];
            bigExplosionFrames = new Image[10];
            explosionFrames = new Image[10];
            bonusImages2 = new Image[8];
            bonusImages1 = new Image[8];

            for (int idx = 0; idx < 9; idx++) {
                playerFrames[idx] = Image.createImage("/playerframe/plane" + idx + ".png");
            }
            // The same loop fills ten big explosion frames but only the first nine small ones,
            // indexes 0..8.
            for (int idx = 0; idx < 10; idx++) {
                bigExplosionFrames[idx] = Image.createImage("/explosion2/" + idx + ".png");
                if (idx < 9) {
                    explosionFrames[idx] = Image.createImage("/explosion/" + idx + ".png");
                }
            }

            for (int idx = 0; idx < 8; idx++) {
                bonusImages2[idx] = Image.createImage("/bonus2/" + idx + ".png");
                bonusImages1[idx] = Image.createImage("/bonus1/" + idx + ".png");
            }

            numberImage = Image.createImage("/number.png");
            random = new Random();

            // The streams are kept in fields because the players are created from them.
            bomb1Stream = getClass().getResourceAsStream("/bomb1.wav");
            bombStream = getClass().getResourceAsStream("/bomb.wav");

            bomb1Player = Manager.createPlayer(bomb1Stream, "audio/x-wav");
            bombPlayer = Manager.createPlayer(bombStream, "audio/x-wav");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created outside the try, so the lists exist even when a resource fails to load.
        playerBullets = new ObjectList();
        enemyBullets = new ObjectList();
        enemies = new ObjectList();

        // Copies the midlet's drawing origin once; later changes there are not seen here.
        originX = midlet.originX;
        originY = midlet.originY;
        // The first unpaused update replaces this with 180 when no shake is running.
        shakeOffset = screenHeight >> 1;
        playerX = screenWidth >> 1;
        playerY = screenHeight - 35;
    }

    /**
     * Freezes update's game logic and asks the canvas to show its menu. The next key press of any
     * kind only clears paused.
     */
    public final void pause() {
        paused = true;
        midlet.gameCanvas.showMenu(true);
        System.out.println("pausinggg!!!");
    }

    /**
     * Returns a value from min up to max - 1: (3, 10) gives 3..9 and (1, 4) gives 1..3. max must
     * be greater than min.
     */
    private int randomInRange(int min, int max) {
        return min + Math.abs(random.nextInt()) % (max - min);
    }

    /**
     * Advances one frame. It runs the shot cooldown and screen shake, then the logic for the
     * current mode, then collects garbage and sleeps so a frame takes at least 35 ms. While paused
     * only the collection and sleep happen, so the frame rate holds but nothing moves. An
     * interrupted sleep just ends the frame early.
     */
    public final void update() {
        frameStart = System.currentTimeMillis();
        if (!paused) {
            // Bullets are spawned later in this same frame while firing is true. On the next frame
            // fireDelay reaches 2, firing ends and the cooldown begins.
            if (firing) {
                fireDelay++;
                if (fireDelay > 1) {
                    reloading = true;
                    firing = false;
                }
            }

            // Counts six frames. With a press on frame 1, fireDelay returns to 0 on frame 7 and
            // keyPressed can arm a shot again.
            if (reloading) {
                fireHoldTimer++;
                if (fireHoldTimer > 5) {
                    fireDelay = 0;
                    fireHoldTimer = 0;
                    reloading = false;
                }
            }

            // The shake value only falls while shaking. Once it is below -10 the flag drops, and
            // the next block snaps the value back to 180.
            if (shaking) {
                shakeOffset -= 6;
                if (shakeOffset < -10) {
                    shaking = false;
                }
            }

            if (!shaking) {
                shakeOffset = 180;
            }

            globalTick++;
            switch (state) {
                // Waiting mode keeps the player centred. On the 20th frame, a synthetic fire-key
                // press starts the stage, which spawns a formation if the enemy list is empty.
                case 0:
                    playerX = screenWidth >> 1;
                    tick++;
                    playerFrame++;
                    if (playerFrame > 8) {
                        playerFrame = 0;
                    }

                    // keyPressed sets keyHeld, and resetTimer clears it inside the same call, so
                    // the automatic press does not start the player moving.
                    if (tick == 20) {
                        keyPressed(-5);
                    }

                    scrollStars();
                    break;
                // Active play runs in this order: boss motion, player motion, player shots, enemy
                // volleys and pickups, enemy updates with body collision, enemy shot collision,
                // player shot hits, boss contact, the clear check and the 60 second limit.
                case 1:
                    // Bosses exist only from stage 7. bossTimer keeps counting while one is
                    // flying, but a new launch also needs bossActive to be false.
                    if (stage >= 7) {
                        bossTimer++;
                        if (bossTimer % 100 == 0 && !bossActive) {
                            bossY = -150;
                            bossX = bossXPositions[randomInRange(1, 4)];
                            bossHp = 2;
                            bossActive = true;
                            bossSpeed = randomInRange(9, 16);
                        }

                        if (bossHit) {
                            bossFlash++;
                            if (bossFlash > 7) {
                                bossHit = false;
                                bossFlash = 0;
                            }
                        }

                        // The boss falls until its y reaches 370 or more, then parks at -150 as
                        // inactive. At speed 9 from -150 that takes 58 moves, ending at 372.
                        if (bossActive) {
                            if (bossY < 370) {
                                bossY += bossSpeed;
                            } else if (bossY > 367) {
                                bossY = -150;
                                bossActive = false;
                            }
                        }
                    }

                    tick++;
                    animFrame++;
                    if (animFrame >= 7) {
                        animFrame = 0;
                    }

                    scrollStars();
                    // While a direction key is held the step is applied and the result is clamped
                    // to 20..220, so holding right from 120 reaches 220 after 13 frames.
                    if (keyHeld) {
                        if (playerX >= 0 && playerX <= screenWidth - 20) {
                            playerX += playerSpeedX;
                        }

                        if (playerX > screenWidth - 20) {
                            playerX = screenWidth - 20;
                        } else if (playerX < 20) {
                            playerX = 20;
                        }
                    } else if (playerSpeedX < 0) {
                        // Without a held key the player does not move; the speed only decays by 1
                        // per frame toward 0.
                        playerSpeedX++;
                    } else if (playerSpeedX > 0) {
                        playerSpeedX--;
                    }

                    // Weapon 0 fires one shot just above the nose, weapon 1 two shots at 13 left
                    // and 8 right of playerX, and any higher weapon all three.
                    if (firing) {
                        if (weaponType == 0) {
                            playerBullets.add(new Bullet(playerX - 2, playerY - 4, 0, this,
                                    playerBullets, 10));
                        } else if (weaponType == 1) {
                            playerBullets.add(
                                    new Bullet(playerX - 13, playerY, 0, this, playerBullets, 10));
                            playerBullets.add(
                                    new Bullet(playerX + 8, playerY, 0, this, playerBullets, 10));
                        } else {
                            playerBullets.add(new Bullet(playerX - 2, playerY - 4, 0, this,
                                    playerBullets, 10));
                            playerBullets.add(
                                    new Bullet(playerX - 13, playerY, 0, this, playerBullets, 10));
                            playerBullets.add(
                                    new Bullet(playerX + 8, playerY, 0, this, playerBullets, 10));
                        }
                    }

                    // A volley is considered every 50 - 2*level frames, 48 at level 1 and 40 at
                    // level 5. A coin flip then chooses between aimed and scattered fire.
                    if (tick % (50 - (level << 1)) == 0) {
                        if (Math.abs(random.nextInt() % 2) == 0) {
                            int shots;
                            // Shots allowed this volley: one up to level 2, two up to level 4,
                            // three above.
                            if (level <= 2) {
                                shots = 1;
                            } else if (level <= 4) {
                                shots = 2;
                            } else {
                                shots = 3;
                            }

                            // enemies close above the player fire at it
                            for (ListNode node = enemies.head; node.next != null; ) {
                                // Only enemies within 10 pixels of the player's x fire. Each
                                // spawns a shot of random type 0 or 1 with speed 3..9, and the
                                // loop stops once the volley's shots are used up.
                                node = node.next;
                                Enemy enemy = (Enemy) node;
                                if (enemy != null) {
                                    if (Math.abs(enemy.x - playerX) < 10) {
                                        int roll = Math.abs(random.nextInt());
                                        enemyBullets.add(
                                                new Bullet(playerX + 20, enemy.y, roll % 2,
                                                        this,
                                                        playerBullets, randomInRange(3, 10)));
                                        if (--shots > 0) {
                                            continue;
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            int shots;
                            if (level <= 2) {
                                shots = 1;
                            } else if (level <= 4) {
                                shots = 2;
                            } else {
                                shots = 3;
                            }

                            // Scattered fire: each enemy whose x lies strictly inside 0..240 fires
                            // on its own coin flip, from 20 pixels right of its x, until the
                            // volley's shots are used up.
                            for (ListNode node = enemies.head; node.next != null; ) {
                                node = node.next;
                                Enemy enemy = (Enemy) node;
                                if (enemy != null && Math.abs(random.nextInt() % 2) == 0) {
                                    if (enemy.x > 0 && enemy.x < screenWidth) {
                                        enemyBullets.add(
                                                new Bullet(enemy.x + 20, enemy.y,
                                                        Math.abs(random.nextInt()) % 2, this,
                                                        playerBullets,
                                                        randomInRange(3, 10)));
                                        if (--shots <= 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Every 220th tick drops a pickup of type 2 or 3 at x 0..209 from above the
                    // screen. With the tick wrapping at 1024, that is four drops per cycle, at
                    // ticks 220, 440, 660 and 880.
                    if (tick % 220 == 0) {
                        int roll = Math.abs(random.nextInt());
                        enemyBullets.add(new Bullet(roll % (screenWidth - 30), -20, 2 + roll % 2,
                                this,
                                playerBullets, randomInRange(3, 10)));
                    }

                    // Targets are drawn when the charge is 0 and once more when it hits the stage
                    // threshold exactly. Past the threshold the else branch only advances the
                    // charge and updates enemies, until a reset to 0.
                    if (attackCharge == 0 || attackCharge == attackThresholds[stage]) {
                        // pick random enemies that will start an attack run
                        int[] attackers = new int[level + 2];

                        // Draws level + 2 list positions in 0..size-1. Equal draws pick the same
                        // enemy, so fewer distinct enemies may be chosen.
                        int index;
                        for (index = level + 1; index >= 0; index--) {
                            attackers[index] = Math.abs(random.nextInt() % enemies.size);
                        }

                        // The charge grows before delays are assigned, so the first draw bases
                        // nextShotAt on 4 rather than 0.
                        index = 0;
                        attackCharge += 4;

                        // index tracks each enemy's list position so it can be matched against the
                        // drawn positions.
                        for (ListNode node = enemies.head; node.next != null; index++) {
                            node = node.next;
                            Enemy enemy = (Enemy) node;
                            enemy.update(stage);
                            // The player body box is 28 wide and 20 tall, centred on playerX and
                            // playerY. Overlapping any enemy box removes that enemy
                            // (node.prev.next is the node itself), starts the explosion mode and
                            // wipes all shots.
                            if (playerX + 14 > enemy.x && playerX - 14 < enemy.x +
                                                                          enemySizes[enemy.kind][0] &&
                                playerY + 10 > enemy.y &&
                                playerY - 10 < enemy.y + enemySizes[enemy.kind][1]) {
                                node.prev.next.remove();
                                playExplosionSound();
                                state = 2;
                                explosionFrame = 0;
                                tick = 0;
                                weaponType = 0;
                                attackCharge = 0;
                                enemyBullets.clear();
                                playerBullets.clear();
                                break;
                            }

                            // A chosen enemy gets nextShotAt equal to the current charge plus a
                            // random delay below the threshold minus the margin, for example 4
                            // plus 0..383 on stage 0.
                            for (int slot = level + 1; slot >= 0; slot--) {
                                if (index == attackers[slot]) {
                                    enemy.nextShotAt = attackCharge + Math.abs(
                                            random.nextInt() % (attackThresholds[stage] -
                                                                thresholdMargins[stage]));
                                }
                            }
                        }
                    } else {
                        // Same per-enemy update and body collision as above, without drawing new
                        // attackers.
                        attackCharge += 4;

                        for (ListNode node = enemies.head; node.next != null; ) {
                            node = node.next;
                            Enemy enemy = (Enemy) node;
                            enemy.update(stage);
                            if (playerX + 14 > enemy.x && playerX - 14 < enemy.x +
                                                                          enemySizes[enemy.kind][0] &&
                                playerY + 10 > enemy.y &&
                                playerY - 10 < enemy.y + enemySizes[enemy.kind][1]) {
                                node.prev.next.remove();
                                playExplosionSound();
                                state = 2;
                                explosionFrame = 0;
                                tick = 0;
                                weaponType = 0;
                                attackCharge = 0;
                                enemyBullets.clear();
                                playerBullets.clear();
                                break;
                            }
                        }
                    }

                    // Enemy shots move first and are then tested against the player by type: type
                    // 1 kills, types 2 and 3 are pickups, and type 0 is only moved here. The first
                    // match breaks out of the loop, so at most one collision is handled per frame.
                    // Exceptions are printed and skipped.
                    try {
                        for (ListNode node = enemyBullets.head; node.next != null; ) {
                            node = node.next;
                            Bullet bullet = (Bullet) node;
                            bullet.move();
                            // A type 1 shot hits inside a box from 24 left to 35 right of playerX
                            // and from 10 above to 43 below playerY. The player explodes and both
                            // shot lists are emptied.
                            if (bullet.type == 1) {
                                if (bullet.x > playerX - 24 && bullet.x < playerX + 35 &&
                                    bullet.y > playerY - 10 && bullet.y < playerY + 43) {
                                    if (node.prev.next != null) {
                                        node.prev.next.remove();
                                    }
                                    state = 2;
                                    explosionFrame = 0;
                                    playExplosionSound();
                                    weaponType = 0;
                                    tick = 0;
                                    attackCharge = 0;
                                    enemyBullets.clear();
                                    playerBullets.clear();
                                    System.gc();
                                    break;
                                }
                            } else if (bullet.type == 2) {
                                // Pickup box: a 38 by 31 area at the shot must overlap an area 30
                                // wide and 10 tall at the player's position.
                                if (bullet.x + 38 > playerX && bullet.x < playerX + 30 &&
                                    bullet.y + 31 > playerY && bullet.y < playerY + 10) {
                                    if (node.prev.next != null) {
                                        node.prev.next.remove();
                                    }
                                    playerBullets.clear();
                                    // Each pickup raises the weapon one step and starts a screen
                                    // shake. From weapon 2 the next pickup sets 3, and 3 stays 3.
                                    // Player shots in flight are discarded.
                                    weaponType++;
                                    shaking = true;
                                    if (weaponType > 2) {
                                        weaponType = 3;
                                    }

                                    break;
                                }
                            } else {
                                // Type 3 uses the same box and the same effect as type 2.
                                if (bullet.type == 3 && bullet.x + 38 > playerX && bullet.x < playerX +
                                                                                             30 &&
                                    bullet.y + 31 > playerY && bullet.y < playerY + 10) {
                                    if (node.prev.next != null) {
                                        node.prev.next.remove();
                                    }
                                    playerBullets.clear();
                                    weaponType++;
                                    shaking = true;
                                    if (weaponType > 2) {
                                        weaponType = 3;
                                    }

                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // All player shots move before any hit test, so hits are checked at their new
                    // positions.
                    for (ListNode node = playerBullets.head; node.next != null; ) {
                        node = node.next;
                        Bullet bullet = (Bullet) node;
                        bullet.move();
                    }

                    // For each shot, enemies are tried in list order, and after each enemy the
                    // shot misses, the boss box is tried too. The first hit removes the shot and
                    // stops the inner loop, so one shot damages at most one target.
                    for (ListNode node = playerBullets.head; node.next != null; ) {
                        node = node.next;
                        Bullet bullet = (Bullet) node;

                        for (ListNode enemyNode = enemies.head; enemyNode.next != null; ) {
                            enemyNode = enemyNode.next;
                            Enemy enemy = (Enemy) enemyNode;
                            // The enemy box is widened 8 pixels upward, and shots at y 0 or less
                            // are ignored.
                            if (bullet.x > enemy.x &&
                                bullet.x < enemy.x + enemySizes[enemy.kind][0] &&
                                bullet.y >= enemy.y - 8 &&
                                bullet.y < enemy.y + enemySizes[enemy.kind][1] &&
                                bullet.y > 0) {
                                // An enemy with 1 hp dies here, scoring 10 * (1 + stage) and
                                // setting phase 1. An enemy already at 0 or less still absorbs the
                                // shot and goes further negative, with no score.
                                if (enemy.hp <= 1) {
                                    enemy.hp--;
                                    // Stepping back to the predecessor before the removal lets the
                                    // outer loop continue with the shot that followed.
                                    node = node.prev;
                                    node.next.remove();
                                    if (enemy.hp == 0) {
                                        score += 10 * (1 + stage);
                                        playHitSound();
                                        enemy.phase = 1;
                                    }
                                    break;
                                }

                                // Tougher enemies lose one hp per shot, with no score until the
                                // last one.
                                enemy.hp--;
                                node = node.prev;
                                node.next.remove();
                                break;
                            }

                            // The boss box is 95 by 42 and counts only while bossActive is true.
                            if (bullet.x > bossX && bullet.x < bossX + 95 && bullet.y > bossY &&
                                bullet.y < bossY + 42 && bossActive) {
                                if (bossHp > 1) {
                                    bossHp--;
                                    node = node.prev;
                                    node.next.remove();
                                    break;
                                }

                                // The killing shot scores 20 * (1 + stage), for example 160 on
                                // stage 7. It starts the hit flash and marks the boss inactive
                                // with 2 hp again.
                                score += 20 * (1 + stage);
                                bossFlash = 0;
                                bossHit = true;
                                bossHp = 2;
                                bossActive = false;
                                node = node.prev;
                                node.next.remove();
                                break;
                            }
                        }
                    }

                    // Boss contact uses an 86 by 38 boss box against a 41 by 43 player box, and
                    // also resets the boss above the screen.
                    if ((bossX + 86 > playerX && bossX < playerX + 41 &&
                         bossY + 38 > playerY && bossY < playerY + 43) && bossActive) {
                        System.out.println("vedichudu vedichudu!");
                        state = 2;
                        explosionFrame = 0;
                        playExplosionSound();
                        weaponType = 0;
                        tick = 0;
                        attackCharge = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        System.gc();
                        bossY = -150;
                        bossHp = 2;
                        bossActive = false;
                    }

                    // An empty enemy list ends the stage: shots are cleared and mode 3 starts the
                    // time bonus.
                    if (enemies.head.next == null) {
                        state = 3;
                        tick = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        System.gc();
                        // At stage 9, or any later non-zero multiple of 9, the whole run restarts.
                        // Counters, score and level reset, stage goes to 0 and mode 0 replaces
                        // mode 3, while clearedStages grows by one.
                        if (stage > 0 && stage % 9 == 0) {
                            clearedStages++;
                            bossY = -150;
                            bossActive = false;
                            shaking = false;
                            playerFrame = 0;
                            explosionFrame = 0;
                            animFrame = 0;
                            tick = 0;
                            fireDelay = 0;
                            fireHoldTimer = 0;
                            globalTick = 0;
                            attackCharge = 0;
                            playerSpeedX = 0;
                            score = 0;
                            level = 1;
                            state = 0;
                            stage = 0;
                            keyHeld = false;
                            paused = false;

                            // Starting from the identity order, a Fisher-Yates shuffle gives each
                            // star a distinct column: value times 15 pixels for x, and the same
                            // value as its phase.
                            int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

                            // shuffle the star columns
                            for (int idx = 15; idx > 0; idx--) {
                                // Slot idx is final once swapped, so its star is written right
                                // away. Slot 0 holds the value left over and is written after the
                                // loop.
                                int pick = Math.abs(random.nextInt() % (idx + 1));
                                int value = order[pick];
                                order[pick] = order[idx];
                                order[idx] = value;
                                stars[idx][0] = value * (screenWidth >> 4);
                                stars[idx][2] = value;
                            }

                            int first = order[0];
                            stars[0][0] = first * (screenWidth >> 4);
                            stars[0][2] = first;

                            // shuffle the star rows
                            for (int idx = 15; idx > 0; idx--) {
                                // The second shuffle continues from the first permutation and
                                // assigns distinct rows of value times 20 pixels. Together the 16
                                // stars cover x 0..225 and y 0..300 without repeats.
                                int pick = Math.abs(random.nextInt() % (idx + 1));
                                int value = order[pick];
                                order[pick] = order[idx];
                                order[idx] = value;
                                stars[idx][1] = value * (screenHeight >> 4);
                            }

                            first = order[0];
                            stars[0][1] = first * (screenHeight >> 4);
                            // Starts a fresh 60 second clock and clears keyHeld.
                            resetTimer();
                        }
                    }

                    // The play clock is measured against startTime every frame. At 60 seconds the
                    // player explodes as if hit.
                    elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime >= 60000L) {
                        state = 2;
                        explosionFrame = 0;
                        playExplosionSound();
                        weaponType = 0;
                        tick = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        System.gc();
                    }
                    break;
                // Explosion mode runs 40 frames. The frame index steps every 4 ticks, reaching 9
                // at tick 36 and holding there.
                case 2:
                    tick++;
                    if (tick % 4 == 0) {
                        explosionFrame++;
                    }

                    if (explosionFrame > 9) {
                        explosionFrame = 9;
                    }

                    scrollStars();
                    // After 40 frames, a spare life sends enemies back to their start positions
                    // and returns to mode 0, which resumes play on its 20th frame without a new
                    // formation. On the last life the game moves to mode 4.
                    if (tick >= 40) {
                        if (lives > 1) {
                            lives--;
                            tick = 0;
                            weaponType = 0;
                            attackCharge = 0;

                            for (ListNode node = enemies.head; node.next != null; ) {
                                node = node.next;
                                Enemy enemy = (Enemy) node;
                                enemy.x = enemy.startX;
                                enemy.y = enemy.startY;
                            }

                            state = 0;
                        } else {
                            lives = 0;
                            tick = 0;
                            state = 4;
                        }
                    }

                    // scrollStars runs twice in this mode, so stars fall 24 pixels per frame
                    // during the explosion.
                    scrollStars();
                    break;
                // Time bonus: each frame moves the clock 1 second closer to 60 and adds 100
                // points. Clearing with 45 seconds used pays 15 frames, for 1500 points.
                case 3:
                    elapsedTime += 1000L;
                    score += 100;
                    if (elapsedTime >= 60000L) {
                        tick = 0;
                        // Below stage 9 the stage advances and a new boss x is drawn. Entering
                        // stages 3, 6 and 9 also stores the game canvas in midlet.previousScreen
                        // and constructs an AdBanner.
                        if (stage < 9) {
                            stage++;
                            state = 0;
                            bossX = bossXPositions[randomInRange(1, 4)];
                            if (stage % 3 == 0) {
                                midlet.previousScreen = midlet.gameCanvas;
                                Hashtable adParams = new Hashtable();
                                adParams.put("adTitle", "");
                                adParams.put("showAt", "mid");
                                adParams.put("appId", "YOUR_APP_ID");
                                adParams.put("categoryId ", "30");
                                adParams.put("viewMandatory", "true");
                                new AdBanner(midlet, adParams);
                            }
                        } else {
                            // At stage 9 or above the stage still advances, without the banner.
                            stage++;
                            state = 0;
                        }
                    }
                    break;
                // Game over: after 40 frames every list is emptied and the canvas menu is shown.
                // The test repeats on later frames while this mode lasts.
                case 4:
                    tick++;
                    scrollStars();
                    if (tick >= 40) {
                        clearObjects();
                        midlet.gameCanvas.showMenu(false);
                    }
            }

            // keep tick within 0..1023
            tick -= tick >> 10 << 10;
        }

        // Runs every frame, paused or not, before the frame is timed.
        System.gc();
        // The sleep pads the frame to 35 ms: a 20 ms frame sleeps 15 ms, and a frame of 35 ms or
        // longer does not sleep.
        frameTime = System.currentTimeMillis() - frameStart;
        if (frameTime < 35L) {
            try {
                Thread.sleep(35L - frameTime);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Starts the 60 second stage clock and clears keyHeld.
     */
    public final void resetTimer() {
        keyHeld = false;
        startTime = System.currentTimeMillis();
        elapsedTime = 0L;
    }

    /**
     * Handles one key code. While paused, any key only unpauses. Otherwise keyHeld is set, -7 and
     * '#' pause, the right and left keys set a speed of 8 or -8, and the fire keys -5, Canvas.FIRE
     * and '5' act on the current mode. Other codes do nothing beyond setting keyHeld.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            paused = false;
        } else {
            keyHeld = true;
            switch (keyCode) {
                case -7:
                    pause();
                    break;
                case -6:
                    break;
                case -5:
                case Canvas.FIRE:
                case '5':
                    // Every branch of this mode switch returns, so fire keys never fall through to
                    // the movement cases below.
                    switch (state) {
                        case 0:
                            // Spawns a formation only when no enemies remain. After a death the
                            // surviving enemies are kept and play simply resumes.
                            if (enemies.head.next == null) {
                                int formation = stage;
                                attackCharge = 0;
                                int row;
                                int col;
                                // Each stage has a fixed layout, and most start x values are
                                // negative. Kinds come from the stage number or are given
                                // explicitly, and every enemy receives clearedStages.
                                switch (formation) {
                                    // Stage 0: three rows of 6, 5 and 6 kind-0 enemies placed 75
                                    // apart, with odd rows shifted 30 right, 17 in all.
                                    case 0:
                                        for (row = 0; row <= 2; row++) {
                                            for (col = 0; col < 6 - row % 2; col++) {
                                                enemies.add(new Enemy(-425 + col * 75 + row % 2 * 30,
                                                        32 + row * 25, formation, this, enemies,
                                                        clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 1: seven columns 65 apart with columns 2 and 4 left
                                    // empty, 5 per row, 15 kind-1 enemies.
                                    case 1:
                                        for (row = 0; row <= 2; row++) {
                                            for (col = 0; col < 7; col++) {
                                                if (col != 4 && col != 2) {
                                                    enemies.add(new Enemy(-400 + col * 65,
                                                            32 + row * 25, formation, this, enemies,
                                                            clearedStages));
                                                }
                                            }
                                        }
                                        break;
                                    // Stage 2: rows of 5, 6 and 5 kind-2 enemies, the middle row
                                    // shifted 40 left, 30 pixels between rows, 16 in all.
                                    case 2:
                                        for (row = 0; row <= 2; row++) {
                                            for (col = 0; col < 5 + row % 2; col++) {
                                                enemies.add(new Enemy(-360 + col * 75 - row % 2 * 40,
                                                        -20 + row * 30, formation, this, enemies,
                                                        clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 3: rows of 6, 5 and 4 kind-3 enemies, each row shifted
                                    // 36 further right, 15 in all.
                                    case 3:
                                        for (row = 0; row <= 2; row++) {
                                            for (col = 0; col < 6 - row; col++) {
                                                enemies.add(
                                                        new Enemy(-348 + col * 75 + row * 36,
                                                                -20 + row * 25,
                                                                formation, this, enemies, clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 4: laid out like stage 1 but 60 apart and of kind 4,
                                    // 15 enemies.
                                    case 4:
                                        for (row = 0; row <= 2; row++) {
                                            for (col = 0; col < 7; col++) {
                                                if (col != 4 && col != 2) {
                                                    enemies.add(
                                                            new Enemy(-348 + col * 60,
                                                                    -20 + row * 25,
                                                                    formation, this, enemies,
                                                                    clearedStages));
                                                }
                                            }
                                        }
                                        break;
                                    // Stage 5: the column step is 2 on row 0 and 1 on row 1,
                                    // giving 5 plus 10 kind-5 enemies, with row 1 shifted 38 left.
                                    case 5:
                                        for (row = 0; row < 2; row++) {
                                            for (col = 0; col < 10; col += 2 - row) {
                                                enemies.add(new Enemy(-348 + col * 70 - row % 2 * 38,
                                                        -10 + row * 35, formation, this, enemies,
                                                        clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 6: columns whose col >> 1 is 1 or 3 are skipped,
                                    // leaving 0, 1, 4, 5, 8 and 9 on two rows 60 apart. The kind 1
                                    // + (col >> 2) gives kind 1, 2 and 3 for those column pairs.
                                    case 6:
                                        for (row = 0; row < 2; row++) {
                                            for (col = 0; col < 10; col++) {
                                                if (col >> 1 != 1 && col >> 1 != 3) {
                                                    enemies.add(new Enemy(-358 + col * 62,
                                                            -30 + row * 60,
                                                            1 + (col >> 2), this, enemies,
                                                            clearedStages));
                                                }
                                            }
                                        }

                                        // Adds one enemy each of kinds 1, 2 and 3 at x -328, -88
                                        // and 152, for 15 enemies in the stage.
                                        for (row = 0; row < 3; row++) {
                                            enemies.add(
                                                    new Enemy(-328 + row * 240, -3, row + 1, this,
                                                            enemies,
                                                            clearedStages));
                                        }
                                        break;
                                    // Stages 7 to 9 share one shape: three groups of five, three
                                    // at y -40 and two at y 0 placed between them. Stage 7 uses
                                    // kinds 1, 3 and 5.
                                    case 7:
                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-512 + row * 55,
                                                    -40, 1, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-480 + row * 55, 0, 1, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-307 + row * 55,
                                                    -40, 3, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-285 + row * 55, 0, 3, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-107 + row * 55,
                                                    -40, 5, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-82 + row * 55, 0, 5, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 8 uses the same groups with kinds 3, 1 and 0.
                                    case 8:
                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-512 + row * 55,
                                                    -40, 3, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-480 + row * 55, 0, 3, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-307 + row * 55,
                                                    -40, 1, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-285 + row * 55, 0, 1, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-107 + row * 55,
                                                    -40, 0, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-82 + row * 55, 0, 0, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }
                                        break;
                                    // Stage 9 uses the same groups with kinds 7, 8 and 9.
                                    case 9:
                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-512 + row * 55,
                                                    -40, 7, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-480 + row * 55, 0, 7, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-307 + row * 55,
                                                    -40, 8, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-285 + row * 55, 0, 8, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }

                                        for (row = 0; row < 3; row++) {
                                            enemies.add(new Enemy(-107 + row * 55,
                                                    -40, 9, this, enemies, clearedStages));
                                            if (row != 2) {
                                                enemies.add(new Enemy(-82 + row * 55, 0, 9, this,
                                                        enemies,
                                                        clearedStages));
                                            }
                                        }
                                }
                            }

                            // Starting play resets the frame counter and the 60 second clock.
                            // resetTimer also clears the keyHeld set at the top of this method.
                            state = 1;
                            tick = 0;
                            resetTimer();
                            return;
                        // During play a fire key only arms a shot when the cooldown is idle;
                        // update spawns the bullets on its next frame.
                        case 1:
                            if (fireDelay == 0) {
                                firing = true;
                            }
                        default:
                            return;
                        case 2:
                        case 3:
                            return;
                    }
                // Movement keys only set the speed; update applies it while keyHeld stays true.
                case -4:
                case Canvas.RIGHT:
                case '6':
                    playerSpeedX = 8;
                    break;
                case -3:
                case Canvas.LEFT:
                case '4':
                    playerSpeedX = -8;
                    break;
                case '#':
                    pause();
                    break;
                case -2:
                case Canvas.DOWN:
                case '8':
                case -1:
                case Canvas.UP:
                case '2':
                case '*':
                case '0':
                case '1':
                case '3':
                case '7':
                case '9':
                default:
                    break;
            }
        }
    }

    /**
     * Each star's phase steps through 0..15 and wraps, and its y grows by 12 pixels, going back to
     * 0 once it passes 320.
     */
    private void scrollStars() {
        for (int idx = 15; idx >= 0; idx--) {
            stars[idx][2]++;
            stars[idx][2] = stars[idx][2] - (stars[idx][2] >> 4 << 4);
            stars[idx][1] += 12;
            if (stars[idx][1] > screenHeight) {
                stars[idx][1] = 0;
            }
        }
    }

    /**
     * Draws value using numberImage as a strip of 6-pixel glyphs in digit order. Each digit is
     * clipped to its own 6 by 8 cell at y 5.
     */
    public final void drawScore(int value, Graphics graphics, int x, int y) {
        int width = 0;
        int cursor;
        // Zero and negative values draw the first glyph in the cell at x + 6, the same cell a
        // one-digit number uses.
        if (value <= 0) {
            graphics.setClip(x + 6, 5, 6, 8);
            graphics.drawImage(numberImage, x + 6, 5, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 640, 360);
        } else {
            // Counts digits at 6 pixels each: 305 gives a width of 18.
            for (cursor = value; cursor > 0; cursor /= 10) {
                width += 6;
            }

            // draw digits right to left from the number strip
            for (cursor = x + width; value > 0; value /= 10) {
                // Shifting the strip left by digit * 6 puts that digit's glyph in the clip cell.
                // For 305, 5 lands at x + 18, 0 at x + 12 and 3 at x + 6.
                int digit = value % 10;
                graphics.setClip(cursor, 5, 6, 8);
                graphics.drawImage(numberImage, cursor - digit * 6, 5, Graphics.TOP | Graphics.LEFT);
                cursor -= 6;
            }

            // Resets the clip to a 640 by 360 rectangle from the origin, so later drawing is no
            // longer limited to one digit cell.
            graphics.setClip(0, 0, 640, 360);
        }
    }

    /**
     * Plays the enemy kill sound when settings[0] is 1. A sound that is already playing is left
     * running rather than restarted, and any media error is ignored.
     */
    private void playHitSound() {
        if (midlet.settings[0] == 1) {
            try {
                if (bomb1Player == null) {
                    bomb1Stream = getClass().getResourceAsStream("/bomb1.wav");
                    bomb1Player = Manager.createPlayer(bomb1Stream, "audio/x-wav");
                    bomb1Player.start();
                } else if (bomb1Player.getState() != Player.STARTED) {
                    bomb1Player.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays the player explosion sound when settings[0] is 1, calling start each time, and
     * vibrates for 500 ms when settings[1] is 1. The vibration does not depend on the sound
     * setting.
     */
    private void playExplosionSound() {
        if (midlet.settings[0] == 1) {
            try {
                if (bombPlayer == null) {
                    bombStream = getClass().getResourceAsStream("/bomb.wav");
                    bombPlayer = Manager.createPlayer(bombStream, "audio/x-wav");
                }

                bombPlayer.start();
            } catch (Exception e) {
            }
        }

        if (midlet.settings[1] == 1) {
            midlet.display.vibrate(500);
        }
    }

    /**
     * Empties the enemy list and both shot lists, ignoring any exception.
     */
    public final void clearObjects() {
        try {
            playerBullets.clear();
            enemies.clear();
            enemyBullets.clear();
            System.gc();
        } catch (Exception e) {
        }
    }
}
