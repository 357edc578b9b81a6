/*
 * Turns an XML service descriptor string into a Service object by driving the inherited kXML pull
 * parser. parseXml loads the string, reads the root's attributes, then init walks each child of
 * the root and hands it to processService, which builds text-field or list InputElements. All
 * methods share one parse cursor, and each helper expects the cursor on a particular start tag and
 * leaves it on the matching end tag.
 */
package com.ag.xml;

import com.ag.data.InputElement;
import com.ag.data.Service;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser extends KXmlParser {
	
	/**
	 * Created lazily by getInstance; every caller gets this one object and shares its current
	 * parse position.
	 */
	private static XmlParser instance;
	

    public static XmlParser getInstance() {
    	if(instance == null) {
    		instance = new XmlParser();
    	}
    	return instance;
    }
    
	/**
	 * Create an instance of the XmlParser class.
	 */
	private XmlParser() {
	}
	
	/**
	 * Parse into service.
	 * @param xml String
	 * @return Service
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Service parseXml(String xml)	throws XmlPullParserException, IOException {
		// Bytes use the platform default charset; the null encoding passed to setInput leaves
		// decoding to the parser.
		byte[] bytes = xml.getBytes();
		ByteArrayInputStream byteArrStream = new ByteArrayInputStream(bytes);
		setInput(new DataInputStream(byteArrStream), null);

		Service service = new Service();

		// move to the root element
		nextTag();
		// Attributes are read as soon as nextTag lands on the root, before the require below
		// confirms the root is named service.
		getServiceAttributes(service);

		require(START_TAG, null, "service");

		// init consumes everything through END_DOCUMENT, so the returned Service is fully
		// populated.
		init(service);

		return service;
	}

	/**
	 * @param service Service
	 * @throws java.io.IOException
	 * @throws XmlPullParserException
	 */
	public void init(Service service) throws XmlPullParserException, IOException {
		
		// Parse the child elements of <service></service>
		while (nextTag() != END_TAG) {
			// Each branch of processService must leave the cursor on the child's end tag, so the
			// next nextTag moves to a sibling or to the closing service tag.
			processService(service);
		}
		require(END_TAG, null, "service");
		next();
		// Uses next rather than nextTag, so the document must end right after the closing service
		// tag.
		require(END_DOCUMENT, null, null);

	}

	private void processInput(Service service) throws XmlPullParserException, IOException {
		int attrCnt = getAttributeCount();
		String name = null;
		// Every input becomes a text field; attributes not listed below keep the InputElement
		// defaults.
		InputElement element = new InputElement();
		// input component
		element.componentType = InputElement.TEXT_FIELD;
		// get the attributes
		for (int i = 0; i < attrCnt; i++) {
			name = getAttributeName(i);
			if (name.equals("type")) {
				element.type = getAttributeValue(i);
			} else if (name.equals("id")) {
				element.id = getAttributeValue(i);
			} else if (name.equals("label")) {
				element.label = getAttributeValue(i);
			} else if (name.equals("limit")) {
				try {
					// A non-numeric limit such as "abc" falls back to 0, while bad min or max
					// values fall back to -100.
					element.limit = Integer.parseInt(getAttributeValue(i));
				} catch(Exception ex) {
					element.limit = 0;
				}
			} else if (name.equals("min")) {
				try {
					element.min = Long.parseLong(getAttributeValue(i));
				} catch(Exception ex) {
					element.min = -100;
				}
			} else if (name.equals("max")) {
				try {
					element.max = Long.parseLong(getAttributeValue(i));
				} catch(Exception ex) {
					element.max = -100;
				}
			} else if (name.equals("regex")) {
				element.regexp = getAttributeValue(i);
			} else if (name.equals("regexDesc")) {
				element.regexpDesc = getAttributeValue(i);
			} else if (name.equals("confirmId")) {
				element.confirmId = getAttributeValue(i);
			} else if (name.equals("send")) {
				// Only the exact lowercase string "true" enables sending; "TRUE" gives false.
				element.send = getAttributeValue(i).equals("true");
			}
		}
		// Only attributes are read here; processService then consumes the element's text and end
		// tag.
		service.addElement(element);
	}
	
	
    private void getServiceAttributes(Service service) {
		int attrCnt = getAttributeCount();
		String name = null;
		// get the attributes
		for (int i = 0; i < attrCnt; i+=1) {
			name  = getAttributeName(i);
			if(name.equals("name")){
				service.name = getAttributeValue(i);
			}else if(name.equals("description")){
				service.description = getAttributeValue(i);
			}else if(name.equals("cdate")){
				service.cDate = getAttributeValue(i);
			}else if(name.equals("version")){
				service.version = getAttributeValue(i);
			}else if(name.equals("change")){
				service.change = getAttributeValue(i);
			}
		}
	}
    
    /**
     * Collects the option texts under one parentOpt into a Vector keyed by its value attribute.
     */
    private void processParentOpt(Service service, InputElement element) throws XmlPullParserException, IOException {
		String name = null, key="";
		Vector parentOpValues = new Vector();
		// Only attribute 0 is checked; if it is not value, the key stays the empty string.
		name = getAttributeName(0);
		
		if(name.equals("value")){
			key = getAttributeValue(0);
		}
		
		require(START_TAG, null, "parentOpt");

		// Option children add their text in document order; any other child's text is read and
		// dropped.
		while (nextTag() != END_TAG) {
			require(START_TAG, null, null);
			if(getName().equals("option")) {
				parentOpValues.addElement(nextText());
			} else {
				nextText();
			}
		}
		if(element.parentOps == null){
			element.parentOps = new Hashtable();
		}
		// A repeated key replaces the Vector stored by an earlier parentOpt.
		element.parentOps.put(key, parentOpValues);
		require(END_TAG, null, "parentOpt");
    }
	private void processService(Service service) throws XmlPullParserException, IOException {
		require(START_TAG, null, null);

		String name = getName();

		if (name.equals("input")) {
			processInput(service);
			// Moves from the input start tag to its end tag, so an input may hold text but no
			// child elements.
			nextText();
			require(END_TAG, null, name);
		} else if (name.equals("list")) {
			// get the attributes
			int attrCnt = getAttributeCount();
			InputElement element = new InputElement();
			// list component
			element.componentType = InputElement.LIST;
			Vector optionValues = new Vector();
			for (int i = 0; i < attrCnt; i++) {
				name = getAttributeName(i);
				if (name.equals("parentId")) {
					element.parentId = getAttributeValue(i);
				} else if (name.equals("id")) {
					element.id = getAttributeValue(i);
				} else if (name.equals("label")) {
					element.label = getAttributeValue(i);
				} else if (name.equals("send")) {
					element.send = getAttributeValue(i).equals("true");
				}
			}
			
			// Confirms the cursor still sits on the list start tag before its children are read.
			require(START_TAG, null, "list");
			
			while (nextTag() != END_TAG) {
				require(START_TAG, null, null);
				name = getName();
				if(name.equals("option")) {
					// nextText leaves the cursor on the option end tag, so the loop's nextTag
					// advances correctly.
					optionValues.addElement(nextText());
				} else if(name.equals("parentOpt")) {
					processParentOpt(service, element);
				}
			}
			require(END_TAG, null, "list");
			// Setting options to list
			int len = optionValues.size();
			// the option elements are set
			element.options = new String[len];
			// Copies options in document order; three option tags give an array of length 3, none
			// gives an empty array.
			for (int i = 0; i < len; i++) {
				element.options[i] = (String)optionValues.elementAt(i);
			}
			// the element is added to the Service
			service.addElement(element);
		}
	}
	
}
