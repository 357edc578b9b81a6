package com.ag.data;

/*******************************************************************************
 * 
 * A Call back interface used by the NetworkRequest object
 *  to notify the result of the network request.
 *   
 ******************************************************************************/
public interface RequestListener
{
   /**
    * Provide the reply of the Request in the form of a String, an Integer or a Long.
    * 
	  * @param requestType The Request Type.
	  * @param strData The String result to be returned.
	  * @param intData The Integer result to be returned.
	  * @param longData The Long result to be returned.
	  */
	public void notifyIncomingData(int requestType, String strData, int intData, long longData);
	
   /**
    * Pass the Exception thrown during the request.
    * 
	  * @param requestType The Request Type.
    * @param ex The Exception thrown during the request processing.
	  */
   public void error(int requestType, Exception ex);
   
}
