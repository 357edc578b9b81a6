/*
 * Keeps service definitions and a service-name-to-version table in four MIDP record stores, and
 * asks the server for what is missing or stale. As the listener for each network request, it turns
 * every reply into state changes and midlet screens. A login reply stores the session id and loads
 * the version table, from the store or, if the last check is older than a day, from the server.
 * getService returns a stored definition only when its version matches the table; otherwise it
 * requests the definition and the reply completes the work. sendServData submits the current
 * service's values, and a successful result triggers a balance request whose reply finishes the
 * message begun in msg.
 */
package com.ag.data;

import com.ag.MainMidlet;
import com.ag.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class DataManagement implements RequestListener{
    /**
     * One record per service: the service name and then its version, both written with writeUTF.
     * writeServiceAndVersions rebuilds this store from scratch each time.
     */
    RecordStore serviceNames;
    /**
     * Each record is the text "name:recordId", where recordId points into the services store.
     */
    RecordStore serviceIndex;
    /**
     * Serialized service definitions in the layout written by getWriteServiceData, addressed by
     * the ids kept in serviceIndex.
     */
    RecordStore services;
    /**
     * Holds at most one record, record id 1, containing the last version-check time as decimal
     * millisecond text.
     */
    RecordStore timeOfServUpdate;
    
    /**
     * Filled from the server or from serviceNames. An empty version makes getService ignore the
     * stored definition and fetch a new one, because it requires a non-blank, equal version.
     */
    public Hashtable serviceAndVersion = new Hashtable();
    
    /**
     * A one-entry cache: while it is non-null, getService returns it whatever name is asked for,
     * so callers clear it with setCurrentServiceAsNull before switching service.
     */
    public Service currentService;
    
    private static DataManagement instance;
    
    public static final long FREQ_VERSION_CHECK = 24L;
    
    /**
     * Milliseconds since the epoch; 0 means no valid check time and forces the next
     * getServiceAndVersions to query the server.
     */
    public static long lastTimeVersionChecked = 0;
    
    /**
     * Set from a successful login reply and sent with every later request.
     */
    public static int sessionId = 0;
    
    
    private static final String INVALID_PASSWORD_TEXT = "Usuario/Contraseña inválido";
    
    private static final String INVALID_DATA_TEXT = "Datos inválidos del servidor";
    
    private static final String NETWORK_ERROR_TEXT = "No se pudo comunicar con el servidor. Verifique configuración/Intente más tarde";
    
    private static final String SEND_DATA_ERROR_TEXT = "Error al enviar los datos. Intente más tarde.";
    
    private static final String SEND_DATA_ERROR_TEXT2 =  "Error al enviar los datos. Intentar nuevamente.";
    
    private static final String SEND_DATA_SUCCESS_TEXT = "Operación Exitosa.";
    
    private static final String SEND_DATA_SUCCESS_TEXT1 = "Operación Exitosa. Número de referencia Punto Norte:  ";
    
    private static final String SEND_DATA_SUCCESS_TEXT2 = "Número de referencia carrier: ";

    /**
     * Static and replaced on every getInstance call, so alerts go to the midlet passed most
     * recently.
     */
    private static MainMidlet midlet;
    
    /**
     * Result codes of a data submission; codes 1 to 5 map in order onto SEND_DATA_ERROR_TEXTS.
     */
    private static final int DATA_SUBMISSION_VERSION_MISMATCH = -2;
    
    private static final int DATA_SUBMISSION_ERROR = -1;
    
    private static final int DATA_SUBMISSION_SUCCESS = 0;
    
    private static final int DATA_SUBMISSION_INVALID_PHONE_NO = 1;
    
    private static final int DATA_SUBMISSION_UNSUCCESS_RECHARGE = 2;
    
    private static final int DATA_SUBMISSION_INVALID_AMT = 3;
    
    private static final int DATA_SUBMISSION_CARRIER_UNAVL = 4;
    
    private static final int DATA_SUBMISSION_NO_CREDIT = 5;
    
    /**
     * The index is the result code minus 1, so the order must match codes 1 to 5.
     */
    private static final String[] SEND_DATA_ERROR_TEXTS = {
        "Número no válido.",
        "Operación fallida.",
        "Monto de recarga no válido.",
        "Plataforma no disponible.",
        "Sin fondos para ejecutar la operación."
    };
    
    /**
     * Keys looked up in the "key:value," pairs of a submission reply by parseSendDataResp.
     */
    private static final String RESULT_CODE = "resultcode";
    
    private static final String REFERENCE_NUMBER = "agrefnumber";
    
    private static final String CARRIER_REFERENCE_NUMBER = "carrierrefnumber";
    
    /**
     * Carries the submission result text across the asynchronous balance request; the balance
     * reply, or its error, shows it.
     */
    private String msg;
    
    /**
     * Value of the element whose id is "carrier" in the last sendServData call; it is sent with
     * the balance request.
     */
    private String walletName;
    
    /**
     * Always overwritten in sendServData with the device clock from getCurrentDate.
     */
    private static final String CURRENT_DATE_KEY = "clientdate";
    
    public static final String ERROR_TEXT = "Error";
    
    public static final String SUCCESS_TEXT = "Success";
    
    public static final String YOUR_REF_NO = " Tu número de referencia es: ";
    
    public static final String OTHER_ERROR =   "Error en el servidor de Punto Norte. Por favor vuelva a intentar.";
    
    /**
     * Instances are created only through getInstance.
     */
    private DataManagement()
    {
        
    }
    
    /**
     * The first call creates the instance and opens the record stores through init; later calls
     * only swap the midlet reference.
     */
    public static DataManagement getInstance(MainMidlet midletPar)
    {
        midlet = midletPar;
        if(instance == null)
        {
            instance = new DataManagement();
            instance.init();
        }
        
        return instance;
    }
    
    /**
     * Opens the four stores, creating any that are missing. All four opens share one try, so a
     * failure leaves that store and every store after it null and only prints a message.
     */
    public void init()
    {
        try
        {
            serviceNames = RecordStore.openRecordStore("ServiceNames", true);
            serviceIndex = RecordStore.openRecordStore("ServiceIndex", true);
            services = RecordStore.openRecordStore("Services", true);
            timeOfServUpdate = RecordStore.openRecordStore("TimeOfServUpdate", true);
        }
        catch (Exception e) {
            System.out.println("Exception while creating the rs or getting service versions " + e);
        }
    }
    
    /**
     * Inserts or replaces a service definition. It serializes the service, then scans the index
     * for an entry with the same name: a match overwrites the services record in place; otherwise
     * a new record is appended and "name:newId" is added to the index. For example, with an empty
     * index, addRecord returns 1 and the index gets "A:1".
     */
    public void writeService(Service service)
        throws java.io.IOException, RecordStoreNotOpenException, javax.microedition.rms.RecordStoreException
    {
        
        byte[] serviceData = getWriteServiceData(service);
        
        int indexId = -1;
        int numRecords = serviceIndex.getNumRecords();
        String tempServName = null;
        
        // An empty index needs no scan and takes the same append path as the not-found case below.
        if (numRecords == 0) 
        {
            indexId = services.addRecord(serviceData, 0, serviceData.length);
            String newServEntry = service.getName() + ":" + indexId;
            byte[] newServEntryArray = newServEntry.getBytes();
            
            serviceIndex.addRecord(newServEntryArray, 0, newServEntryArray.length);
            return;
        }
        
        boolean found = false;
        // Reads index ids 1 to numRecords. This matches the stored ids because this class only
        // adds or sets index records and never deletes one.
        for (int i = 0; i < numRecords; i++) {
            // Decoded with the default encoding, the same one getBytes used when the entry was
            // written.
            String serviceIndexStr = new String(serviceIndex.getRecord(i + 1));
            
            if (serviceIndexStr != null) {
                
                //search for the service ':' pos 
                int serviceIndexColonPos = serviceIndexStr.indexOf(":");
                // Requires a non-empty name before the colon; the text after the colon is the
                // services record id.
                if (serviceIndexColonPos > 0) {
                    tempServName = serviceIndexStr.substring(0, serviceIndexColonPos);
                    
                    try {
                        // An id that is not a number becomes -1, and the check below skips the
                        // entry.
                        indexId = Integer.parseInt(serviceIndexStr.substring(serviceIndexColonPos + 1));
                    }
                    catch (Exception e) {
                        indexId = -1;
                    }
                }
            }
            
            if (tempServName == null || indexId == -1) {
                continue;
            }
            
            if (tempServName.equals(service.getName())) {
                
                // Overwriting keeps the record id, so the existing index entry stays valid and no
                // duplicate entry is added.
                services.setRecord(indexId, serviceData, 0, serviceData.length);
                found = true;
                break;
            }
        }
        
        // No index entry matched, so a new record and a new "name:id" index entry are added.
        if (!found) {
            indexId = services.addRecord(serviceData, 0, serviceData.length);
            String newServEntry = service.getName() + ":" + indexId;
            byte[] newServEntryArray = newServEntry.getBytes();
            serviceIndex.addRecord(newServEntryArray, 0, newServEntryArray.length);
        }
        
        
    }
    
    /**
     * Layout: name, version and description with writeUTF, an int element count, then each element
     * as written by writeElement. getService reads the fields in exactly this order. writeUTF
     * throws NullPointerException on a null string, so these fields must be non-null.
     */
    public byte[] getWriteServiceData(Service service)
        throws java.io.IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        dos.writeUTF(service.getName());
        dos.writeUTF(service.version);
        dos.writeUTF(service.description);
        Vector elements = service.getElements();
        int elementCount = elements.size();
        dos.writeInt(elementCount);
        for(int count = 0 ; count < elementCount; count++)
        {
            InputElement ip = (InputElement) elements.elementAt(count);
            writeElement(ip, dos);
        }
        
        return baos.toByteArray();
    }
    
    /**
     * Writes the element's fields in a fixed order that readElement mirrors field for field. Every
     * string written here must be non-null, and each must encode to at most 65535 bytes, or
     * writeUTF throws.
     */
    public void writeElement(InputElement element, DataOutputStream dos)
        throws java.io.IOException
    {
        dos.writeUTF(element.type);
        dos.writeUTF(element.id);
        dos.writeUTF(element.label);
        dos.writeUTF(element.regexp);
        dos.writeUTF(element.regexpDesc);
        dos.writeUTF(element.confirmId);
        dos.writeUTF(element.value);
        dos.writeInt(element.limit);
        dos.writeLong(element.min);
        dos.writeLong(element.max);
        dos.writeUTF(element.parentId);
        // Null options are written as a count of 0.
        int optionsLength = 0;
        if(element.options != null)
        {
            optionsLength = element.options.length;
        }
        dos.writeInt(optionsLength);
        for(int count = 0 ; count < optionsLength ; count++)
        {
            dos.writeUTF(element.options[count]);
        }
        // The parentOps block is written only for a non-empty parentId. readElement reads it
        // whenever parentId is non-empty, so such elements need a non-null parentOps for the
        // record to read back in step.
        if(element.parentId != null && !element.parentId.equals("") && element.parentOps != null)
        {
            dos.writeInt(element.parentOps.size());
            // Per entry: the key, the number of values, then each value. Every value must be a
            // Vector of Strings.
            Enumeration keys = element.parentOps.keys();
            while(keys.hasMoreElements())
            {
                String parentOpsId = (String)keys.nextElement();
                dos.writeUTF(parentOpsId);
                Vector parentOpsVec = (Vector)element.parentOps.get(parentOpsId);
                int parentOpsVecSize = parentOpsVec.size();
                dos.writeInt(parentOpsVecSize);
                for(int count = 0 ; count < parentOpsVecSize ; count++)
                {
                    dos.writeUTF((String)parentOpsVec.elementAt(count));
                }
            }
        }
        
        // These two fields always come last, after the optional parentOps block.
        dos.writeBoolean(element.send);
        dos.writeInt(element.componentType);
    }
    
    /**
     * Fills the given element from the stream in the order writeElement used; a mismatch shifts
     * every following field and usually ends in an IOException.
     */
    public void readElement(InputElement element, DataInputStream dis)
        throws java.io.IOException
    {
        element.type = dis.readUTF();
        element.id = dis.readUTF();
        element.label = dis.readUTF();
        element.regexp = dis.readUTF();
        element.regexpDesc = dis.readUTF();
        element.confirmId = dis.readUTF();
        element.value = dis.readUTF();
        
        element.limit = dis.readInt();
        element.min = dis.readLong();
        element.max = dis.readLong();
        
        element.parentId = dis.readUTF();
        
        int optionsLength = dis.readInt();
        // A count of 0 leaves element.options unchanged, because no array is created.
        if(optionsLength > 0)
            element.options = new String[optionsLength];
        for(int count = 0 ; count < optionsLength ; count++)
        {
            element.options[count] = dis.readUTF();
        }
        // Uses the same non-empty parentId condition as the writer to decide whether a parentOps
        // block follows.
        if(element.parentId != null && !element.parentId.equals(""))
        {
            int parentOpsSize = dis.readInt();
            // An existing table is reused: entries read here are added to it or replace entries
            // with the same key.
            if(element.parentOps == null)
            {
                element.parentOps = new Hashtable();
            }
            for(int count = 0 ; count < parentOpsSize; count++)
            {
                String parentOpsId = dis.readUTF();
                Vector parentOpsVec = new Vector();
                int parentOpsVecSize = dis.readInt();
                for(int count1 =0 ; count1 < parentOpsVecSize; count1++)
                {
                    parentOpsVec.addElement(dis.readUTF());
                }
                element.parentOps.put(parentOpsId, parentOpsVec);
            }
        }
        element.send = dis.readBoolean();
        element.componentType = dis.readInt();
    }
    
    /**
     * Returns null when the definition has to come from the server. In that case the
     * NetworkRequest reply reaches notifyIncomingData, which sets currentService, stores it and
     * calls midlet.showService. A stored record is used only when serviceAndVersion holds a
     * non-blank version equal to the stored one: stored "3" and table "3" decodes locally, while
     * table "4" or "" triggers a request.
     */
    public Service getService(String name)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
        RecordStoreException, IOException
    {
        if(currentService != null)
        {
            return currentService;
        }
        
        midlet.showGauge();
        
        String description = "";
        
        byte[] serviceData = getServiceData(name);
        
        if(serviceData != null)
        {
            
            ByteArrayInputStream bais = new ByteArrayInputStream(serviceData);
            
            DataInputStream dis = new DataInputStream(bais);
            
            
            // stored service name, not needed here
            dis.readUTF();
            String version = dis.readUTF();
            
            // Null when the name is not in the version table, which also sends the request.
            String latestVersion = (String) serviceAndVersion.get(name);
            
            if(latestVersion != null && !latestVersion.trim().equals("")
                    && latestVersion.equals(version))
            {
                description = dis.readUTF();
                
                // Elements are decoded only after the version matches, so a stale record is never
                // parsed past its version.
                Vector elements = new Vector();
                
                int elementCount = dis.readInt();
                
                for(int count = 0; count < elementCount; count++)
                {
                    InputElement ip = new InputElement();
                    readElement(ip, dis);
                    elements.addElement(ip);
                }
                
                currentService = null;
                
                currentService = new Service(name, elements, version);
                
                currentService.description = description;
            }
            else
            {
                // currentService stays null until the description reply has been parsed.
                currentService = null;
                
                NetworkRequest np = new NetworkRequest();
                np.setRequestListener(this);
                np.getData(NetworkRequest.REQUEST_TYPE_SERVICE_DESC, sessionId, null, null, name, null, null, null);
                return null;
            }
        }
        else
        {
            NetworkRequest np = new NetworkRequest();
            np.setRequestListener(this);
            np.getData(NetworkRequest.REQUEST_TYPE_SERVICE_DESC, sessionId, null, null, name, null, null, null);
            return null;
        }
        
        return currentService;
    }
    
    /**
     * Scans the index in id order and stops at the first entry with this name. It returns that
     * services record, or null if no entry matches or its id does not parse.
     */
    public byte[] getServiceData(String name)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
        RecordStoreException
    {
        byte[] returnVal = null;
        
        int numRecords = serviceIndex.getNumRecords();
        String tempServName;
        int indexId = -1;
        for (int i = 0; i < numRecords; i++) {
            String serviceIndexStr = new String(serviceIndex.getRecord(i + 1));
            
            if (serviceIndexStr != null) {
                    
                //search for the service ':' pos 
                int serviceIndexColonPos = serviceIndexStr.indexOf(":");
                // Unlike writeService, a colon at position 0 is accepted here, so an empty name
                // can match an entry with an empty name.
                if (serviceIndexColonPos >= 0) {
                    tempServName = serviceIndexStr.substring(0, serviceIndexColonPos);
                    
                    if (tempServName.equals(name)) {
                        try {
                            indexId = Integer.parseInt(serviceIndexStr.substring(serviceIndexColonPos + 1));
                        }
                        catch (Exception e) {
                            indexId = -1;
                        }
                        
                        break;
                    }
                }
            }
        }
        
        if (indexId != -1) {
            returnVal = services.getRecord(indexId);
        }
        
        return returnVal;
    }
    
    /**
     * Deletes and recreates the store when it has records, so the new records are numbered from 1
     * again. getServiceAndVersions relies on that when it reads ids 1 to n. Each table entry then
     * becomes one record holding a name and a version.
     */
    public void writeServiceAndVersions()
        throws java.io.IOException, RecordStoreNotOpenException, javax.microedition.rms.RecordStoreException
    {
        if(serviceNames.getNumRecords() > 0)
        {
            serviceNames.closeRecordStore();
            
            RecordStore.deleteRecordStore("ServiceNames");
            
            serviceNames = RecordStore.openRecordStore("ServiceNames", true);
        }
        
        Enumeration keys = serviceAndVersion.keys();
        
        String key = null;
        String value = null;
        
        while(keys.hasMoreElements())
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            
            key = (String) keys.nextElement();
            value = (String) serviceAndVersion.get(key);
            
            dos.writeUTF(key);
            dos.writeUTF(value);
            
            byte[] bytes = bos.toByteArray();
            
            serviceNames.addRecord(bytes, 0, bytes.length);
            
            
        }
    }
    
    /**
     * Returns the table from serviceNames when the last check is under a day old; otherwise it
     * sends a versions request and returns null. The caller then waits for notifyIncomingData to
     * show the list.
     */
    public Hashtable getServiceAndVersions()
        throws java.io.IOException, RecordStoreNotFoundException,RecordStoreNotOpenException,InvalidRecordIDException,RecordStoreException
    {
        
        
        
        // Counted before anything else; the loop below reads exactly this many records.
        int noOfRecords = serviceNames.getNumRecords();
        
        midlet.showGauge();
        
        
        boolean getDataFromNetwork = false;
        
        if(timeOfServUpdate.getNumRecords() <= 0)
        {
            getDataFromNetwork = true;
        }
        else
        {
            // Record 1 is the only record updateCheckTime ever writes.
            byte[] timeOfServUpdateBytes = timeOfServUpdate.getRecord(1);
            
            String timeStr = new String(timeOfServUpdateBytes);
            
            try
            {
                lastTimeVersionChecked = Long.parseLong(timeStr);
            }
            catch(Exception e)
            {
                // Unreadable time text counts as never checked and forces a server query.
                lastTimeVersionChecked = 0;
            }
            
            // re-check versions at most once every 24 hours (in milliseconds)
            if(lastTimeVersionChecked == 0 || (System.currentTimeMillis() - lastTimeVersionChecked) >= 86400000L)
            {                                
                getDataFromNetwork = true;
            }
        }
        
        
        
        // An empty serviceNames store also forces a request. For example, a check 25 hours ago
        // gives 90,000,000 ms elapsed, which is at least 86,400,000, so the server is asked.
        if(getDataFromNetwork || serviceNames.getNumRecords() == 0)
        {
            NetworkRequest np = new NetworkRequest();
            np.setRequestListener(this);
            np.getData(NetworkRequest.REQUEST_TYPE_SERVICE_VERSIONS, sessionId, null, null, null, null, serviceAndVersion, null);
            
            return null;
        }
        else
        {
            
            
            
            // Ids 1 to n are valid because writeServiceAndVersions recreates the store before
            // adding records. Entries are put into the existing table, replacing keys already
            // present but keeping any others.
            for(int count = 0 ; count < noOfRecords ; count++)
            {
                byte[] serviceNamesBytes = serviceNames.getRecord(count + 1);
                
                ByteArrayInputStream bais = new ByteArrayInputStream(serviceNamesBytes);
                DataInputStream dis = new DataInputStream(bais);
                
                String key = dis.readUTF();
                
                String value = dis.readUTF();
                
                
                
                serviceAndVersion.put(key, value);
            }
            
            
            
            return serviceAndVersion;
        }
    }
    
    
    
    
    
    
    /**
     * Stores the time as decimal text in record 1 and mirrors it in the static field. Passing 0
     * makes the next getServiceAndVersions query the server.
     */
    public void updateCheckTime(long currentTime)
        throws RecordStoreNotOpenException, RecordStoreException
    {
        String curTimeStr = null;
        
        curTimeStr = currentTime + "";
        
        lastTimeVersionChecked = currentTime;
        
        byte[] curTimeStrBytes = curTimeStr.getBytes();
        
        if (timeOfServUpdate.getNumRecords() == 0) 
        {
            timeOfServUpdate.addRecord(curTimeStrBytes, 0, curTimeStrBytes.length);
        }
        else 
        {
            timeOfServUpdate.setRecord(1, curTimeStrBytes, 0, curTimeStrBytes.length);
        }
    }
    
    
    /**
     * Handles every reply by request type, and treats null data as an empty string. sessionid is
     * used only by the login case and balance only by the balance case.
     */
    public void notifyIncomingData(int networkRequestId, String data, int sessionid, long balance)
    {
        if(data == null)
        {
            data = "";
        }
        
        switch(networkRequestId)
            
        {
            
            // service versions
            case NetworkRequest.REQUEST_TYPE_SERVICE_VERSIONS:
                
                // parseVersionData clears the table first, so the server's list replaces it
                // completely. Failures to persist are only logged, and the list is shown either
                // way.
                parseVersionData(data);
                try
                {
                    writeServiceAndVersions();
                }
                catch(Exception e)
                {
                    System.out.println("Error writing version data to rms " + e);
                }
                try
                {
                    updateCheckTime(System.currentTimeMillis());
                }
                catch(Exception e)
                {
                    System.out.println("Error while updating check time in RMS " + e);
                }
                
                midlet.showServiceList(serviceAndVersion);
                
                
                break;
                
            // service definition
            case NetworkRequest.REQUEST_TYPE_SERVICE_DESC:
                // Leaves currentService as the parsed service, or null if parsing failed.
                parseXmlData(data);
                
                if(currentService != null)
                {
                    try
                    {
                        writeService(currentService);
                    }
                    catch(Exception e)
                    {
                        System.out.println("Error while writing a service to the RMS ");
                    }
                    
                    
                    // Records the downloaded version so the next getService accepts the stored
                    // definition.
                    serviceAndVersion.put(currentService.getName(), currentService.version);
                    try
                    {
                        writeServiceAndVersions();
                    }
                    catch(Exception e)
                    {
                        System.out.println("Error writing version data to rms " + e);
                    }
                    
                    midlet.showService(currentService.getName());
                }
                else
                {
                    midlet.showAlert(ERROR_TEXT, INVALID_DATA_TEXT, MainMidlet.SYSTEM_ALERT, AlertType.ERROR, midlet.serviceList);
                }
                
                break;
                
            // service data submission
            case NetworkRequest.REQUEST_TYPE_SEND_SERV_DATA:
                
                // Holds the result code, the reference number and the carrier reference; a key
                // missing from the reply stays "".
                String[] responses = parseSendDataResp(data);
                
                System.out.println("got the output from parseSend Data " + responses[0] + "," +  responses[1] + ","  + responses[2]);
                
                int resCode = -1;
                
                
                try
                {
                    // An empty or non-numeric code leaves -1, which is handled as
                    // DATA_SUBMISSION_ERROR.
                    resCode = Integer.parseInt(responses[0]);
                }
                catch(Exception e)
                {
                    System.out.println("Error parsing result code " + e);
                }
                
                msg = "";
                
                // Success builds msg but shows nothing yet; the balance reply appends the balance
                // and shows the alert. With a reference of "123" and no carrier reference, msg is
                // SEND_DATA_SUCCESS_TEXT1 followed by "123.".
                if(resCode == DATA_SUBMISSION_SUCCESS)
                {
                    msg = SEND_DATA_SUCCESS_TEXT;
                    
                    if(responses[1] != null && !responses[1].trim().equals(""))
                    {
                        msg = SEND_DATA_SUCCESS_TEXT1 + responses[1] + ".";
                    }
                    
                    if(responses[2] != null && !responses[2].trim().equals(""))
                    {
                        msg += SEND_DATA_SUCCESS_TEXT2 + responses[2] + ".";
                    }
                    
                    NetworkRequest np = new NetworkRequest();
                    np.setRequestListener(this);
                    np.getData(NetworkRequest.REQUEST_TYPE_GET_BALANCE, sessionId, midlet.loginForm.userName.getString(), null, null, null, null, walletName);
                    return;
                }
                
                // Blanks this service's version so getService fetches a fresh definition, clears
                // the cached service, and resets the check time to 0 so the next version load
                // queries the server. This relies on currentService still being set here.
                if(resCode == DATA_SUBMISSION_VERSION_MISMATCH)
                {
                    serviceAndVersion.put(currentService.name, "");
                    try
                    {
                        writeServiceAndVersions();
                    }
                    catch(Exception e)
                    {
                        System.out.println("Error writing version data to rms " + e);
                    }
                    currentService = null;
                    try
                    {
                        updateCheckTime(0);
                    }
                    catch(Exception e)
                    {
                        System.out.println("Error updating time in rms " + e);
                    }
                    
                    msg = SEND_DATA_ERROR_TEXT2;
                    
                    if(responses[1] != null && !responses[1].trim().equals(""))
                    {
                        msg += YOUR_REF_NO + responses[1] + ".";
                    }
                    
                    midlet.showAlert(ERROR_TEXT, msg, MainMidlet.MY_ALERT, AlertType.ERROR, midlet.serviceList);
                    return;
                }
                
                if(resCode == DATA_SUBMISSION_ERROR)
                {
                    msg = SEND_DATA_ERROR_TEXT ;
                    
                    if(responses[1] != null && !responses[1].trim().equals(""))
                    {
                        msg += YOUR_REF_NO + responses[1] + ".";
                    }
                    
                    midlet.showAlert(ERROR_TEXT, msg, MainMidlet.MY_ALERT, AlertType.ERROR, midlet.serviceList);
                    return;
                }
                
                // A code of 3 selects index 2, the invalid-amount text.
                if(resCode >= DATA_SUBMISSION_INVALID_PHONE_NO && resCode <= DATA_SUBMISSION_NO_CREDIT)
                {
                    msg = SEND_DATA_ERROR_TEXTS[resCode - DATA_SUBMISSION_INVALID_PHONE_NO] ;
                    
                    if(responses[1] != null && !responses[1].trim().equals(""))
                    {
                        msg += YOUR_REF_NO + responses[1] + ".";
                    }
                    
                    midlet.showAlert(ERROR_TEXT, msg, MainMidlet.MY_ALERT, AlertType.ERROR, midlet.serviceList);
                    return;
                }
                
                // Codes 6 to 10 share one server-error text. Any other code reaches the break
                // without showing an alert.
                if(resCode >= 6 && resCode <= 10)
                {
                    msg = OTHER_ERROR;
                    
                    if(responses[1] != null && !responses[1].trim().equals(""))
                    {
                        msg += YOUR_REF_NO + responses[1] + ".";
                    }
                    
                    midlet.showAlert(ERROR_TEXT, msg, MainMidlet.MY_ALERT, AlertType.ERROR, midlet.serviceList);
                    return;
                }
                
                break;
                
            // login
            case NetworkRequest.REQUEST_TYPE_LOGIN:
                // A negative session id marks a rejected login, and the alert returns to the login
                // form.
                if(sessionid < 0)
                {
                    midlet.showAlert(ERROR_TEXT, INVALID_PASSWORD_TEXT, MainMidlet.SYSTEM_ALERT, AlertType.ERROR, midlet.loginForm);
                    return;
                }
                sessionId = sessionid;
                Hashtable localServiceAndVersion = null;
                try
                {
                    // Null means a versions request was sent, or reading failed; when the request
                    // succeeds, the VERSIONS case shows the list.
                    localServiceAndVersion = getServiceAndVersions();
                }
                catch(Exception e)
                {
                    localServiceAndVersion = null;
                }
                
                if(localServiceAndVersion != null)
                {
                    midlet.showServiceList(localServiceAndVersion);
                }
                
                break;
            // balance
            case NetworkRequest.REQUEST_TYPE_GET_BALANCE:
                
                // Appends the balance to the msg built by the submission success case.
                msg = msg + " Saldo$: "  +balance;
                midlet.showAlert(SUCCESS_TEXT, msg, MainMidlet.MY_ALERT, AlertType.INFO, midlet.serviceList);
                break;
        }
    }
    
    /**
     * A failed balance request still shows the success msg, without a balance. Any other failure
     * shows the network error and returns to midlet.lastScreen.
     */
    public void error(int networkRequestId, Exception e)
    {
        System.out.println("Exception thrown while communicating with server " + e);
        
        // a failed balance request still shows the previous result
        if(networkRequestId == NetworkRequest.REQUEST_TYPE_GET_BALANCE)
        {
            midlet.showAlert(SUCCESS_TEXT, msg, MainMidlet.MY_ALERT, AlertType.INFO, midlet.serviceList);
        }
        else
        {
            midlet.showAlert(ERROR_TEXT, NETWORK_ERROR_TEXT, MainMidlet.MY_ALERT, AlertType.INFO, midlet.lastScreen);
        }
    }
    
    
    /**
     * Parses "name:version" pairs separated by commas into the cleared table and stops when no
     * colon remains. For "A:1, B:2", the first pass stores A as "1" and leaves " B:2". The second
     * pass finds no comma and stores B as "2", leaving "2", which has no colon, so the loop ends.
     */
    public void parseVersionData(String dataStr)
    {
        String name = null;
        String version = null;
        
        
        serviceAndVersion.clear();
        
        
        int colIndex = -1;
        int commaIndex = -1;
        
        while(true)
        {
            colIndex = dataStr.indexOf(":");
            
            if(colIndex < 0)
            {
                break;
            }
            
            name = dataStr.substring(0,colIndex).trim();
            dataStr = dataStr.substring(colIndex + 1);
            
            
            
            commaIndex = dataStr.indexOf(",");
            
            version = "";
            
            // Without a comma, the rest is the version and dataStr is not shortened; the loop
            // still ends if that rest holds no colon.
            if(commaIndex > 0)
            {
                version = dataStr.substring(0,commaIndex).trim();
                
                dataStr = dataStr.substring(commaIndex + 1);
                
            }
            else
            {
                version = dataStr.trim();
            }
            
            serviceAndVersion.put(name, version);
            
            System.out.println("in parse version data " + name + "," + version);
            
        }
        
        
    }
    
    /**
     * Uses the same pair format as parseVersionData and ignores unknown keys. For
     * "resultcode:0,agrefnumber:123" it returns {"0", "123", ""}: the second value has no comma,
     * so "123" stays in dataStr, and with no colon the method returns.
     */
    public String[] parseSendDataResp(String dataStr)
    {
        String result[] = new String[3];
        
        result[0] = "";
        result[1] = "";
        result[2] = "";
        
        try
        {
            int colonIndex = -1;
            int commaIndex = -1;
            while(true)
            {
                colonIndex = dataStr.indexOf(":");
                
                if(colonIndex < 0)
                {
                    return result;
                }
                
                String key = dataStr.substring(0,colonIndex).trim();
                
                dataStr = dataStr.substring(colonIndex + 1);
                
                
                commaIndex = dataStr.indexOf(",");
                
                String value = "";
                if(commaIndex > 0)
                {
                    value = dataStr.substring(0,commaIndex).trim();
                    
                    dataStr = dataStr.substring(commaIndex + 1);
                    
                }
                else
                {
                    value = dataStr.trim();
                }
                
                if(key.equals(RESULT_CODE))
                {
                    result[0] = value;
                }
                else if(key.equals(REFERENCE_NUMBER))
                {
                    result[1] = value;
                }
                else if(key.equals(CARRIER_REFERENCE_NUMBER))
                {
                    result[2] = value;
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("exception thrown in parse send data resp " + e);
        }
        
        
        return result;
    }
    
    
    /**
     * Sets currentService to the parsed service, or to null when XmlParser throws, which
     * notifyIncomingData reports as invalid data.
     */
    private void parseXmlData(String xmlData)
    {
        XmlParser xp = XmlParser.getInstance();
        try
        {
            currentService = xp.parseXml(xmlData);
        }
        catch(Exception e){
            currentService = null;
            System.out.println("Error parsing xml data " + e);
        }
    }
    
    
    
    /**
     * Must be called before getService is asked for a different service, or the cached one is
     * returned.
     */
    public void setCurrentServiceAsNull()
    {
        currentService = null;
        
    }
    
    /**
     * Collects the values of elements marked send, keyed by element id, and remembers the carrier
     * element's value for the later balance request. currentService must be set. Hashtable.put
     * throws on a null value, so each sent element needs a non-null value.
     */
    public void sendServData()
    {
        midlet.showGauge();
        
        Hashtable hash = new Hashtable();
        Vector elements = currentService.getElements();
        for(int count = 0 ; count < elements.size(); count++)
        {
            InputElement ip = (InputElement) elements.elementAt(count);
            if(ip.id.trim().equals("carrier"))
            {
                walletName = ip.value;
            }
            if(ip.send)
            {
                hash.put(ip.id, ip.value);
            }
        }
        
        // Any clientdate supplied by an element is replaced with the device's current time.
        hash.remove(CURRENT_DATE_KEY);
        
        hash.put(CURRENT_DATE_KEY, getCurrentDate());
        
        NetworkRequest np = new NetworkRequest();
        np.setRequestListener(this);
        np.getData(NetworkRequest.REQUEST_TYPE_SEND_SERV_DATA, sessionId, null, null, currentService.getName(), currentService.version, hash, null);
    }
    
    /**
     * Builds a 14-digit local timestamp, year then month, day, hour, minute and second, with every
     * field after the year padded to two digits.
     */
    private String getCurrentDate()
    {
        Calendar cal = Calendar.getInstance();
        
        String date = "";
        
        int year = cal.get(Calendar.YEAR);
        date = date + year;
        
        int month = cal.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so a value of 2 is written as "03".
        month += 1;
        if(month < 10)
        {
            date = date + "0" + month;
        }
        else
        {
            date = date + month;
        }
        
        int day = cal.get(Calendar.DATE);
        if(day < 10)
        {
            date = date + "0" + day;
        }
        else
        {
            date = date+ day;
        }
        
        // HOUR_OF_DAY gives the 24-hour clock, so 9 PM is written as "21".
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        if(hr < 10)
        {
            date = date + "0" + hr;
        }
        else
        {
            date = date + hr;
        }
        
        int min = cal.get(Calendar.MINUTE);
        
        if(min < 10)
        {
            date = date + "0" + min;
        }
        else
        {
            date = date + min;
        }
        
        int sec = cal.get(Calendar.SECOND);
        
        if(sec< 10)
        {
            date = date + "0" + sec;
        }
        else
        {
            date = date + sec;
        }
        
        
        
        return date;
    }
    }
