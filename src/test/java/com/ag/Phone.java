package com.ag;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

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

  public static Phone start()
  {
    Headless.main(new String[] {"--appclassloader", "system", "com.ag.MainMidlet", "--propertiesjad", "src/main/jad/ag.jad"});
    return new Phone((MainMidlet) MIDletBridge.getCurrentMIDlet());
  }

  public Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to 10 s for the screen titled title, and returns it. */
  public Displayable waitFor(String title) throws InterruptedException
  {
    for (int i = 0; i < 200; i++)
    {
      Displayable d = current();
      if (d != null && title.equals(d.getTitle()))
      {
        return d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no screen titled " + title + ", shown: " + (current() == null ? null : current().getTitle()));
  }

  /** Presses the command labelled label on the screen shown. */
  public void press(String label)
  {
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
