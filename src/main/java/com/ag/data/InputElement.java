package com.ag.data;

import java.util.Hashtable;

/**
 * This class represent an Input Element of the Service's Wizard.
 */
public class InputElement
{
    /**
     * The Different Elements Types
     */
    public static final int TEXT_FIELD = 0;
    /**
     * Values of componentType. Any other value gets no screen item in buildServiceForms.
     */
    public static final int LIST = 1;


    /**
     * The Type of the element.
     */
    public String type = "";

    /**
     * The Unique Id of the element.
     */
    public String id = "";

    /**
     * The Name of the element.
     */
    public String label = "";

    /**
     * The Regular Expression to validate the element.
     */
    public String regexp = "";

    /**
     * The Description of the Regular Expression to use in case of error.
     */
    public String regexpDesc = "";

    /**
     * The Id of the confirmation element.
     */
    public String confirmId = "";

    /**
     * The Value of the element.
     */
    public String value = "";

    /**
     * The maximum length specified for the element.
     */
    public int limit;

    /**
     * The Lower range specified for the element.
     */
    public long min = -100;

    /**
     * The Higher range specified for the element.
     */
    public long max = -100;

    /**
     * The parent element id of a List Input Element.
     */
    public String parentId = "";

    /**
     * The Options of a List Input Element.
     */
    public String[] options;

    /**
     * Maps each option string of the parent list to a Vector of the option strings this list
     * offers when that parent option is selected.
     */
    public Hashtable parentOps;
    
    public boolean send;

    /**
     * Either TEXT_FIELD or LIST. It defaults to 0, which is TEXT_FIELD.
     */
    public int componentType;
    
    /**
     * Set on a parent element by getItemofId when a dependent list looks up its parent.
     */
    public String childId = "";
}
