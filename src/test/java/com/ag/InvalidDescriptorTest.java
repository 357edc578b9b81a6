/*
 * Checks that a descriptor that is not well-formed XML gives an Error alert and then the services
 * list.
 */
package com.ag;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InvalidDescriptorTest
{
  @Test
  public void aDescriptorThatIsNotValidXmlSaysSoAndGoesBackToTheList() throws Exception
  {
    Phone phone = Phone.start();
    phone.waitFor("Registro");
    // No server or login is needed: the truncated descriptor is handed straight to the data
    // manager.
    phone.midlet.dataMng.notifyIncomingData(4, "<service name=\"Recarga\"><input", 0, 0);
    assertEquals("Datos inválidos del servidor", Phone.text(phone.waitFor("Error")));
    phone.press("OK");
    phone.waitFor("Servicios");
  }
}
