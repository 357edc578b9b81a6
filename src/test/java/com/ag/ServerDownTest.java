/*
 * Checks that a login with no server listening gives the communication error and then returns to
 * the login form.
 */
package com.ag;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerDownTest
{
  @Test
  public void loggingInWithNoServerSaysSoAndGoesBackToTheLoginForm() throws Exception
  {
    // Only the MIDlet is started, so nothing answers on the JAD's server port.
    Phone phone = Phone.start();
    phone.logIn("agente1", "clave1");
    assertEquals("No se pudo comunicar con el servidor. Verifique configuración/Intente más tarde", Phone.text(phone.waitFor("Error")));
    phone.press("Ok");
    phone.waitFor("Registro");
  }
}
