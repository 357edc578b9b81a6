/*
 * Checks the top-up's first page when it is opened twice. The second time, the server is stopped,
 * so the page must be built from what the MIDlet kept from the first open.
 */
package com.ag;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ServiceTest
{
  @Test
  public void ejecutarShowsTheFirstPageAndLaterReadsTheServiceFromTheRecordStore() throws Exception
  {
    Phone phone = Phone.loggedIn("agente1", "clave1");
    assertFirstPage(phone.openTopUp());
    phone.press("Atras");
    phone.waitFor("Servicios");
    Phone.server.stop();
    assertFirstPage(phone.openTopUp());
  }

  private static void assertFirstPage(Form page)
  {
    // The page has three items: carrier and plan choice groups, and a numeric Monto field.
    assertEquals(3, page.size());
    ChoiceGroup carrier = (ChoiceGroup) page.get(0);
    assertEquals("Operador", carrier.getLabel());
    assertEquals("Movistar", carrier.getString(0));
    assertEquals("Claro", carrier.getString(1));
    ChoiceGroup plan = (ChoiceGroup) page.get(1);
    assertEquals("Plan", plan.getLabel());
    // Only the first carrier's plans are checked here, and there are two.
    assertEquals(2, plan.size());
    assertEquals("Prepago", plan.getString(0));
    assertEquals("Monto", ((TextField) page.get(2)).getLabel());
    assertEquals(TextField.NUMERIC, ((TextField) page.get(2)).getConstraints());
  }
}
