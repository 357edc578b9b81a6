/*
 * Declares operations in which login returns an int session that the other calls take: service
 * versions, descriptors, data submission, balance lookup and logout.
 */
package example;

import java.util.Hashtable;
import java.util.Vector;

public interface Basic {
	
    String hello(Vector params);
    
	int login(String clientId, String credential);
	
	int logout(final int session);
	
	String sendServiceVersions(int session, Hashtable versions);
	String getServiceDescriptor(int session, String serviceName);
	String sendServiceData(int session, String serviceName, String serviceVersion, Hashtable data);
	
	long getBalance(final int session, final String acctId, final String acctype);
		
}
