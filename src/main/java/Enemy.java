/*
 * A list node for one enemy ship. Its update is called with the current attack pattern: while
 * phase is 0 it moves the ship and may fire, and once phase is made nonzero it counts up and then
 * unlinks itself. Movement reads and writes the shared GameScreen.attackCharge counter, reducing
 * it modulo a cycle length that depends on the pattern, so every enemy updated in a frame sees the
 * same wrapped value. Firing is armed outside this class by setting nextShotAt; the ship fires
 * once when attackCharge passes that value and then disarms by setting it back to -1.
 */
import java.util.Random;

//Lớp Enemy kế thừa từ ListNode (quản lý trong ObjectList)
public final class Enemy extends ListNode {

    private GameScreen game;
    /**
     * Spawn position; patterns 0 and 1 place the ship relative to it on every update instead of
     * moving it step by step.
     */
    public int startY; // tọa độ bắt đầu
    public int startX; // tọa độ bắt đầu
    public int x;
    public int y;
    public byte kind;
    int hp;
    public int nextShotAt;
    public int phase; // phase khác 0: số khung hình trước khi quái vật bị xóa

    public Enemy(int x, int y, int kind, GameScreen game, ObjectList parent, int hp) {
        super(parent);
        nextShotAt = -1;
        phase = 0;
        this.kind = (byte) kind;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.hp = hp;
        this.game = game;
    }

    public final void update(int attackPattern) {
        if (phase == 0) {
            // Cập nhật vị trí quái vật theo hành vi của chúng
            switch (attackPattern) {
                case 0:
                    game.attackCharge = game.attackCharge % 800;
                    // x is recomputed from startX, so the whole formation slides right by
                    // attackCharge, up to 799 pixels; pattern 0 also pins y to the start row.
                    x = startX + game.attackCharge;
                    y = startY;
                    break;
                case 1:
                    game.attackCharge = game.attackCharge % 800;
                    x = startX + game.attackCharge;
                    break;
                case 2:
                case 3:
                    game.attackCharge = game.attackCharge % 260;
                    // In each 260-step cycle the ship moves right 4 pixels per step for steps 0 to
                    // 167, left 2 for steps 178 to 245, and down 2 on all other steps, including
                    // the gap from 168 to 177.
                    if (game.attackCharge < 168) {
                        x += 4;
                    } else if (game.attackCharge >= 178 && game.attackCharge < 246) {
                        x -= 2;
                    } else {
                        y += 2;
                    }

                    // A ship past the right edge and near the bottom restarts above and to the
                    // left; otherwise each edge wraps separately. x wraps to minus the screen
                    // height, for example -320 on a 320-pixel-high screen, so the ship re-enters
                    // from well off the left side.
                    if (x > game.screenWidth && y > game.screenHeight - 30) {
                        x = -game.screenHeight;
                        y = -18;
                    } else {
                        if (x >= game.screenWidth) {
                            x = -game.screenHeight;
                        }
                        if (y >= game.screenHeight) {
                            y = -18;
                        }
                    }
                    break;
                case 4: {
                    game.attackCharge = game.attackCharge % 220;
                    // Cycle of 220: right 6 for steps 0 to 133, left 2 for steps 150 to 213, down
                    // 2 for 134 to 149 and 214 to 219; the corner check uses a band 40 pixels
                    // above the bottom.
                    if (game.attackCharge < 134) {
                        x += 6;
                    } else if (game.attackCharge >= 150 && game.attackCharge < 214) {
                        x -= 2;
                    } else {
                        y += 2;
                    }

                    if (x > game.screenWidth && y > game.screenHeight - 40) {
                        x = -game.screenHeight;
                        y = -18;
                    } else {
                        if (x >= game.screenWidth) {
                            x = -game.screenHeight;
                        }
                        if (y >= game.screenHeight) {
                            y = -18;
                        }
                    }
                    break;
                }
                case 5:
                case 6: {
                    game.attackCharge %= 340;

                    // Cycle of 340: right 6 for steps 0 to 203, left 2 for steps 204 to 319
                    // because the first test already covers 200 to 203, and down 2 for steps 320
                    // to 339.
                    if (game.attackCharge < 204) {
                        x += 6;
                    } else if (game.attackCharge >= 200 && game.attackCharge < 320) {
                        x -= 2;
                    } else {
                        y += 2;
                    }

                    if (x > game.screenWidth && y > game.screenHeight - 40) {
                        x = -game.screenHeight;
                        y = -18;
                    } else {
                        if (x >= game.screenWidth) {
                            x = -game.screenHeight;
                        }
                        if (y >= game.screenHeight) {
                            y = -18;
                        }
                    }
                    break;
                }
                case 7:
                case 8:
                case 9: {
                    game.attackCharge %= 340;

                    // Cycle of 340 with no gap: right 6 for steps 0 to 199, left 2 for steps 200
                    // to 299, down 2 for steps 300 to 339.
                    if (game.attackCharge < 200) {
                        x += 6;
                    } else if (game.attackCharge >= 200 && game.attackCharge < 300) {
                        x -= 2;
                    } else {
                        y += 2;
                    }

                    if (x > game.screenWidth && y > game.screenHeight - 40) {
                        x = -game.screenHeight;
                        y = -18;
                    } else {
                        if (x >= game.screenWidth) {
                            x = -game.screenHeight;
                        }
                        if (y >= game.screenHeight) {
                            y = -18;
                        }
                    }
                    break;
                }
            }
            //Quái vật bắn đạn
            if ((nextShotAt != -1) && (game.attackCharge > nextShotAt)) {
                // Only ships with x strictly inside the screen width shoot; the bullet starts 5
                // pixels right of x and falls at 3 plus the absolute value of a draw modulo 7, so
                // a draw of 20 gives speed 9.
                if (x > 0 && x < game.screenWidth) {
                    game.enemyBullets.add(new Bullet(x + 5, y, 1, 
                            game, game.enemyBullets, 3 + Math.abs(random.nextInt()) % 7));
                }
                // Đặt lại để ngăn bắn đạn quá mức
                nextShotAt = -1;
            }
        } else if (phase < 5) {
            // Once phase is made nonzero it rises by one per update, and the update that finds it
            // at 5 removes the node, so a ship set to phase 1 is removed on its fifth update.
            phase++;
        } else {
            remove();
        }
    }

    /**
     * Field initializers run before the constructor body, so this is ready before update is first
     * called, even though it is declared last; each enemy has its own instance.
     */
    private Random random = new Random();
}
