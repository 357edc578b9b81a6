package com.ag;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class InvalidDescriptorTest
{
  @Test
  public void aDescriptorThatIsNotValidXmlSaysSoAndGoesBackToTheList() throws Exception
  {
    Phone phone = Phone.start();
    phone.waitFor("Registro");
    phone.midlet.dataMng.notifyIncomingData(4, "<service name=\"Recarga\"><input", 0, 0);
    assertEquals("Datos inválidos del servidor", ((Alert) phone.waitFor("Error")).getString());
    phone.press("OK");
    phone.waitFor("Servicios");
  }
}
