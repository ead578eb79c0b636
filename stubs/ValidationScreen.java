/*
 * Stand-in for the activation (licence) service, which is not rebuilt: it always refuses. validate
 * returns false whatever it is given, and the screen only says that activation was refused; its
 * Back command returns through TieuDietPhiThuyen.Ninjab.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ValidationScreen extends Form implements CommandListener {

    public static boolean validated = false;
    public static String code = null;

    private TieuDietPhiThuyen midlet;

    public static boolean validate(String code) {
        return false;
    }

    public ValidationScreen(TieuDietPhiThuyen midlet) {
        super("Activation");
        this.midlet = midlet;
        append("Activation was refused.");
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        midlet.Ninjab();
    }

    public void release() {
        setCommandListener(null);
        deleteAll();
    }
}
