/*
 * One page of a multi-page service input, kept at position index among the pages the midlet shows.
 * Next and preview first copy each item's current value into its InputElement, found through
 * MainMidlet.elementMapping, and check it. They then either move to the following page or build a
 * confirmation form listing the values to send. That confirmation form shares this listener, so
 * its submit and back commands come back here. Choice items also refill a dependent child choice
 * when their selection changes.
 */
package com.ag.ui;

import com.ag.MainMidlet;
import com.ag.data.DataManagement;
import com.ag.data.InputElement;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import me.regexp.RE;

public class ServiceForm extends Form implements CommandListener, ItemStateListener {

    Command next, back, preview, submit;


    private static final String NEXT_BUTTON_TEXT = "Siguiente";
    private static final String BACK_BUTTON_TEXT = "Atras";
    private static final String PREVIEW_BUTTON_TEXT = "Siguiente";
    private static final String SUBMIT_BUTTON_TEXT = "Enviar";

    public static String TITLE = "";
    private int index = 0; //the index of this form among the service forms


    private MainMidlet midlet;

    private static final String INVALID_FIELD = "Enter proper value for ";
    private static final String PREVIEW_FORM_TITLE = "Confirmar";
    /**
     * Set by validateFields to say why it failed: confirmIdValFailed and confirmIdLabel for a
     * mismatch with a confirmation field, and regexError for the message otherwise.
     */
    private boolean confirmIdValFailed;
    private String confirmIdLabel;

    /**
     * Item positions start at 0, so -1 cannot be confused with the position of a failing field.
     */
    private final int VALIDATION_SUCCESSFULL = -1;
    private String regexError;


    /**
     * @param midlet a reference to the main class
     */
    public ServiceForm(MainMidlet midlet, int index) {
        super(TITLE);
        this.index = index;
        this.midlet = midlet;

        setItemStateListener(this);
    }

    /**
     * add the Next command to the form
     */
    public void addNextCommand() {
        next = new Command(NEXT_BUTTON_TEXT, Command.OK, 0);
        addCommand(next);
        setCommandListener(this);
    }

    /**
     * add the back button command
     */
    public void addBackCommand() {
        back = new Command(BACK_BUTTON_TEXT, Command.BACK, 1);
        addCommand(back);
        setCommandListener(this);
    }

    /**
     * add the next button that leads to the preview screen
     */
    public void addPreviewCommand() {
        preview = new Command(PREVIEW_BUTTON_TEXT, Command.OK, 0);
        addCommand(preview);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == next) {//if next button clicked
            int index = validateFields();
            if (index == VALIDATION_SUCCESSFULL) {
                midlet.showServiceForm(this.index + 1);
            } else {//if some field does not satisfy the regular expression
                if (confirmIdValFailed)
                    midlet.showAlert("Error", this.get(index).getLabel() + " y su " + this.confirmIdLabel + " no coinciden", MainMidlet.SYSTEM_ALERT, AlertType.ERROR, this);
                else {
                    // A failing field whose InputElement has no description leaves regexError
                    // empty, so a generic message is built from the field label.
                    if (regexError == null || regexError.trim().equals(""))
                        regexError = INVALID_FIELD + this.get(index).getLabel();
                    midlet.showAlert("Error", this.regexError, MainMidlet.SYSTEM_ALERT, AlertType.ERROR, this);
                }
            }
        } else if (c == back) { //if back button clicked
            // The preview form is not a ServiceForm, so back pressed there returns to this page.
            // On a page, back steps to the previous page, or to the service list from the first
            // page.
            if (s instanceof ServiceForm)
                if (index > 0)
                    midlet.showServiceForm(index - 1);
                else
                    midlet.showServiceList(DataManagement.getInstance(midlet).serviceAndVersion);
            else
                midlet.showServiceForm(index);
        } else if (c == preview) { //if preview button is clicked

            int index = validateFields();
            if (index == VALIDATION_SUCCESSFULL) { //if all fields are validated
                Form previewForm = new Form(PREVIEW_FORM_TITLE);
                // The preview reads the current service's elements rather than this form's items,
                // so it covers every element the service holds, but shows only those marked send.
                Vector elements = midlet.dataMng.currentService.getElements();
                for (int i = 0; i < elements.size(); i++) {
                    InputElement e = (InputElement) elements.elementAt(i);
                    if (e.send)
                        if (e.type.equals("password")) { //mask the value if password
                            // One asterisk per character hides the password but keeps its length,
                            // so a 4-character value shows as ****.
                            String mask = "";
                            for (int j = 0; j < e.value.length(); j++)
                                mask += "*";
                            previewForm.append(e.label + ": " + mask + "\n");
                        } else
                            previewForm.append(e.label + ": " + e.value + "\n");
                }
                // A new submit command is made for each preview. The page's back command is
                // reused, so pressing it on the preview goes through the back branch above.
                submit = new Command(SUBMIT_BUTTON_TEXT, Command.SCREEN, 1);
                previewForm.addCommand(submit);
                previewForm.addCommand(back);
                previewForm.setCommandListener(this);
                midlet.showScreen(previewForm);
            } else {//if some field does not satisfy the regular expression
                if (confirmIdValFailed)
                    midlet.showAlert("Error", this.get(index).getLabel() + " y su " + this.confirmIdLabel + " no coinciden", MainMidlet.SYSTEM_ALERT, AlertType.ERROR, this);
                else {
                    if (regexError == null || regexError.trim().equals(""))
                        regexError = INVALID_FIELD + this.get(index).getLabel();
                    midlet.showAlert("Error", this.regexError, MainMidlet.SYSTEM_ALERT, AlertType.ERROR, this);
                }
            }
        } else if (c == submit) { //if submit clicked
            midlet.dataMng.sendServData();
        }
    }

    /*
     * on selection change of one of the choice items, fills the child select box
     * with the values for the selected option
     */
    public void itemStateChanged(Item item) {
        if (item instanceof ChoiceGroup) {
            InputElement curElem = (InputElement) MainMidlet.elementMapping.get(item);
            ChoiceGroup cGroup = (ChoiceGroup) item;
            String selText = cGroup.getString(cGroup.getSelectedIndex());
            //if this item is a parent then fill in the child select box accordingly
            if (curElem != null && curElem.childId != null && !curElem.childId.equals("")) {
                String childId = curElem.childId;
                ChoiceGroup childCGroup = (ChoiceGroup) midlet.getItemofId(childId, null);
                // Options for the child are looked up in the child element's parentOps under the
                // parent's selected text. If there is no entry, the child is left empty after
                // deleteAll.
                Vector childItems = (Vector) ((InputElement) MainMidlet.elementMapping.get(childCGroup)).parentOps.get(selText);
                childCGroup.deleteAll();
                for (int i = 0; childItems != null && i < childItems.size(); i++) {
                    childCGroup.append((String) childItems.elementAt(i), null);
                }
            }
        }
    }

    /**
     * validates the data and returns the index of invalid field
     *
     * @return the index of the inavlid field
     */
    public int validateFields() {
        // Cleared on each run so a mismatch from an earlier attempt is not reported again.
        confirmIdValFailed = false;
        for (int i = 0; i < this.size(); i++) {
            Item item = this.get(i);
            InputElement e = (InputElement) MainMidlet.elementMapping.get(item);
            // Values are copied from the widgets into the InputElements first, so the later checks
            // and the preview read what the user typed; an empty choice gives an empty string.
            if (item instanceof TextField && e != null)
                e.value = ((TextField) item).getString();
            else if (item instanceof ChoiceGroup && e != null) {
                e.value = ((ChoiceGroup) item).size() == 0 ? "" : ((ChoiceGroup) item).getString(((ChoiceGroup) item).getSelectedIndex());
            }
            // Checks run in the order pattern, confirmation, numeric range, and the first failure
            // returns that item's position, so later fields are not examined.
            if (e.regexp != null && !e.regexp.trim().equals("")) {
                RE re = new RE(e.regexp);
                //check if all the characters match the reg exp, by getting all the non matching chars
                String subst = re.subst(e.value, "", 1);
                if (!re.match(e.value) || !subst.equals("")) {
                    System.out.println("Error for field " + i + ", " + e.regexpDesc + "," + e.label);
                    regexError = e.regexpDesc;
                    return i;
                }
            }
            // When confirmId names another item, its text must equal this value exactly. If no
            // item is found under that id, the check is skipped.
            if (e.confirmId != null && !e.confirmId.trim().equals("")) {
                TextField confirm = (TextField) midlet.getItemofId(e.confirmId, null);
                if (confirm != null) {
                    String confirmValue = confirm.getString();
                    if (!e.value.equals(confirmValue)) {
                        confirmIdValFailed = true;
                        confirmIdLabel = confirm.getLabel();
                        return i;
                    }
                }
            }
            // Numeric fields must parse as a long, and -100 in min or max turns that bound off.
            // With min 1 and max -100, 0 fails with "should be >= 1" while 500 passes.
            if (e.type.equals("numeric")) {
                long enteredVal;
                try {
                    enteredVal = Long.parseLong(e.value);
                } catch (NumberFormatException ex) {
                    regexError = INVALID_FIELD + e.label;
                    return i;
                }
                if ((e.min != -100 && enteredVal < e.min)) {
                    regexError = e.label + " should be >= " + e.min;
                    return i;
                }
                if ((e.max != -100 && enteredVal > e.max)) {
                    regexError = e.label + " should be <= " + e.max;
                    return i;
                }

            }
        }
        return VALIDATION_SUCCESSFULL;
    }
}
