package com.ag.data;

import com.caucho.hessian.micro.MicroHessianInput;
import com.caucho.hessian.micro.MicroHessianOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*******************************************************************************
 * 
 * A class which performs Network Requests to the AG-WS Web Service. The Requests include:<br/>
 *  - Login<br/>
 *  - Service Descriptor<br/>
 *  - Send a Set of modified Service Elements<br/>
 *   
 *  The response will come back asynchronously by the way of a Call Back interface implemented by the caller.
 *   
 ******************************************************************************/

public class NetworkRequest 
{    	

	/**
	 * May be null. Results and errors are then dropped.
	 */
	RequestListener listener;
    
	/**
	 * The Login request type key.  
	 */
	public static final int REQUEST_TYPE_LOGIN = 0;

	/**
	 * The Logout request type key.
	 */
	public static final int REQUEST_TYPE_LOGOUT = 1;
	
	/**
	 * The Services versions request type key.
	 */
	public static final int REQUEST_TYPE_SERVICE_VERSIONS = 3;

	/**
	 * The Service descriptor request type key.
	 */
	public static final int REQUEST_TYPE_SERVICE_DESC = 4;

	/**
	 * The Modified service elements request type key.
	 */
	public static final int REQUEST_TYPE_SEND_SERV_DATA = 5;

	/**
	 * The Get user balance request type key.
	 */
	public static final int REQUEST_TYPE_GET_BALANCE = 6;

	/**
	 * The key of the current request.
	 */
	int currentRequestType;
	
	/**
	 * The Url of the AG-WS web service
	 */
	public static String POST_URL;

	private String strData;
	
	private int intData;

	private long longData;

	InputStream is;
	
	/**
	  * Sets the listener that receives the result of the request.
	  */
	public void setRequestListener(RequestListener listener)
	{
		this.listener = listener;
	}


	/**
	  * Performs the request and provide the result asynchronously.
	  * @param requestType The Request Type.
	  * @param sessionId The Current Session's Id, to be sent to the AG-WS Operations. 
	  * @param username The User's Name, to be used in Login and 'Balance' Requests.
	  * @param password The User's Password, to be used in Login Request. 
	  * @param serviceName The Service's Name, to be used in 'Service Descriptor' and 'Send Values' Requests.
	  * @param serviceVersion The Service's Version, to be used in 'Send Values' Request. 
	  * @param parameters The Service's Modified Parameters, to be used in 'Send Values' and 'Service Versions' Requests. 
	  * @param walletName The Wallet's Name, to be used in 'Balance' Request.
	  */
	public synchronized void getResponse(int requestType, int sessionId, String username, String password, String serviceName, String serviceVersion, Hashtable parameters, String walletName)
	{
		// The method is synchronized, so requests on one instance run one at a time.
		HttpConnection		con = null;

		boolean fail=false;

		try {
			// POST_URL must be set before any request. The MainMidlet constructor sets it.
			con = (HttpConnection)Connector.open(POST_URL);
			con.setRequestMethod(HttpConnection.POST);

			if (requestType == REQUEST_TYPE_SERVICE_DESC) {
				processServiceDesc(con, sessionId, serviceName);
			}
			else if (requestType == REQUEST_TYPE_LOGIN) {
				processLogin(con, username, password);
			}
			else if (requestType == REQUEST_TYPE_SEND_SERV_DATA){
				processSendServData(con, sessionId, serviceName, serviceVersion, parameters);
			}
			else if (requestType == REQUEST_TYPE_SERVICE_VERSIONS){
				processServiceAndVersion(con, sessionId, parameters);
			}
			else if (requestType == REQUEST_TYPE_LOGOUT){
				processLogout(con, sessionId);
			}
			else if (requestType == REQUEST_TYPE_GET_BALANCE){
				processGetBalance(con,sessionId,username,walletName);
			}
		} catch (Exception e) {
			// The flag keeps a failed request from also reporting data, so the listener gets
			// exactly one callback per request.
			fail=true;
			if(listener!=null)
				listener.error(requestType,e);
		}

		// Notify Main Screen/Form about the result
		if(listener!=null && !fail)
			listener.notifyIncomingData(currentRequestType,strData,intData,longData);

		// Close connection to server
		try {
			// Runs after both success and failure, so the connection is closed in either case.
			is.close();
			con.close();
		} catch (Exception e) {
			System.out.println("Exception thrown while closing the connection " + e);
		}

	}

	/**
	 * Arguments are written in the order of the remote method's parameters. The whole call is
	 * completed before the input stream is opened, and the reply is read from that stream.
	 */
	public void processLogin(HttpConnection con, String username, String password)
		throws IOException
	{
		OutputStream os = con.openOutputStream();

		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("login");
		ho.writeString(username);
		ho.writeString(password);    	
		ho.completeCall();

		is = con.openInputStream();
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		// Only intData is updated here. strData and longData keep whatever an earlier request on
		// this instance left in them.
		intData = hi.readInt(); // int result    	
		System.out.println("login response "+intData);
		hi.completeReply();
	}

	public void processGetBalance(HttpConnection con, int sessionId, String username, String walletName)
		throws IOException
	{	
		System.out.println("get balance request "+username+","+walletName);
		OutputStream os = con.openOutputStream();
		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("getBalance");

		ho.writeInt(sessionId);
		ho.writeString(username);
		ho.writeString(walletName);

		ho.completeCall();
		is = con.openInputStream();
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		System.out.println("in get bal 1111");
		// The balance comes back as a long, so it is reported through longData, not intData.
		longData = hi.readLong();    	
		System.out.println("getBalance response "+longData);
		hi.completeReply();
	}


	public void processLogout(HttpConnection con, int sessionId)
		throws IOException
	{		
		OutputStream os = con.openOutputStream();
		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("logout");
		ho.writeInt(sessionId);
		ho.completeCall();

		is = con.openInputStream();
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		intData = hi.readInt();    	
		System.out.println("logout response "+intData);

		hi.completeReply();
	}

	public void processServiceAndVersion(HttpConnection con, int sessionId, Hashtable params) 
		throws IOException
	{	
		OutputStream os = con.openOutputStream();
		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("sendServiceVersions");
		ho.writeInt(sessionId);
		// An empty table is sent as null, not as an empty map.
		if(params.size()==0)
		{
			System.out.println("send null === ");
			ho.writeObject(null);
		}
		else
		{
			ho.writeObject(params);
		}
		
		ho.completeCall();

		is = con.openInputStream();
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		strData = hi.readString();
		System.out.println("service version response "+strData);
		hi.completeReply();
	}

	public void processServiceDesc(HttpConnection con, int sessionId, String servName) 
		throws IOException
	{	
		OutputStream os = con.openOutputStream();
		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("getServiceDescriptor");
		ho.writeInt(sessionId);
		ho.writeString(servName);   
		ho.completeCall();

		is = con.openInputStream();    	 
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		strData = hi.readString();
		System.out.println("service desc response "+strData);

		hi.completeReply();
	}

	public void processSendServData(HttpConnection con, int sessionId, String servName, String version, Hashtable updatedData)
		throws IOException
	{	 	    
		System.out.println("in send serv data "+version);
		OutputStream os = con.openOutputStream();

		MicroHessianOutput ho = new MicroHessianOutput(os);
		ho.startCall("sendServiceData");  

		ho.writeInt(sessionId);
		ho.writeString(servName);
		ho.writeString(version);
		// The modified values are written as one Hessian map after the name and version.
		ho.writeObject(updatedData);

		ho.completeCall();

		is = con.openInputStream();
		MicroHessianInput hi = new MicroHessianInput(is);
		hi.startReply();
		strData = hi.readString();
		System.out.println("send service data response "+strData);

		hi.completeReply();
	}

	public void getData(final int requestType, final int sessionId, final String username, final String password, final String servName, final String version, final Hashtable updatedData, final String walletName)
	{
		// Set on the caller's thread before the worker starts. getResponse reports its result
		// under this type.
		currentRequestType = requestType;
		// The request and its listener callbacks run on this new thread, not on the caller's
		// thread.
		new Thread(){
			public void run ()
			{
				getResponse(currentRequestType, sessionId, username, password, servName, version, updatedData, walletName);
			}
		}.start();
	}

}
