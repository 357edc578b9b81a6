package com.ag;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ServerDownTest
{
  @Test
  public void loggingInWithNoServerSaysSoAndGoesBackToTheLoginForm() throws Exception
  {
    Phone phone = Phone.start();
    phone.logIn("agente1", "clave1");
    Form alert = (Form) phone.waitFor("Error");
    assertEquals("No se pudo comunicar con el servidor. Verifique configuración/Intente más tarde", ((StringItem) alert.get(0)).getText());
    phone.press("Ok");
    phone.waitFor("Registro");
  }
}
