/*
 * A list node for one bullet whose move step advances it according to its type and unlinks it from
 * its ObjectList once it leaves the screen. Type 0 climbs at a rate chosen by the owning
 * GameScreen's weaponType. Type 1 falls at the fixed speed given at construction. Higher types
 * fall by a random amount each step.
 */
import java.util.Random;

public final class Bullet extends ListNode {

    public int x;
    public int y;
    public byte type;
    private GameScreen game;
    private Random random;
    private int speed;

    public Bullet(int x, int y, int type, GameScreen game, ObjectList parent, int speed) {
        super(parent);
        this.type = (byte) type;
        this.game = game;
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    public final void move() {
        if (type == 0) {
            //Viên đạn của người chơi
            if (game.weaponType == 0) {
                // Player shots climb 10 pixels per step with weapon 0, 13 with weapon 1 and 16
                // with weapons 2 to 6; any other weaponType leaves y unchanged.
                y -= 10;
            } else if (game.weaponType == 1) {
                y -= 13;
            } else if (game.weaponType == 2) {
                y -= 16;
            } else if (game.weaponType == 3) {
                y -= 16;
            } else if (game.weaponType == 4) {
                y -= 16;
            } else if (game.weaponType == 5) {
                y -= 16;
            } else if (game.weaponType == 6) {
                y -= 16;
            }

            if (y < 0) {
                remove();
            }
        } else if (type == 1) {
            // Viên đạn của quái vật
            y += speed;

            // Falling bullets are removed once y goes past 325, a little beyond the 320-pixel
            // height that SplashScreen sets.
            if (y > 325) {
                remove();
            }
        } else if (type > 1) {
            // Các loại viên đạn khác
            random = new Random();
            // Each step creates a fresh Random and adds 3 plus the absolute value of the draw
            // modulo 5; for example, a draw of -12 moves the bullet 3 + 2 = 5 pixels.
            y += 3 + Math.abs(random.nextInt()) % 5;
            if (y > 325) {
                remove();
            }
        }
    }
}
