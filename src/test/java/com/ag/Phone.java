package com.ag;

import com.ag.ui.LoginForm;

import example.AgWsServer;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MainMidlet under MicroEmulator's Headless host, in the test's JVM, and works its screens
 * the way a user does: waits for a screen by its title and presses its commands by their labels.
 */
public class Phone
{
  public final MainMidlet midlet;

  private Phone(MainMidlet midlet)
  {
    this.midlet = midlet;
  }

  /** The AG-WS stand-in, at the JAD's SERVER_URL, once started. */
  public static AgWsServer server;

  /** Starts the AG-WS stand-in on its own data, then the MIDlet. */
  public static Phone startWithServer() throws Exception
  {
    server = new AgWsServer(new File("stubs/example"));
    server.start(8080);
    return start();
  }

  /** Starts the stand-in and the MIDlet, and logs in: the services list is shown. */
  public static Phone loggedIn(String user, String password) throws Exception
  {
    Phone phone = startWithServer();
    phone.logIn(user, password);
    phone.waitFor("Servicios");
    return phone;
  }

  public static Phone start()
  {
    // The system class loader puts the MIDlet's classes in the test's own loader, so static fields
    // such as DataManagement.sessionId and NetworkRequest.POST_URL are the ones the MIDlet uses.
    // Its properties come from ag.jad.
    Headless.main(new String[] {"--appclassloader", "system", "com.ag.MainMidlet", "--propertiesjad", "src/main/jad/ag.jad"});
    return new Phone((MainMidlet) MIDletBridge.getCurrentMIDlet());
  }

  /** Fills in the login form and presses Ingresar. */
  public void logIn(String user, String password) throws InterruptedException
  {
    LoginForm login = (LoginForm) waitFor("Registro");
    login.userName.setString(user);
    login.password.setString(password);
    press("Ingresar");
  }

  /** Selects the entry named name on the list shown, and presses command on it. */
  public void choose(String name, String command)
  {
    List list = (List) current();
    // If name is missing, the selection is left as it was and command still applies to it. With
    // duplicate names, the last match is selected.
    for (int i = 0; i < list.size(); i++)
    {
      if (list.getString(i).equals(name))
      {
        list.setSelectedIndex(i, true);
      }
    }
    press(command);
  }

  public Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to 10 s for the screen titled title, and returns it. */
  public Displayable waitFor(String title) throws InterruptedException
  {
    return waitFor(title, "");
  }

  /**
   * Waits up to 10 s for the screen titled title whose text (an alert's, or the label or text of a
   * form's first item) starts with text, and returns it.
   */
  public Displayable waitFor(String title, String text) throws InterruptedException
  {
    // 200 tries × 50 ms is the 10 s limit.
    for (int i = 0; i < 200; i++)
    {
      Displayable d = current();
      // An empty text matches any screen with that title, since every string starts with "".
      if (d != null && title.equals(d.getTitle()) && text(d).startsWith(text))
      {
        return d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no screen " + title + ": " + text + ", shown: " + current().getTitle() + ": " + text(current()));
  }

  /** An alert's text, or the label or text of a form's first item. */
  public static String text(Displayable d)
  {
    if (d instanceof Alert)
    {
      return ((Alert) d).getString();
    }
    if (d instanceof Form && ((Form) d).size() > 0)
    {
      Item first = ((Form) d).get(0);
      // A StringItem is matched by its text, and any other item by its label.
      return first instanceof StringItem ? ((StringItem) first).getText() : first.getLabel();
    }
    return "";
  }

  /** Types value into the text field at index on the form shown. */
  public void type(int index, String value)
  {
    ((TextField) ((Form) current()).get(index)).setString(value);
  }

  /** From the services list, opens the top-up and returns its first page. */
  public Form openTopUp() throws InterruptedException
  {
    choose("Recarga", "Ejecutar");
    return (Form) waitFor("Recarga de celular", "Operador");
  }

  /** From the services list, fills in the top-up with amount and phone number, and shows its preview. */
  public Form topUp(String amount, String number) throws InterruptedException
  {
    // The amount goes into field 2 of the first page. On the second page the number fills fields 0
    // and 1, so the number and its confirmation agree. "1234" goes into field 2.
    openTopUp();
    type(2, amount);
    press("Siguiente");
    waitFor("Recarga de celular", "Número");
    type(0, number);
    type(1, number);
    type(2, "1234");
    press("Siguiente");
    return (Form) waitFor("Confirmar");
  }

  /** Presses the command labelled label on the screen shown. */
  public void press(String label)
  {
    // The command goes through the emulator's display, as a key press would. The first command
    // with the label wins.
    DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    Vector commands = access.getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++)
    {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label))
      {
        access.commandAction(c, current());
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + current().getTitle());
  }
}
