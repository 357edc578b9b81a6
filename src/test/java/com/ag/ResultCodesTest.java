package com.ag;

import static org.junit.Assert.assertEquals;

import com.ag.data.DataManagement;

import org.junit.Test;

public class ResultCodesTest
{
  @Test
  public void eachResultCodeGivesItsText() throws Exception
  {
    Phone phone = Phone.loggedIn("agente2", "clave2");
    DataManagement data = phone.midlet.dataMng;

    phone.topUp("40", "1122334455");
    data.currentService.version = "2";
    assertAnswer(phone, "Error al enviar los datos. Intentar nuevamente.");
    // After a version mismatch, the stored version for Recarga is emptied.
    assertEquals("", data.serviceAndVersion.get("Recarga"));

    phone.topUp("100", "1122334455");
    assertAnswer(phone, "Sin fondos para ejecutar la operación.");

    phone.topUp("40", "1122334455");
    Phone.server.logout(DataManagement.sessionId);
    assertAnswer(phone, "Error al enviar los datos. Intente más tarde.");

    data.notifyIncomingData(5, "resultcode:7,agrefnumber:123", 0, 0);
    assertEquals("Error en el servidor de Punto Norte. Por favor vuelva a intentar. Tu número de referencia es: 123.", Phone.text(phone.waitFor("Error")));
    phone.press("Ok");

    // a success whose balance request fails
    Phone.server.stop();
    data.notifyIncomingData(5, "resultcode:0,agrefnumber:7,carrierrefnumber:8", 0, 0);
    assertEquals("Operación Exitosa. Número de referencia Punto Norte:  7.Número de referencia carrier: 8.", Phone.text(phone.waitFor("Success")));
  }

  private static void assertAnswer(Phone phone, String text) throws Exception
  {
    phone.press("Enviar");
    assertEquals(text, Phone.text(phone.waitFor("Error")));
    phone.press("Ok");
    phone.waitFor("Servicios");
  }
}
