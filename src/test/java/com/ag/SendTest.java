package com.ag;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class SendTest
{
  @Test
  public void thePreviewMasksThePasswordAndEnviarShowsTheReferencesAndTheNewBalance() throws Exception
  {
    Phone phone = Phone.loggedIn("agente1", "clave1");
    Form preview = phone.topUp("100", "1122334455");
    // The preview shows one line per value sent, in page order, with the four-digit Clave masked
    // as ****.
    String[] sent = {"Operador: Movistar\n", "Plan: Prepago\n", "Monto: 100\n", "Número: 1122334455\n", "Clave: ****\n"};
    assertEquals(sent.length, preview.size());
    for (int i = 0; i < sent.length; i++)
    {
      assertEquals(sent[i], ((StringItem) preview.get(i)).getText());
    }
    phone.press("Atras");
    phone.waitFor("Recarga de celular", "Número");
    phone.press("Siguiente");
    phone.waitFor("Confirmar");
    phone.press("Enviar");
    assertEquals("Operación Exitosa. Número de referencia Punto Norte:  100001.Número de referencia carrier: 900001. Saldo$: 900",
        Phone.text(phone.waitFor("Success")));
    assertEquals(900, Phone.server.getBalance(0, "agente1", "Movistar"));
  }
}
