/*
 * Extends Shooting so the start-up ad still runs, then gates play on a check kept in static fields
 * of ValidationScreen. Ninja and Ninjab work as a pair: Ninja saves the current Displayable and
 * shows a new ValidationScreen. Ninjab must come after it, because it releases that screen and
 * restores the saved one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class TieuDietPhiThuyen extends Shooting {

    public ValidationScreen gameScreen = null;
    public Displayable savedScreen = null;

    public void startApp() {
        // Gọi hàm gốc để hiển thị quảng cáo
        // Gọi phương thức từ lớp cha (Shooting)
        super.startApp();
        if (!ValidationScreen.validated) {
            String code = ValidationScreen.code;
            // The assignment stores the result in the static flag, so after one successful check
            // later startApp calls skip it; a failed check opens a ValidationPrompt.
            if (!(ValidationScreen.validated = ValidationScreen.validate(code))) {
                new ValidationPrompt(this);
            }
        }
    }

    // Thoát ứng dụng
    public void Ninjac() {
        super.destroyApp(true);
        super.notifyDestroyed();
    }

    public void Ninja() {

        // Lưu lại màn hình hiện tại 
        savedScreen = Display.getDisplay(this).getCurrent();

        Runtime.getRuntime().gc(); // gọi bộ thu gom rác 1 lần

        gameScreen = new ValidationScreen(this);

        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void Ninjab() {
        // Dọn dẹp tài nguyên liên quan đến màn hình gameScreen.
        // Giải phóng bộ nhớ cho đối tượng gameScreen bằng cách đặt tham chiếu về null
        // Gọi bộ thu gom rác
        // Trả lại màn hình trước đó
        gameScreen.release();
        gameScreen = null;
        Runtime.getRuntime().gc();
        Display.getDisplay(this).setCurrent(savedScreen);
    }
}
