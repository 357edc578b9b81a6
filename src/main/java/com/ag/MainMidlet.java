package com.ag;

import com.ag.data.DataManagement;
import com.ag.data.InputElement;
import com.ag.data.NetworkRequest;
import com.ag.data.Service;
import com.ag.ui.GaugeForm;
import com.ag.ui.LoginForm;
import com.ag.ui.MyAlert;
import com.ag.ui.ServiceForm;
import com.ag.ui.ServiceListForm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/*******************************************************************************
 * The Main MIDlet of the application.
 ******************************************************************************/
public class MainMidlet extends MIDlet
{
  /**
   * The Data Management Object of the application.
   */
  public DataManagement dataMng = DataManagement.getInstance(this);

  /**
   * Instantiate the login form.
   */
  public LoginForm loginForm = new LoginForm(this, dataMng);

  /**
   * The Display Object of the application.
   */
  Display display;

  /**
   * Instantiate the services list form.
   */
  public ServiceListForm serviceList = new ServiceListForm(this, dataMng);

  /**
   * Instantiate the custom gauge form.
   */
  GaugeForm gaugeForm;

  /**
   * The Timer used to make the gauge gradually increment.
   */
  Timer gaugeTimer;

  /**
   * The Timer task used by the timer.
   */
  public TimerTask gaugeTimerTask;

  /**
   * The last screen displayed before the gauge, that is shown after the gauge finish.
   */
  public Displayable lastScreen;

  /**
   * The default URL of the AG-WS Web Service.
   */
  public static final String DEFAULT_SERVER_URL = "http://203.0.113.10:8080/ag-ws/agmsservice";

  /**
   * The Forms used to display the user's services, one form for each TOTAL_ELEMENTS_PER_PAGE InputElements of each Service.
   */
  private ServiceForm[] serviceForms;

  /**
   * The Total number of ServiceForms for each Service.
   */
  public int totalServiceForms;

  /**
   * The current page's displayed ServiceForm number.
   */
  public int currentServiceForm;

  /**
   * The Total number of InputElements per each FormService.
   */
  public static final int TOTAL_ELEMENTS_PER_PAGE = 3;

  /**
   * A Mapping between each of the ServiceForm's Items and its InputElement.
   */
  public static Hashtable elementMapping;

  /**
   * The Key needed to read the AG-WS URL from the application properties.
   */
  private static final String SERVER_URL_PROP_NAME = "SERVER_URL";

  /**
  * The Instance of MyAlert that displays my custom alerts.
  */
  private static MyAlert myAlert;
  
  /**
  * Alert Types.
  */    
  public static final int SYSTEM_ALERT = 0;
  public static final int MY_ALERT = 1;

  /**
   * Constructor that creates the Display and shows the Login Form.
   * <br/>
   * No parameters.
   */
  public MainMidlet()
  {
    // Field initializers run before this body, so the data manager and the login and service list
    // forms already exist when the display is obtained.
    display = Display.getDisplay(this);
    myAlert = new MyAlert();

    createGaugeForm();
    // The login form is shown before the server URL is set below. POST_URL is read only when a
    // request opens its connection, so it must be assigned before the first request runs.
    showScreen(loginForm);
    // getAppProperty returns null when the application descriptor has no SERVER_URL entry; the
    // default URL is used in that case.
    NetworkRequest.POST_URL = this.getAppProperty(SERVER_URL_PROP_NAME);
    if (NetworkRequest.POST_URL == null)
    {
      NetworkRequest.POST_URL = DEFAULT_SERVER_URL;
    }
  }

  /**
   * Create the gauge form.
   * <br/>
   * No parameters.
   */
  private void createGaugeForm()
  {
    gaugeForm = new GaugeForm();
  }

  /**
   * Starts the MIDLet.
   * <br/>
   * No parameters, thrown exceptions or return values.
   */
  public void startApp()
  {
  }

  /**
   * Pauses the MIDLet.
   * <br/>
   * No parameters, thrown exceptions or return values.
   */
  public void pauseApp()
  {
  }

  /**
   * Destroys the MIDLet.
   * <br/>
   * @param unconditional whether to destroy the MIDLet.
   * <br/>No thrown exceptions or return values.
   */
  public void destroyApp(boolean unconditional)
  {
  }

  /**
   * Shows a given Displayable Form.
   * <br/>
   * @param screen The form to show.
   * <br/>No thrown exceptions or return values.
   */
  public void showScreen(Displayable screen)
  {
    // reset the gauge parameters
    if ((screen != gaugeForm) && (gaugeTimerTask != null))
    {
      // Stop the gauge and null both references, because showGauge starts a new timer only while
      // gaugeTimerTask is null.
      gaugeTimerTask.cancel();
      gaugeTimer.cancel();
      gaugeTimerTask = null;
      gaugeTimer = null;
    }
    // don't save the last screen if was the gauge
    if (screen != gaugeForm)
    {
      // lastScreen never holds the gauge, so it always names the screen to return to after
      // processing.
      lastScreen = screen;
    }
    // show the screen
    if (display != null)
    {
      display.setCurrent(screen);
    }
  }

  /**
   * Destroy current MIDLet.
   * <br/>
   * No parameters, thrown exceptions or return values.
   */
  public void exitApp()
  {
    // A logout is sent only for a positive session id. No listener is set, so the reply is
    // ignored. The request runs on its own thread, and this method does not wait for it before
    // exiting.
    if (DataManagement.sessionId > 0)
    {
      NetworkRequest n = new NetworkRequest();
      n.setRequestListener(null);
      n.getData(NetworkRequest.REQUEST_TYPE_LOGOUT, DataManagement.sessionId, null, null, null, null, null, null);
    }
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * Shows the User's Authorized Services list.
   * @param elements The Hashtable to load the list from.
   * <br/>No thrown exceptions or return values.
   */
  public void showServiceList(Hashtable elements)
  {
    serviceList.setListElements(elements);
    showScreen(serviceList);
  }

  /**
   * Starts the gauge that simulate the processing of the back-end.
   * <br/>
   * No parameters, thrown exceptions or return values.
   */
  public void showGauge()
  {
    //check for gauge timer task
    if (gaugeForm != null && gaugeTimerTask == null)
    {
      // Passing the gauge itself to showScreen neither cancels any timer nor changes lastScreen.
      showScreen(gaugeForm);

      gaugeTimerTask = new TimerTask()
      {
        public void run()
        {
          gaugeForm.increment();
        }
      };

      // The first increment comes 100 ms after scheduling, then one every 500 ms until the timer
      // is cancelled.
      gaugeTimer = new Timer();

      // One increment per 1/2 sec
      gaugeTimer.scheduleAtFixedRate(gaugeTimerTask, 100, 500);
    }
  }


  /**
   * Shows a system alert or a custom alert, followed by the given Displayable if any.
   */
  public void showAlert(String title, String text, int alertType, AlertType type, Displayable nextDisplayable)
  {
    System.out.println("in show alert "+title+","+text+","+alertType+","+type+","+nextDisplayable);
    // With a following screen, the gauge is always stopped first. The screen is set on the display
    // directly, so lastScreen is not updated.
    if(nextDisplayable!=null)
    {
      if(gaugeTimerTask!=null)
      {
        gaugeTimerTask.cancel();
        gaugeTimer.cancel();
      }
      gaugeTimerTask = null;
      gaugeTimer = null;
      if(alertType==SYSTEM_ALERT)
      {
        Alert a = new Alert(title,text,null,type);
        display.setCurrent(a,nextDisplayable);
      }
      else
      {
        myAlert.showMessage(title,text,nextDisplayable,display);
      }      
    }
    else if(alertType==SYSTEM_ALERT)
    {
      // With no next screen, a MIDP Alert returns to the screen that was current before it, such
      // as a still-running gauge.
      Alert a = new Alert(title,text,null,type);
      display.setCurrent(a);
    }
  }


  /**
   * Displays the wanted service details
   *
   * @param serviceName The Name of the Service to be displayed.
   * <br/>No thrown exceptions or return values.
   */
  public void showService(String serviceName)
  {
    Service service = null;
    // Cleared before the lookup, so an unknown service or a lookup exception leaves no forms and
    // showServiceForm does nothing.
    serviceForms = null;
    try
    {
      service = dataMng.getService(serviceName);
    }
    catch (Exception ex)
    {
      service = null;
    }
    if (service != null)
    {
      // Reset the index, mapping & array
      currentServiceForm = 0;
      // The static mapping is replaced for each service, so getItemofId only finds items of the
      // service being shown.
      elementMapping = null;
      elementMapping = new Hashtable();
      serviceForms = null;
      buildServiceForms(service);
      // Show the first service form
      showServiceForm(0);
    }
  }

  /**
   * Dynamically creates the form accordingly to the number of input elements of the selected service
   */
  public void buildServiceForms(Service service)
  {
    InputElement elem;
    // get the number of elements
    int elementCount = service.getElements().size();
    // Page count is the element count divided by 3, rounded up. For example, 7 elements give 7/3 =
    // 2 with remainder 1, so 3 forms. 0 elements give no forms.
    totalServiceForms = elementCount / TOTAL_ELEMENTS_PER_PAGE;
    // check if there are partial pages
    if (elementCount % TOTAL_ELEMENTS_PER_PAGE > 0)
    {
      totalServiceForms++;
    }
    // create the array of Pages (Forms)
    serviceForms = new ServiceForm[totalServiceForms];
    // prepare the titles, bars and navigation commands
    ServiceForm.TITLE = service.description;
    // for each page
    for (int k = 0; k < totalServiceForms; k++)
    {
      // ServiceForm.TITLE is static, so every page shares the current service's description.
      serviceForms[k] = new ServiceForm(this, k);
      // except the last one
      if (k < totalServiceForms - 1)
      {
        serviceForms[k].addBackCommand();
        serviceForms[k].addNextCommand();
      }
      else
      {
        // The last page gets Preview in place of Next. A single page gets only Back and Preview.
        serviceForms[k].addBackCommand();
        serviceForms[k].addPreviewCommand();
      }
    }
    // Page k holds elements 3k to 3k+2. A null element or an unknown componentType still uses up a
    // slot on its page.
    int page = 0;
    for (int j = 0; j < elementCount; j++)
    {
      elem = (InputElement) service.getElements().elementAt(j);
      if (elem != null)
      {
        int style = 0;
        if(elem.componentType==InputElement.TEXT_FIELD)
        {
          if (elem.type.equals("password"))
          {
            style = TextField.PASSWORD;
          }
          else if (elem.type.equals("numeric"))
          {
            style = TextField.NUMERIC;
          }
          else
          {
            style = TextField.ANY;
          }

          // 20 is the TextField maximum size when no positive limit is given. A positive size is
          // also what the TextField constructor accepts.
          int length = 20;

          if(elem.limit>0)
          {
            length = elem.limit;
          }
          TextField textField = new TextField(elem.label, "", length, style);
          // add to the mapping
          elementMapping.put(textField, elem);
          // add the text field to the current page
          serviceForms[page].append(textField);
        }
        else if(elem.componentType==InputElement.LIST)
        {
          ChoiceGroup choiceGroup;
          if(elem.options==null)
          {
            // ChoiceGroup rejects a null options array, so a missing list becomes an empty one.
            elem.options = new String[]{};
          }
          choiceGroup = new ChoiceGroup(elem.label,ChoiceGroup.POPUP,elem.options,null);
          // add to the mapping
          elementMapping.put(choiceGroup, elem);
          // The choice group was put into elementMapping just above, and getParentSelectedItem
          // looks it up there, so that order must stay. The parent must come earlier in the
          // element list, or it is not yet mapped and no dependent options are added.
          if(elem.parentId!=null && !elem.parentId.equals(""))
          {
            // This lookup also records this element's id as the childId of the parent element.
            String selectedItem = getParentSelectedItem(choiceGroup);
            if(selectedItem!=null)
            {
              // parentOps maps a parent option string to a Vector of option strings. These are
              // appended after any fixed options.
              Vector ops = (Vector) elem.parentOps.get(selectedItem);
              for(int i2=0 ; ops!=null && i2<ops.size() ; i2++)
              {
                String op = (String)ops.elementAt(i2);
                choiceGroup.append(op,null);
              }
            }
          }
          serviceForms[page].append(choiceGroup);
        }
      }
      // move to the following page if needed
      if ((j + 1) % TOTAL_ELEMENTS_PER_PAGE == 0)
      {
        page++;
      }
    }
  }

  /**
   * Shows the Service Form that is accessed by the given index.
   *
   * @param formIndex The Index of the ServiceForm to be displayed.
   * <br/>No thrown exceptions or return values.
   */
  public void showServiceForm(int formIndex)
  {
    // Out-of-range indexes and missing forms are ignored, so the current screen stays as it is.
    if (serviceForms != null && formIndex >= 0 && formIndex < serviceForms.length)
    {
      currentServiceForm = formIndex;
      showScreen(serviceForms[currentServiceForm]);
    }
  }

  /**
   * Finds the Item mapped to the element with the given id and, if a child id is given, records it on that element.
   */
  public Item getItemofId(String id, String childId)
  {
    // This is a linear scan of the mapping. Hashtable order is unspecified, so if several elements
    // share an id, any one of them may be returned.
    Enumeration keys = elementMapping.keys();
    while(keys.hasMoreElements())
    {
      Item item = (Item)keys.nextElement();
      InputElement element = (InputElement) elementMapping.get(item);
      if(element!=null && element.id.equals(id))
      {
        if(childId!=null && !childId.equals(""))
        {
          element.childId = childId;
        }
        return item;
      }
    }
    return null;
  }


  /**
   * Returns the option selected in the parent list of a dependent choice group, or null when there
   * is no parent item or the parent has no options. The choice group must already be in
   * elementMapping, and the parent id must name a list element, or the cast fails.
   */
  public String getParentSelectedItem(ChoiceGroup choiceGroup)
  {
    InputElement element = (InputElement) elementMapping.get(choiceGroup);
    String childId = element.id;
    if(element!=null)
    {
      ChoiceGroup parent = (ChoiceGroup)this.getItemofId(element.parentId,childId);
      // getSelectedIndex is -1 on an empty group, so an empty parent yields null.
      if(parent!=null && parent.size()>0)
      {
        return parent.getString(parent.getSelectedIndex());
      }
    }
    return null;
  }



}
