/*
 * Models an alert dialog resource: its scalar settings (title, text, icon, width, auto-dismiss,
 * class name and so on) are stored as attributes through the DangerResource base, and its buttons
 * are kept in an ordered Vector of AlertButtonResource. Setters for optional settings raise
 * m_headerSize to a per-setting floor, and getRDBSize adds that header to the title, text and
 * button sizes. Buttons are linked back to the alert as they are added, and cloning either shares
 * or copies them. outputAlertResource writes the base output, header, options and then each
 * non-conditional button; exportGetLine prints Java source lines that show the alert.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

public class AlertResource extends DangerResource implements Cloneable, FramedWindowResource
{
  /**
   * Starts at 12 and is only ever raised: each optional setter lifts it to a floor (16 icon, 20
   * flag, 24 auto-dismiss milliseconds, 28 width, widthPct or auto-dismiss event, 32 font, 36
   * class name). Because each step takes the larger value, order does not matter: setting a font
   * and then an icon leaves 32. Clearing a setting never lowers it.
   */
  private int m_headerSize = 12;
  /**
   * Every read casts the elements to AlertButtonResource; list order is insertion order, which is
   * also the output and size order.
   */
  Vector      m_buttons = new Vector();
  
  /** Flags checked via getFlagIsSet() */
  public static final String kFlag_SystemDialog         = "systemDialog";
  public static final String kFlag_SystemErrorDialog    = "systemErrorDialog";
  public static final String kFlag_AppAlertStyle        = "appAlertStyle";
  public static final String kFlag_VerticalLayout       = "verticalLayout";
  public static final String kFlag_ForceNoIcon          = "forceNoIcon";
  public static final String kFlag_ForceNoButtons       = "forceNoButtons";
  public static final String kFlag_OverrideMaxWidth     = "overrideMaxWidth";
  
  /**
   * Icon bitmask; setIcon keeps at most one of the four icon bits set at a time.
   */
  private int m_privateFlags = 0;
  public static final int kFlag_UseStopIcon           = 0x4;
  public static final int kFlag_UseNoteIcon           = 0x20;
  public static final int kFlag_UseCautionIcon        = 0x40;
  public static final int kFlag_UseTrashIcon          = 0x80;
  
  private static final String kAttribute_Text             = "text";
  private static final String kAttribute_Icon             = "icon";
  private static final String kAttribute_AutoDismissMS    = "autoDismissMilliseconds";
  private static final String kAttribute_AutoDismissEvent = "autoDismissEvent";
  private static final String kAttribute_ClassName        = "className";
  private static final String kAttribute_SleepScreenMessage = "sleepScreenMessage";
  private static final String kAttribute_BackgroundImage  = "backgroundImage";
  private static final String kAttribute_Width            = "width";
  private static final String kAttribute_WidthPct         = "widthPct";

  /**
   * Builds a fresh alert with placeholder title and text and no lead-in text.
   */
  public static AlertResource newTemplate() {
    AlertResource rsrc = new AlertResource();
    rsrc.setTitle(new SymbolString("<Alert Title>"),(String)null);
    rsrc.setText(new SymbolString("<Your message here.>"), (String)null);
    return rsrc;
  }

  public AlertResource() {
    super();
    setType(kResType_Alert);
  }
  
  /**
   * The copy gets its own new Vector so the two alerts never share one list. With copyReferences
   * true the same button objects are added, otherwise each is cloned; in both cases addAlertButton
   * points each button's back-reference at the copy, so shared buttons end up linked to the copy
   * rather than to this alert.
   */
  protected Object cloneHelper(boolean copyReferences) {
    AlertResource copy = (AlertResource) super.cloneHelper(copyReferences);
    copy.setButtons(new Vector());
    int len = m_buttons.size();
    for (int i = 0; i < len; i++) {
      AlertButtonResource srcButton = (AlertButtonResource) m_buttons.elementAt(i);
      AlertButtonResource dupButton = copyReferences ? srcButton : (AlertButtonResource) srcButton.clone();
      copy.addAlertButton(dupButton);
    }
    return copy;
  }
  
  /**
   * Wraps the string in an RsrcString and uses the same path as the RsrcString overload.
   */
  public boolean setWidth(String width, String inText) {
    return setWidth(new RsrcString(width), inText);
  }  
  public boolean setWidth(RsrcString width, String inText) {
    if (m_headerSize < 28) {
      m_headerSize = 28;
    }
    return setAttribute(kAttribute_Width, width, inText);
  }
  public boolean setWidthPct(String widthPct, String inText) {
    return setWidthPct(new RsrcString(widthPct), inText);
  }  
  public boolean setWidthPct(RsrcString widthPct, String inText) {
    if (m_headerSize < 28) {
      m_headerSize = 28;
    }
    return setAttribute(kAttribute_WidthPct, widthPct, inText);
  }
  
  public String getWidthString() {
    return getAttribute(kAttribute_Width);
  }
  public String getWidthPctString() {
    return getAttribute(kAttribute_WidthPct);
  }
  
  /**
   * The title is not given a header floor because getRDBSize counts its attribute size separately.
   */
  public boolean setTitle(SymbolString symstr, String inText) {
    return setSymStringAttribute("title", symstr, inText);
  }

  /**
   * Edit variants take a plain string and carry no lead-in text.
   */
  public boolean editTitle(String string) {
    return setSymStringAttribute("title", string);
  }
  
  public void setPrivateFlag(int flag) {
    setPrivateFlag(flag, true);
  }
  /**
   * Sets or clears only the given bits; for example flags 0x24 with 0x4 cleared become 0x20.
   */
  public void setPrivateFlag(int flag, boolean value) {
    if (value) {
      m_privateFlags |= flag;
    } else {
      m_privateFlags &= ~flag;
    }
  }
  
  // Public access to the buttons Vector of AlertButtonResource's
  public void setButtons(Vector buttons) {
    // Stores the caller's Vector as it is; buttons in it are not linked back through
    // setAlertResource the way addAlertButton links them.
    m_buttons = buttons;
  }

  public boolean editClassName(String className) {
    if (m_headerSize < 36)
      m_headerSize = 36;
    return setSymStringAttribute(kAttribute_ClassName, className);
  }

  public void setText(SymbolString symstr, String inText) {
    setSymStringAttribute(kAttribute_Text, symstr, inText);
  }
  
  public boolean editText(String string) {
    return setSymStringAttribute(kAttribute_Text, string);
  }
  
  public void setSleepScreenMessage(SymbolString symstr, String inText) {
    setSymStringAttribute(kAttribute_SleepScreenMessage, symstr, inText);
  }

  public void setBackgroundImage(RsrcString rsrc, String inText) {
    setAttribute(kAttribute_BackgroundImage, rsrc, inText);
  }
  public boolean editBackgroundImage(String string) {
    return setAttribute(kAttribute_BackgroundImage, string);
  }

  /**
   * A system or system-error dialog drops "cautionIcon", any other dialog drops "noteIcon", as the
   * comment inside says; the dropped name reaches setIcon as null, which clears all four icon
   * bits.
   */
  public boolean editIcon(String iconName)
  {
    // Drop the icon that is already the default for this dialog style
    if (iconName != null) {
      if (getFlagIsSet(AlertResource.kFlag_SystemDialog) || getFlagIsSet(AlertResource.kFlag_SystemErrorDialog)) {
    	  if (iconName.equals("cautionIcon"))
    		  iconName = null;
      }
      else if (iconName.equals("noteIcon"))
        iconName = null;
    }
  	
    return setIcon(iconName, null);
  }

  public boolean setIcon(String image, String inText) {
    return setIcon(new RsrcString(image), inText);
  }

  public boolean setIcon(RsrcString image, String inText)
  {
    // A null RsrcString or a null inner string becomes "", which matches no icon name, so all four
    // bits are cleared.
    String myimage = image == null ? "" : image.getString();
    if (myimage == null) myimage = "";
    
    if (myimage.equals("stopIcon"))
      setPrivateFlag(kFlag_UseStopIcon);
    else
      setPrivateFlag(kFlag_UseStopIcon, false);
    
    if (myimage.equals("noteIcon"))
      setPrivateFlag(kFlag_UseNoteIcon);
    else
      setPrivateFlag(kFlag_UseNoteIcon, false);

    if (myimage.equals("cautionIcon"))
      setPrivateFlag(kFlag_UseCautionIcon);
    else
      setPrivateFlag(kFlag_UseCautionIcon, false);

    if (myimage.equals("trashIcon"))
      setPrivateFlag(kFlag_UseTrashIcon);
    else
      setPrivateFlag(kFlag_UseTrashIcon, false);
    
  	// The header floor is raised even when the icon is being cleared.
  	if (m_headerSize < 16)
  		m_headerSize = 16;
                        
  	return setAttribute(kAttribute_Icon, image, inText);
  }
  
  /**
   * Zero removes the attribute by passing null; any other value is stored as decimal text, such as
   * 2500 as "2500". getAutoDismissMS maps a missing attribute back to 0, so 0 and absent mean the
   * same.
   */
  public boolean setAutoDismissMilliseconds(int milliseconds) {
  	if (m_headerSize < 24)
  		m_headerSize = 24;

  	if (milliseconds == 0) {
  		return setAttribute(kAttribute_AutoDismissMS, null);
  	} else {
  		return setAttribute(kAttribute_AutoDismissMS, Integer.toString(milliseconds));
  	}
  }
  
  public boolean setAutoDismissMilliseconds(String milliseconds, String inText) {
    return setAutoDismissMilliseconds(new RsrcString(milliseconds), inText);
  }

  public boolean setAutoDismissMilliseconds(RsrcString milliseconds, String inText) {
    if (m_headerSize < 24)
      m_headerSize = 24;

    return setAttribute(kAttribute_AutoDismissMS, milliseconds, inText);
  }

  public boolean setAutoDismissEvent(String autoDismissEvent, String inText) {
    return setAutoDismissEvent(new RsrcString(autoDismissEvent), inText);
  }
  public boolean setAutoDismissEvent(RsrcString autoDismissEvent, String inText) {
    if (m_headerSize < 28)
      m_headerSize = 28;

    return setAttribute(kAttribute_AutoDismissEvent, autoDismissEvent, inText);
  }

  /**
   * Raises the header floor before the base class stores the font.
   */
  public boolean setFont(SymbolString symstr, String inText) {
    if (m_headerSize < 32) {
      m_headerSize = 32;
    }
    return super.setFont(symstr, inText);
  }
  
  public boolean editFont(String string) {
    if (m_headerSize < 32) {
      m_headerSize = 32;
    }
    return super.editFont(string);
  }
  
  public void setClassName(SymbolString symstr, String inText) {
    if (m_headerSize < 36)
      m_headerSize = 36;

    setSymStringAttribute(kAttribute_ClassName, symstr, inText);
  }
  
  // Note that this sets 'm_headerSize' in any case
  public boolean setFlag(String attName, boolean setOppositeFlag) {
    if (m_headerSize < 20) {
      m_headerSize = 20;
    }
    return super.setFlag(attName, setOppositeFlag);
  }
  
  // Adds the suppled button to the alert
  //
  public void addAlertButton(FrameButtonResource button)
  {
  	// Appends the button to the end of the list, then sets its back-reference to this alert.
  	m_buttons.add(button);
    ((AlertButtonResource)button).setAlertResource(this);
  }
  
  /**
   * Clears the "defaultButton" flag on every other button; the given button's own flag is left as
   * it is.
   */
  public void setDefaultButton(FrameButtonResource defaultButton) 
  {
    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++) {
      AlertButtonResource button = (AlertButtonResource)
      m_buttons.elementAt(i);
      if (button != defaultButton) 
        button.setFlag("defaultButton", false);
    }
  }

  /**
   * Checks only list indices 0 to 4, through getButton, which yields null past the end, and
   * removes the first button whose position index matches; the found flag stops the loop after one
   * removal.
   */
  public void removeAlertButtonAtPosition(int position)
  {
  	//Remove the alert button resource
  	boolean found = false;
  	for (int i = 0; !found && i < 5 ; i++)
  	{
  		if (getButton(i) != null && getButton(i).getPositionIndex() == position)
  		{
  			found = true;
  			m_buttons.removeElementAt(i);
  		}
  	}
  }

  /**
   * When the text contains "^0" it emits a getAlert call, a setMessageFormatText call and show();
   * otherwise it emits a single showAlert call. The title format line and a blank line follow in
   * both cases.
   */
  public void exportGetLine(PrintStream stream, String resourceName) {
    String text = getText();
    int index = -1;
    if (text != null) 
      index = text.indexOf("^0");

    if (index != -1) {
      stream.println("\tAlertWindow alert = <app>.getAlert(" + resourceName + ", null /* listener */);");
      stream.print("\talert.setMessageFormatText(<arg0>");

      // Each placeholder is tested on its own: text "Delete ^0 from ^2?" yields
      // setMessageFormatText(<arg0>, <arg2>).
      if (text.indexOf("^1") != -1) {
        stream.print(", <arg1>");
      }
      if (text.indexOf("^2") != -1) {
        stream.print(", <arg2>");
      }
      if (text.indexOf("^3") != -1) {
        stream.print(", <arg3>");
      }
      stream.println(");");
      stream.println("\talert.show();");
    } else {
      stream.println("\tAlertWindow alert = <app>.showAlert(" + resourceName + ", null /* listener */);");
    }
    WindowResource.exportTitleFormatLine(stream, getTitle(), "alert");
    stream.println("");
  }

  /**
   * True when any bit of the given mask is set.
   */
  public boolean getPrivateFlagIsSet(int flag) {
    return (m_privateFlags & flag) != 0;
  }

  /**
   * Checks the base class first, then the title, text and sleep screen message, then each button
   * title, and returns at the first hit.
   */
  public boolean matchesText(String word, boolean matchCase) {
    if (super.matchesText(word, matchCase)) {
      return true;
    }

    if (matchesText(word, getTitle(), matchCase)) {
      return true;
    }
    if (matchesText(word, getText(), matchCase)) {
      return true;
    }
    if (matchesText(word, getSleepScreenMessage(), matchCase)) {
      return true;
    }

    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++) {
      AlertButtonResource button = (AlertButtonResource) m_buttons.elementAt(i);
      if (matchesText(word, button.getTitleString(), matchCase)) {
        return true;
      }
    }
    return false;
  }

  public String getTitleEditString() {
    EditString es = getAttributeEditString("title");
    return (es != null) ? es.getValue() : null;
  }

  public String getTitle() {
    return getAttribute("title");
  }

  public void addStringsSource(ResourceFile rsrcFile)
  {
    SymbolString title = getSymStringAttribute("title");
    SymbolString text  = getSymStringAttribute(kAttribute_Text);
    addStringsSource(title, rsrcFile, this, "Alert Title");
    addStringsSource(text, rsrcFile, this, "Alert Text");

    // Add strings sources for the buttons
    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++) {
      AlertButtonResource button = (AlertButtonResource)m_buttons.elementAt(i);
      button.addStringsSource(rsrcFile);
    }
  }

  /**
   * Returns null rather than an empty Vector when nothing was collected.
   */
  public Vector getEmbeddedStrings() {
    Vector v = new Vector();
    boolean result = false;

    SymbolString title = getSymStringAttribute("title");
    SymbolString text  = getSymStringAttribute(kAttribute_Text);

    // For a conditional variant, the title and text are added only when their objects differ by
    // reference from the source resource's, so strings shared with the source are reported once.
    AlertResource sourceResource = (AlertResource) getConditionalSourceResource();

    if (sourceResource == null || title != sourceResource.getSymStringAttribute("title")) {
      result = getEmbeddedStrings(v, title, this, "Alert Title");
    }
    if (sourceResource == null || text != sourceResource.getSymStringAttribute(kAttribute_Text)) {
      // The call is written before "|| result" so it still runs after the title has set result.
      result = getEmbeddedStrings(v, text, this, "Alert Text") || result;
    }

    // Add embedded strings for the buttons
    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++) {
      AlertButtonResource button = (AlertButtonResource) m_buttons.elementAt(i);
      Vector temp = button.getEmbeddedStrings();
      if (temp != null) {
        v.addAll(temp);
        // Any non-null button Vector marks a result, even an empty one.
        result = true;
      }
    }
    return result ? v : null;
  }

  public String getBackgroundImage() {
    return getAttribute(kAttribute_BackgroundImage);
  }

  public String getClassName() {
    return getAttribute(kAttribute_ClassName);
  }

  public String getTextEditString() {
    EditString es = getAttributeEditString(kAttribute_Text);
    return es != null ? es.getValue() : null;
  }

  public String getText() {
    return getAttribute(kAttribute_Text);
  }

  public String getSleepScreenMessage() {
    return getAttribute(kAttribute_SleepScreenMessage);
  }

  public String getIcon() {
    return getAttribute(kAttribute_Icon);
  }

  public int getAutoDismissMS() {
    String value = getAttribute(kAttribute_AutoDismissMS);
    // A missing attribute gives 0; a stored value that is not a decimal integer makes the Integer
    // constructor throw NumberFormatException.
    return value == null ? 0 : new Integer(value).intValue();
  }

  public String getAutoDismissEvent() {
    return getAttribute(kAttribute_AutoDismissEvent);
  }

  // Public access to the buttons Vector of AlertButtonResource's
  public int getNumButtons() {
    return m_buttons.size();
  }
  // Returns null if there is no button at the given index.
  public AlertButtonResource getButton(int index) {
    // Any exception, such as an index that is negative or past the end, is swallowed and gives
    // null.
    try {
      return (AlertButtonResource) m_buttons.elementAt(index);
    } catch (Exception ex) {}
    return null;
  }
  
  /**
   * Returns the first button, in list order, whose position index matches, or null when none does.
   */
  public FrameButtonResource getButtonAtPosition(int position) {
    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++) {
      AlertButtonResource button = (AlertButtonResource) m_buttons.elementAt(i);
      if (button.getPositionIndex() == position) {
        return button;
      }
    }
    return null;
  }

  /**
   * For example a header of 28, a title of 10, text of 40 and two buttons of 20 each add up to
   * 118.
   */
  public int getRDBSize() {
    int size = m_headerSize + 
                getAttributeRDBSize("title") +
                getAttributeRDBSize(kAttribute_Text);
    
    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++)
    {
    	AlertButtonResource button = (AlertButtonResource)m_buttons.elementAt(i);
    	size += button.getRDBSize();
    }
    return size;
  }

  public void outputToStream(PrintStream stream) {
    // Writes the alert body, then the closing endAlert tag at indent 0.
    outputAlertResource(stream, "alert"); 
    outputEndTag(stream, 0, "endAlert");
  }  

  /**
   * The keyword is passed through to outputHeader, so callers can reuse this body with another
   * opening keyword.
   */
  public void outputAlertResource(PrintStream stream, String keyword)
  {
  	super.outputToStream(stream);
  	
  	outputHeader(stream, keyword);
    // A newline is written only when no lead-in text was kept for the element.
    if (! hasLeadInText())
      outputNewline(stream);
    outputOptions(stream);

    int numButtons = m_buttons.size();
    for (int i = 0; i < numButtons; i++)
    {
    	AlertButtonResource button = (AlertButtonResource)m_buttons.elementAt(i);
      
      if (button.isConditionalResource()) continue;  // Conditional buttons are skipped
      if (! button.hasLeadInText())
        outputNewline(stream);
      button.outputToStream(stream);
    }
  }
  
}
