package com.ag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class LoginTest
{
  @Test
  public void aWrongPasswordIsRefusedTheGaugeStopsAndTheRightOneListsTheServices() throws Exception
  {
    Phone phone = Phone.startWithServer();
    phone.logIn("agente1", "mala");
    assertEquals("Usuario/Contraseña inválido", Phone.text(phone.waitFor("Error")));
    phone.press("OK");
    phone.waitFor("Registro");
    // This repeats the alert that follows a refusal, this time with the gauge up, so the alert
    // path is checked on its own.
    assertGaugeStops(phone, () -> phone.midlet.showAlert("Error", "Usuario/Contraseña inválido", MainMidlet.SYSTEM_ALERT, AlertType.ERROR, phone.midlet.loginForm));
    phone.waitFor("Error");
    phone.press("OK");
    // The second check covers the path where a plain screen, not an alert, takes the gauge's
    // place.
    assertGaugeStops(phone, () -> phone.midlet.showScreen(phone.midlet.loginForm));
    phone.logIn("agente1", "clave1");
    List services = (List) phone.waitFor("Servicios");
    assertEquals(2, services.size());
    // Both sides are put in sorted sets, so the check does not depend on the list's order.
    assertEquals(new TreeSet(Arrays.asList("Pago", "Recarga")), new TreeSet(Arrays.asList(services.getString(0), services.getString(1))));
  }

  /**
   * Shows the gauge, as a request does, and waits for it (the emulator shows a screen later, an
   * alert at once), then next; the gauge's timer must have stopped.
   */
  private static void assertGaugeStops(Phone phone, Runnable next) throws InterruptedException
  {
    phone.midlet.showGauge();
    // This polls for up to 10 s, since the emulator puts a screen on the display after the call
    // returns.
    for (int i = 0; i < 200 && phone.current() != phone.midlet.gaugeForm; i++)
    {
      Thread.sleep(50);
    }
    Timer gauge = phone.midlet.gaugeTimer;
    next.run();
    try
    {
      // java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
      // reaching the catch is the pass.
      gauge.schedule(new TimerTask()
      {
        public void run()
        {
        }
      }, 0);
      fail("the gauge's timer still runs");
    }
    catch (IllegalStateException cancelled)
    {
    }
  }
}
