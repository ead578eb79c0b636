/*
 * A rectangular or image button with two states, 0 normal and 1 pressed; the state also indexes
 * its images and colours. press records a hit when a point lands on the button, and release
 * reports a click only if the point is still on it, reusing press as the hit test. paint draws the
 * image for the current state when an image array exists; otherwise it fills the state's colour
 * (unless that colour is -1) and draws the label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HomeButton {
    int x;
    int y;
    int width;
    int height;
    int labelX;
    int labelY;
    int pressY;
    /**
     * 0 normal, 1 pressed; it also indexes images and colors, so it must stay 0 or 1.
     */
    byte state;
    private byte hitMode;
    String label;
    private int spare;
    private Image[] images;
    private Sprite sprite;
    private int[] colors;
    /**
     * Shared count of buttons made by the two positioned constructors, used to give each one a
     * distinct default label such as button1 or button2.
     */
    private static byte buttonCount;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public HomeButton() {
        this.state = 0;  //biến trạng thái
        this.hitMode = 1;
        this.colors = new int[]{0, 16711680};//Màu den đỏ
        this.label = "button";//nhãn
        this.spare = 0;
        this.images = new Image[2];
    }

    /**
     * Builds a fixed 210 by 230 box at 15,52 with no image array, so paint takes the colour path;
     * with both colours set to -1 no fill is drawn and only the label appears at 20,57.
     */
    public HomeButton(int x, int y, int w, int h, int buttonLabelX, int buttonLabelY) {
        this.state = 0;
        this.hitMode = 1;
        this.colors = new int[]{0, 16711680};
        this.label = "button";
        this.spare = 0;
        this.x = 15;
        this.y = 52;
        this.width = 210;
        this.height = 230;
        this.colors[0] = -1;
        this.colors[1] = -1;
        this.hitMode = 1;
        ++buttonCount;
        this.label = "button" + buttonCount;
        this.labelX = 20;
        this.labelY = 57;
    }

    public HomeButton(int x, int y, String normalImagePath, String pressedImagePath) {
        this.state = 0;
        this.hitMode = 1;
        this.colors = new int[]{0, 16711680};
        this.label = "button";
        this.spare = 0;
        this.x = x;
        this.y = y;
        if (this.images == null) {
            this.images = new Image[2];
        }

        try {
            this.images[0] = Image.createImage(normalImagePath);
        } catch (java.lang.Exception ex) {
        }

        try {
            this.images[1] = Image.createImage(pressedImagePath);
        } catch (java.lang.Exception ex) {
        }

        // If only the normal image loads, it also serves as the pressed one; the size comes from
        // whichever image exists and stays 0 if neither loads.
        if (this.images[1] == null && this.images[0] != null) {
            this.images[1] = this.images[0];
        }

        if (this.images[0] != null) {
            this.width = this.images[0].getWidth();
            this.height = this.images[0].getHeight();
        } else if (this.images[1] != null) {
            this.width = this.images[1].getWidth();
            this.height = this.images[1].getHeight();
        }

        this.hitMode = 1;
        ++buttonCount;
        this.label = "button" + buttonCount;
    }

    public final boolean press(int pointX, int pointY) {
        boolean hit = false;
        // Only a button in the normal state accepts a press, so repeated presses without a release
        // return false.
        if (this.state == 0) {
            if (this.hitMode == 2 && this.images != null) {
                if (this.sprite == null) {
                    this.sprite = new Sprite(Image.createImage(2, 2));
                }

                this.sprite.setPosition(pointX, pointY);
                if (this.images[0] != null) {
                    hit = this.sprite.collidesWith(this.images[0], this.x, this.y, false);
                } else {
                    hit = this.sprite.collidesWith(this.images[1], this.x, this.y, false);
                }
            } else {
                // The strict comparisons exclude the border: for a button at x 10 with width 50, x
                // values 10 and 60 miss while 11 to 59 hit.
                hit = pointX > this.x && pointX < this.x + this.width && pointY > this.y && pointY < this.y + this.height;
            }

            if (hit) {
                this.state = 1;
                this.pressY = pointY;
            }
        }

        return hit;
    }

    public final boolean release(int pointX, int pointY) {
        if (this.state == 1) {
            this.state = 0;
            // The state is cleared first so that press runs its hit test again; if the point is
            // still inside, press sets state 1, which is reset before returning true, while a
            // release outside leaves state 0 and returns false.
            this.press(pointX, pointY);
            if (this.state == 1) {
                this.state = 0;
                return true;
            }
        }

        return false;
    }

    public final void paint(Graphics g) {
        if (this.images != null) {
            if (this.images[this.state] != null) {
                g.drawImage(this.images[this.state], this.x, this.y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (this.colors[this.state] != -1) {
                g.setColor(this.colors[this.state]);
                g.fillRect(this.x, this.y, this.width, this.height);
            }

            if (this.label != null) {
                g.setColor(0);
                g.drawString(this.label, this.labelX, this.labelY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    static {
        buttonCount = 0;
    }
}
