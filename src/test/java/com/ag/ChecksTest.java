/*
 * Walks both services' forms and checks that each invalid field value is refused. A refusal shows
 * an Error alert with the field's message, and pressing OK returns to the same Form object. The
 * Pago page is tried first, then the two top-up pages, which are reached only after Monto passes.
 */
package com.ag;

import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ChecksTest
{
  @Test
  public void aFieldThatFailsItsCheckSaysWhyAndThePageStays() throws Exception
  {
    Phone phone = Phone.loggedIn("agente1", "clave1");
    phone.choose("Pago", "Ejecutar");
    Form payment = (Form) phone.waitFor("Pago de servicios", "Empresa");
    phone.type(1, "123");
    // Field 1 is filled, so the refusal here comes from Monto, left empty at index 2.
    assertRefused(phone, payment, 2, "", "Enter proper value for Monto");
    phone.press("Atras");
    phone.waitFor("Servicios");
    Form first = phone.openTopUp();
    assertRefused(phone, first, 2, "", "Ingrese el monto");
    // The accepted Monto range here is 10 to 500: 5 and 900 each fall outside it with their own
    // message.
    assertRefused(phone, first, 2, "5", "Monto should be >= 10");
    assertRefused(phone, first, 2, "900", "Monto should be <= 500");
    phone.type(2, "100");
    phone.press("Siguiente");
    Form second = (Form) phone.waitFor("Recarga de celular", "Número");
    phone.type(1, "1122334455");
    assertRefused(phone, second, 0, "112233", "El número debe tener 10 dígitos");
    // Field 1 still holds 1122334455, so changing only field 0 makes the two numbers differ.
    assertRefused(phone, second, 0, "1122334456", "Número y su Confirmar número no coinciden");
  }

  /**
   * Passes only if the alert's text starts with message and the page comes back as the identical
   * object, not a rebuilt one.
   */
  private static void assertRefused(Phone phone, Form page, int field, String value, String message) throws Exception
  {
    phone.type(field, value);
    phone.press("Siguiente");
    phone.waitFor("Error", message);
    phone.press("OK");
    assertSame(page, phone.waitFor(page.getTitle()));
  }
}
