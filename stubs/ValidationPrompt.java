/*
 * Stand-in for the activation (licence) service's prompt, which is not rebuilt: a form whose
 * Activate command calls TieuDietPhiThuyen.Ninja and whose Exit command calls Ninjac.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ValidationPrompt extends Form implements CommandListener {

    private TieuDietPhiThuyen midlet;
    private Command activate = new Command("Activate", Command.OK, 1);

    public ValidationPrompt(TieuDietPhiThuyen midlet) {
        super("Activation");
        this.midlet = midlet;
        append("This copy is not activated.");
        addCommand(activate);
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == activate) {
            midlet.Ninja();
        } else {
            midlet.Ninjac();
        }
    }
}
