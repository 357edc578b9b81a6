package com.ag;

import static org.junit.Assert.assertEquals;

import com.ag.data.DataManagement;

import org.junit.Test;

public class ExitTest
{
  @Test
  public void salirLogsOutOfTheServer() throws Exception
  {
    Phone phone = Phone.loggedIn("agente1", "clave1");
    int session = DataManagement.sessionId;
    assertEquals("Pago:1,Recarga:3", Phone.server.sendServiceVersions(session, null));
    phone.press("Salir");
    // The logout reaches the server later than the press returns, so this polls for up to 5 s.
    for (int i = 0; i < 100 && Phone.server.sendServiceVersions(session, null).length() > 0; i++)
    {
      Thread.sleep(50);
    }
    assertEquals("", Phone.server.sendServiceVersions(session, null));
  }
}
