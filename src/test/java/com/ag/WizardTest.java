/*
 * Checks that changing the carrier refills the plan choices and that Siguiente and Atras move
 * between the top-up's pages and back to the services list.
 */
package com.ag;

import static org.junit.Assert.assertEquals;

import com.ag.ui.ServiceForm;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class WizardTest
{
  @Test
  public void siguienteAndAtrasMoveBetweenPagesAndTheCarrierRefillsItsPlans() throws Exception
  {
    Phone phone = Phone.loggedIn("agente1", "clave1");
    ServiceForm first = (ServiceForm) phone.openTopUp();
    ChoiceGroup carrier = (ChoiceGroup) first.get(0);
    carrier.setSelectedIndex(1, true);
    // In MIDP, a selection changed by code does not notify the form's ItemStateListener, so the
    // test calls it directly.
    first.itemStateChanged(carrier);
    ChoiceGroup plan = (ChoiceGroup) first.get(1);
    // The second carrier, Claro, offers three plans.
    assertEquals(3, plan.size());
    assertEquals("Amigo", plan.getString(0));
    carrier.setSelectedIndex(2, true);
    first.itemStateChanged(carrier);
    // The third carrier has no plans, and the plan group read earlier is emptied in place rather
    // than replaced.
    assertEquals(0, plan.size());
    phone.type(2, "100");
    phone.press("Siguiente");
    phone.waitFor("Recarga de celular", "Número");
    phone.press("Atras");
    phone.waitFor("Recarga de celular", "Operador");
    phone.press("Atras");
    phone.waitFor("Servicios");
  }
}
