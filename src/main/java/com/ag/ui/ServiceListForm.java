/*
 * Lists service names, taken from the keys of a Hashtable, and lets the user run the highlighted
 * one or quit. Running first clears the data manager's current service, then asks the midlet to
 * show the chosen name.
 */
package com.ag.ui;

import com.ag.MainMidlet;
import com.ag.data.DataManagement;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ServiceListForm extends List implements CommandListener {

    private static final String TITLE = "Servicios";
    private Command okCommand, exit;
    Hashtable services;
    private DataManagement dataMng;
    private MainMidlet midlet;

    private static final String OK_BUTTON_LABEL = "Ejecutar";
    private static final String EXIT_BUTTON_LABEL = "Salir";

    /**
     * @param midlet a reference to the main class
     */
    public ServiceListForm(MainMidlet midlet, DataManagement dataMng) {
        super(TITLE, List.IMPLICIT);
        this.dataMng = dataMng;
        this.midlet = midlet;
        okCommand = new Command(OK_BUTTON_LABEL, Command.SCREEN, 1);
        exit = new Command(EXIT_BUTTON_LABEL, Command.EXIT, 1);
        addCommand(okCommand);
        addCommand(exit);
        setCommandListener(this);
        // Removing the implicit select command means choosing an entry does nothing until the
        // Ejecutar command is used.
        setSelectCommand(null);
    }

    /**
     * @param services the services whose keys are shown as list entries
     */
    public void setListElements(Hashtable services) {
        this.deleteAll();
        // Entries follow Hashtable key enumeration, which is not insertion order, and each call
        // replaces the previous list.
        Enumeration keys = services.keys();
        while (keys.hasMoreElements())
            this.append((String) keys.nextElement(), null);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exit) { //if exit button clicked
            midlet.exitApp();
        } else if (c == okCommand) { //if ok button clicked
            dataMng.setCurrentServiceAsNull();
            midlet.showService(getString(getSelectedIndex()));
        }
    }
}
