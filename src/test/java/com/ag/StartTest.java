/*
 * Checks that the MIDlet opens on the Registro form and takes its POST URL from the JAD it is
 * started with.
 */
package com.ag;

import static org.junit.Assert.assertEquals;

import com.ag.data.NetworkRequest;

import org.junit.Test;

public class StartTest
{
  @Test
  public void opensOnTheLoginFormWithTheJadServerUrl() throws Exception
  {
    Phone phone = Phone.start();
    assertEquals("Registro", phone.waitFor("Registro").getTitle());
    assertEquals("http://localhost:8080/ag-ws/agmsservice", NetworkRequest.POST_URL);
  }
}
