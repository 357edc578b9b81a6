package com.ag.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * One Form reused as a message box: showMessage clears it, sets the title and a centered message,
 * remembers where to go next and puts itself on the given Display. Its Ok command then switches
 * that Display to the remembered screen.
 */
public class MyAlert extends Form implements CommandListener {
    private Displayable nextScreen;
    private Command cmd = new Command("Ok", Command.OK, 1);
    private Display display;

    public MyAlert() {
        super("");


        addCommand(cmd);
        setCommandListener(this);
    }

    public void showMessage(String title, String message, Displayable nextScreen, Display currentDisplay) {
        this.deleteAll();
        this.setTitle(title);
        this.nextScreen = nextScreen;
        this.display = currentDisplay;

        StringItem msg = new StringItem("", message);
        msg.setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_VCENTER);
        this.append(msg);
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable s) {
        // showMessage must have run first, since it supplies both the display and the target
        // screen.
        if (c == cmd)
            display.setCurrent(nextScreen);

    }

}
