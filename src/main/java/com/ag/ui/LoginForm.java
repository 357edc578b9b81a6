/*
 * Shows a titled form with user and password text fields and two commands, and acts as its own
 * command listener. Exit asks the midlet to quit. Submit first checks that neither field is blank,
 * then shows the progress gauge and sends a login request whose listener is the DataManagement
 * object passed in. A blank field instead raises an error alert that returns to the midlet's last
 * screen.
 */
package com.ag.ui;

import com.ag.MainMidlet;
import com.ag.data.DataManagement;
import com.ag.data.NetworkRequest;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * this class handles showing the login screen with user/password fields and submit/exit buttons
 * if data validates a login request is sent with the DataManagement class as listener
 */
public class LoginForm extends Form implements CommandListener {
    public TextField userName;
    public TextField password;
    Command exit, submit;
    private static final String USER_NAME_LABEL = "Usuario";
    private static final String PASSWORD_LABEL = "Contraseña";
    private static final String SUBMIT_BUTTON_LABEL = "Ingresar";
    private static final String EXIT_BUTTON_LABEL = "Salir";
    private static final String VALIDATE_TEXT = "Usuario/Contraseña no pueden ir vacios";
    /**
     * Both fields accept at most ten characters, and the TextField itself refuses longer input.
     */
    private static final int maxNameLength = 10;
    private static final int maxPassLength = 10;
    private static final String TITLE="Registro";
    private DataManagement dataMng;
    private MainMidlet midlet;

    /**
     * @param midlet a reference to the main class
     */
    public LoginForm(MainMidlet midlet, DataManagement dataMng) {
        super(TITLE);
        this.dataMng = dataMng;
        this.midlet = midlet;
        buildUI();
    }

    /**
     * init the all the component
     */
    private void buildUI() {
        userName = new TextField(USER_NAME_LABEL, "", maxNameLength, TextField.ANY);
        password = new TextField(PASSWORD_LABEL, "", maxPassLength, TextField.PASSWORD);
        submit = new Command(SUBMIT_BUTTON_LABEL, Command.SCREEN, 1);
        exit = new Command(EXIT_BUTTON_LABEL, Command.EXIT, 1);
        append(userName);
        append(password);
        addCommand(submit);
        addCommand(exit);
        // Registering this form as listener is what routes both commands into commandAction.
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exit)
            midlet.exitApp();
        else if (c == submit) {
            if (checkValidation(userName.getString(), password.getString())) {
                midlet.showGauge();
                NetworkRequest request = new NetworkRequest();
                // The listener is set before getData is called, so the request has its receiver
                // before it starts.
                request.setRequestListener(dataMng);
                request.getData(NetworkRequest.REQUEST_TYPE_LOGIN, -1, userName.getString(), password.getString(), null, null, null, null);
            } else
                midlet.showAlert("Error", VALIDATE_TEXT, MainMidlet.SYSTEM_ALERT, AlertType.ERROR, midlet.lastScreen);
        }
    }

    /**
     * @param user
     * @param pass
     * @return true if username and password are not null or empty
     */
    public boolean checkValidation(String user, String pass) {
        // Whitespace counts as empty: a user of "  " trims to "" and fails, while " a " passes; a
        // null argument also fails.
        if (user != null && pass != null && !user.trim().equals("") && !pass.trim().equals(""))
            return true;
        return false;
    }

}
