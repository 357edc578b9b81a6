package example;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/*******************************************************************************
 * Stand-in for the AG-WS web service, which can't be had here. It implements
 * Basic, the service's contract, served through Hessian's own server side behind
 * the JDK's HTTP server, on 127.0.0.1 only, at /ag-ws/agmsservice. Its users
 * (users.txt: user password balance) and its services (services/*.xml, one
 * descriptor each) are read at start from its data folder. It is not bundled
 * into the MIDlet jar.
 *
 * Start: java example.AgWsServer [port, 8080] [data folder, stubs/example]
 ******************************************************************************/
public class AgWsServer implements Basic
{
  public static final String PATH = "/ag-ws/agmsservice";

  private final Hashtable passwords = new Hashtable();   // user -> password
  private final Hashtable balances = new Hashtable();    // user -> Long
  private final Hashtable descriptors = new Hashtable(); // service name -> XML text
  private final Hashtable versions = new Hashtable();    // service name -> version
  private final Hashtable sessions = new Hashtable();    // Integer session -> user
  private int lastSession;
  private int lastRefNumber;
  private HttpServer http;

  public AgWsServer(File dataFolder) throws Exception
  {
    BufferedReader users = new BufferedReader(new FileReader(new File(dataFolder, "users.txt")));
    for (String line; (line = users.readLine()) != null; )
    {
      String[] user = line.trim().split("\\s+");
      if (user.length == 3 && !user[0].startsWith("#"))
      {
        passwords.put(user[0], user[1]);
        balances.put(user[0], Long.valueOf(user[2]));
      }
    }
    users.close();
    File[] files = new File(dataFolder, "services").listFiles();
    for (int i = 0; i < files.length; i++)
    {
      byte[] xml = Files.readAllBytes(files[i].toPath());
      Element service = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
      descriptors.put(service.getAttribute("name"), new String(xml, StandardCharsets.UTF_8));
      versions.put(service.getAttribute("name"), service.getAttribute("version"));
    }
  }

  /** Serves this stand-in on 127.0.0.1:port until stop(). */
  public void start(int port) throws IOException
  {
    final HessianSkeleton skeleton = new HessianSkeleton(this, Basic.class);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext(PATH, exchange -> {
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      try
      {
        skeleton.invoke(exchange.getRequestBody(), reply);
        exchange.getResponseHeaders().set("Content-Type", "application/x-hessian");
        exchange.sendResponseHeaders(200, reply.size());
        exchange.getResponseBody().write(reply.toByteArray());
      }
      catch (Exception e)
      {
        exchange.sendResponseHeaders(500, -1);
      }
      exchange.close();
    });
    http.start();
  }

  public void stop()
  {
    http.stop(0);
  }

  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    new AgWsServer(new File(args.length > 1 ? args[1] : "stubs/example")).start(port);
    System.out.println("AG-WS stand-in at http://localhost:" + port + PATH);
  }

  public String hello(Vector params)
  {
    return String.valueOf(params);
  }

  public synchronized int login(String clientId, String credential)
  {
    if (clientId == null || credential == null || !credential.equals(passwords.get(clientId)))
    {
      return -1;
    }
    sessions.put(new Integer(++lastSession), clientId);
    return lastSession;
  }

  public synchronized int logout(int session)
  {
    return sessions.remove(new Integer(session)) != null ? 0 : -1;
  }

  public synchronized String sendServiceVersions(int session, Hashtable clientVersions)
  {
    if (!sessions.containsKey(new Integer(session)))
    {
      return "";
    }
    StringBuilder answer = new StringBuilder();
    for (Object name : new java.util.TreeSet(versions.keySet()))
    {
      answer.append(answer.length() > 0 ? "," : "").append(name).append(":").append(versions.get(name));
    }
    return answer.toString();
  }

  public synchronized String getServiceDescriptor(int session, String serviceName)
  {
    if (!sessions.containsKey(new Integer(session)) || serviceName == null || !descriptors.containsKey(serviceName))
    {
      return "";
    }
    return (String) descriptors.get(serviceName);
  }

  public synchronized String sendServiceData(int session, String serviceName, String serviceVersion, Hashtable data)
  {
    String user = (String) sessions.get(new Integer(session));
    if (user == null || serviceName == null || !versions.containsKey(serviceName))
    {
      return "resultcode:-1";
    }
    if (!versions.get(serviceName).equals(serviceVersion))
    {
      return "resultcode:-2";
    }
    long amount = data != null && data.get("amount") != null ? Long.parseLong((String) data.get("amount")) : 0;
    long balance = ((Long) balances.get(user)).longValue();
    if (amount > balance)
    {
      return "resultcode:5";
    }
    balances.put(user, new Long(balance - amount));
    lastRefNumber++;
    return "resultcode:0,agrefnumber:" + (100000 + lastRefNumber) + ",carrierrefnumber:" + (900000 + lastRefNumber);
  }

  public synchronized long getBalance(int session, String acctId, String acctype)
  {
    Long balance = (Long) balances.get(acctId);
    return balance != null ? balance.longValue() : -1;
  }
}
