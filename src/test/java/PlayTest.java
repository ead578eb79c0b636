/*
 * Exercises play: the starting formation, what the screen draws, held-key movement, pause and
 * resume, hits, pickups, lost lives, cleared stages and the boss. Tests that need exact frame
 * counts take a game parked by Phone.park and call update themselves, while the others let the
 * canvas loop run and wait on fields. The field initialisers give each test a fresh MIDlet on the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class PlayTest {

    private Shooting midlet = Phone.menu();
    private ShootingCanvas canvas = midlet.gameCanvas;

    @After
    public void leavePlay() {
        if (canvas.state == 2) {
            canvas.play.pause();
        }
    }

    /**
     * Fire on a fresh menu starts play, because play is the selected entry; the wait ends at game
     * state 1, which these tests treat as normal play.
     */
    private GameScreen playing() {
        Phone.key(midlet, -5);
        Phone.waitUntil(() -> canvas.state == 2 && canvas.play.state == 1);
        return canvas.play;
    }

    @Test
    public void newGameBringsTheStageFormationWhichMoves() {
        GameScreen play = playing();
        assertEquals(17, play.enemies.size);
        Enemy enemy = (Enemy) play.enemies.head.next;
        int x = enemy.x;
        Phone.waitUntil(() -> enemy.x != x);
    }

    /**
     * Reads one pixel and drops the alpha byte, so results compare as plain RGB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theScreenShowsEnemiesShotsTheShipAndThePanel() {
        GameScreen play = playing();
        // Pausing stops the loop's updates, and the sleep lets a frame in progress finish before
        // the test moves things.
        play.paused = true;
        Phone.sleep(100);
        Enemy enemy = (Enemy) play.enemies.head.next;
        enemy.x = 100;
        enemy.y = 100;
        play.playerBullets.add(new Bullet(30, 200, 0, play, play.playerBullets, 10));
        Image screen = Image.createImage(240, 320);
        // Paints straight into an off-screen 240 by 320 image, so the pixels come from the same
        // paint code the display uses.
        canvas.paint(screen.getGraphics());

        assertEquals(0x20C020, pixel(screen, 110, 110));
        assertEquals(0xFFFF00, pixel(screen, 31, 201));
        assertEquals(0x4080FF, pixel(screen, play.playerX, play.playerY + 10));
        assertEquals(0x202060, pixel(screen, 60, 10));
        // Three lives put icons at x 4, 16 and 28: x 29 falls inside the third, while x 41 would
        // be in a fourth and shows the panel instead.
        assertEquals(0x00FFFF, pixel(screen, 29, 5));
        assertEquals(0x202060, pixel(screen, 41, 5));
        assertEquals(0x909090, pixel(screen, 200, 310));
    }

    @Test
    public void shipMovesWhileAKeyIsHeldAndStopsOnRelease() {
        GameScreen play = playing();
        int start = play.playerX;
        // Only the press is sent, so the key stays held until the release below.
        Phone.display(midlet).keyPressed('6');
        Phone.waitUntil(() -> play.playerX > start + 16);
        Phone.display(midlet).keyReleased('6');
        Phone.waitUntil(() -> !play.keyHeld);
        Phone.sleep(100);
        int stopped = play.playerX;
        Phone.sleep(200);
        assertEquals(stopped, play.playerX);
    }

    @Test
    public void pauseShowsResumeWhichContinuesTheSameGame() {
        GameScreen play = playing();
        play.score = 50;
        Phone.key(midlet, '#');
        Phone.waitUntil(() -> canvas.state == 1);
        assertTrue(canvas.menu.canResume);
        assertEquals(0, canvas.menu.menuMode);
        int tick = play.globalTick;

        Phone.key(midlet, -5);
        // globalTick moving on shows that frames run again after resume.
        Phone.waitUntil(() -> canvas.state == 2 && play.globalTick > tick);
        assertSame(play, canvas.play);
        assertEquals(50, play.score);
        assertEquals(3, play.lives);
    }

    /** Moves enemy into the path of the ship's next shot, then fires until the shot lands. */
    private static void shootAt(GameScreen play, Enemy enemy) {
        int hp = enemy.hp;
        enemy.startX = play.playerX - 20 - play.attackCharge;
        enemy.y = play.playerY - 60;
        enemy.nextShotAt = -1;
        play.keyPressed(-5);
        // Waits for the hit, then for fireDelay to reach 0, so the next call can fire at once.
        Phone.frames(play, 10, () -> enemy.hp < hp);
        Phone.frames(play, 10, () -> play.fireDelay == 0);
    }

    @Test
    public void shotsTakeHitPointsAndADestroyedEnemyScoresByStage() {
        GameScreen play = Phone.park(midlet, 1);
        Phone.frames(play, 1);
        Enemy enemy = (Enemy) play.enemies.head.next;
        // With two hit points, the first shot must score nothing and leave the enemy unexploded.
        enemy.hp = 2;
        int enemies = play.enemies.size;

        shootAt(play, enemy);
        assertEquals(0, play.score);
        assertEquals(0, enemy.phase);

        shootAt(play, enemy);
        // The kill scores 10 times (stage + 1), 20 at stage 1; the enemy then explodes and is gone
        // from the list six frames later.
        assertEquals(10 * (1 + 1), play.score);
        assertNotEquals(0, enemy.phase);
        Phone.frames(play, 6);
        assertEquals(enemies - 1, play.enemies.size);
    }

    @Test
    public void pickupsRaiseTheWeaponToThreeShots() {
        GameScreen play = Phone.park(midlet, 0);
        int[] weapons = new int[4];
        // Types 2 and 3 alternate; each pickup at the ship raises the weapon one step, and the
        // fourth is capped at 3.
        for (int i = 0; i < 4; i++) {
            play.enemyBullets.add(new Bullet(play.playerX - 10, play.playerY - 10, 2 + i % 2, play,
                    play.enemyBullets, 0));
            Phone.frames(play, 1);
            weapons[i] = play.weaponType;
        }
        assertTrue(Arrays.equals(new int[]{1, 2, 3, 3}, weapons));
        assertTrue(play.shaking);

        play.keyPressed(-5);
        Phone.frames(play, 1);
        // Weapon 3 fires three shots at once.
        assertEquals(3, play.playerBullets.size);
    }

    private static void hit(GameScreen play) {
        play.enemyBullets.add(new Bullet(play.playerX, play.playerY, 1, play, play.enemyBullets, 0));
        Phone.frames(play, 1);
        assertEquals(2, play.state);
    }

    @Test
    public void aLostLifeRestartsTheStageAndTheLastEndsTheGame() {
        GameScreen play = Phone.park(midlet, 0);
        Phone.frames(play, 3);
        Enemy enemy = (Enemy) play.enemies.head.next;
        hit(play);
        // After a lost life, the stage restarts through state 0 with every enemy back at its start
        // point.
        Phone.frames(play, 40, () -> play.state == 0);
        assertEquals(2, play.lives);
        assertEquals(enemy.startX, enemy.x);
        assertEquals(enemy.startY, enemy.y);

        Phone.frames(play, 30, () -> play.state == 1);
        // On the last life, the game goes to state 4 and then back to the menu with no resume
        // entry, play selected and the enemy list emptied.
        play.lives = 1;
        hit(play);
        Phone.frames(play, 40, () -> play.state == 4);
        Phone.frames(play, 40, () -> !canvas.menu.canResume);
        assertEquals(1, canvas.state);
        assertEquals(1, canvas.menu.menuMode);
        assertEquals(0, play.enemies.size);
    }

    @Test
    public void aClearedStageCountsTheBonusAndEveryThirdShowsTheMidAd() {
        GameScreen play = Phone.park(midlet, 2);
        // Another screen is made current first, so the later switch back to the canvas shows that
        // the game recorded the canvas and returned to it.
        Form other = new Form("other");
        midlet.display.setCurrent(other);
        Phone.waitUntil(() -> midlet.display.getCurrent() == other);
        Phone.frames(play, 1);
        play.enemies.clear();
        Phone.frames(play, 1);
        // An empty enemy list clears the stage: state 3 comes first, then a 100-point bonus on the
        // next frame.
        assertEquals(3, play.state);
        int score = play.score;
        Phone.frames(play, 1);
        assertEquals(score + 100, play.score);
        Phone.frames(play, 61, () -> play.state == 0);
        assertEquals(3, play.stage);
        assertSame(canvas, midlet.previousScreen);
        Phone.waitUntil(() -> midlet.display.getCurrent() == canvas);

        Phone.frames(play, 30, () -> play.state == 1);
        Phone.frames(play, 1);
        // Clearing stage 9 wraps to stage 0 with clearedStages at 2, and the next formation's
        // enemies then have 2 hit points.
        play.stage = 9;
        play.enemies.clear();
        Phone.frames(play, 1);
        assertEquals(0, play.stage);
        assertEquals(2, play.clearedStages);
        Phone.frames(play, 30, () -> play.state == 1);
        assertEquals(2, ((Enemy) play.enemies.head.next).hp);
    }

    @Test
    public void theBossDropsTakesTwoHitsAndCostsALifeOnTouch() {
        GameScreen play = Phone.park(midlet, 7);
        // one enemy kept far off the screen, so that nothing shoots at the ship
        Enemy far = (Enemy) play.enemies.head.next;
        play.enemies.clear();
        far.x = -2000;
        play.enemies.add(far);

        // The boss enters within 110 frames at one of three x positions and moves down each frame.
        Phone.frames(play, 110, () -> play.bossActive);
        assertTrue(Arrays.asList(90, 140, 185).contains(play.bossX));
        int y = play.bossY;
        Phone.frames(play, 1);
        assertTrue(play.bossY > y);

        // The ship is put under the boss with weapon 1; the kill scores 20 times (stage + 1), 160
        // at stage 7, while the ship stays in play.
        play.playerX = play.bossX + 47;
        play.weaponType = 1;
        play.keyPressed(-5);
        Phone.frames(play, 30, () -> !play.bossActive);
        assertEquals(20 * (1 + 7), play.score);
        assertTrue(play.bossHit);
        assertEquals(1, play.state);

        // A boss placed on the ship costs a life (state 2) and is removed.
        play.bossActive = true;
        play.bossX = play.playerX - 40;
        play.bossY = play.playerY - 10;
        Phone.frames(play, 1);
        assertEquals(2, play.state);
        assertFalse(play.bossActive);
    }
}
