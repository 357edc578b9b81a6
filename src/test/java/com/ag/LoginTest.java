package com.ag;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class LoginTest
{
  @Test
  public void aWrongPasswordIsRefusedAndTheRightOneListsTheServices() throws Exception
  {
    Phone phone = Phone.startWithServer();
    phone.logIn("agente1", "mala");
    assertEquals("Usuario/Contraseña inválido", Phone.text(phone.waitFor("Error")));
    phone.press("OK");
    phone.logIn("agente1", "clave1");
    List services = (List) phone.waitFor("Servicios");
    assertEquals(2, services.size());
    assertEquals(new TreeSet(Arrays.asList("Pago", "Recarga")), new TreeSet(Arrays.asList(services.getString(0), services.getString(1))));
  }
}
