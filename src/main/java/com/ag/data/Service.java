package com.ag.data;

import java.util.Vector;

/*******************************************************************************
* This data structure represents an AG-MS Service
******************************************************************************/
public class Service 
{
	/**
	 * The Name of the service.
	 */
	public String name = "";
	
	/**
	 * The Elements of the service.
	 */
	public Vector elements;
	
	/**
	 * The Version of the service.
	 */
	public String version = "";
	
	/**
	 * The Description of the service.
	 */
	public String description = "";
	
	/**
	 * The creation date of the service.
	 */
	public String cDate = "";
	
	/**
	 * The change of the service.
	 */
	public String change = "";
	
	/**
	 * Constructor
	 */
	public Service() {
	}

   /**
	* Constructor
	* 
	* @param nm The Name.
	* @param elem The Elements.
	* @param ver The Version.
	*/
	public Service(String nm, Vector elem, String ver) {
		// The vector is stored as given, not copied, so later changes by the caller show up in
		// this service.
		name = nm;
		elements = elem;
		version = ver;
	}

	/**
	 * Get the Service's Name.
	 * @return the Name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the Service's Elements.
	 * @return the Elements.
	 */
	public Vector getElements() {
		// May be null when the service was built with no elements and none were added.
		// buildServiceForms calls size() on this value.
		return elements;
	}

	/**
	 * Set the Service's Name.
	 * @param nm The Value.
	 */
	public void setName(String nm) {
		name = nm;
	}

	/**
	 * Set the Service's Elements.
	 * @param elem The Value.
	 */
	public void setElements(Vector elem) {
		elements = elem;
	}

	/**
	 * Add an Element to the service's elements Vector.
	 * @param elem The Element to be added.
	 */
	public void addElement(InputElement elem) {
		// Created on first add, so addElement works after the no-argument constructor.
		if (elements == null) {
			elements = new Vector();
		}
		elements.addElement(elem);
	}

}
