/*
 * Parses the body of an alert block from a resource file into an AlertResource. It shares input
 * with a parent parser: the constructor takes one lookahead character from the parent into its own
 * buffer, and parseAlertResource hands one character back at the end; line counting is delegated
 * to the parent. Parsing reads the alert options first, then button blocks until parseAlertButton
 * returns null. Each button and each of its conditional variants is added to the main alert and to
 * every conditional variant of that alert.
 */
package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;

public class AlertResourceParser extends ResourceFileParser
{
  /**
   * Parent parser; it receives characters and tokens handed back and keeps the line count.
   */
  protected ResourceFileParser m_Parser;
  /**
   * Alert being built; button parsing writes trailing text into it, so it is only meaningful
   * during parseAlertResource.
   */
  protected AlertResource m_resource;

  public AlertResourceParser(InputStream stream, ResourceFileParser rfp) {
    super(stream, rfp);
    m_Parser = rfp;
		// Moves the parent's next character into this parser so reading continues at the same
		// spot.
		putBackChar(m_Parser.nextChar());
  }
  
	/**
	 * Line numbers stay in the parent so error positions continue from the enclosing file.
	 */
	void incrementLineNumber() {
		m_Parser.incrementLineNumber();
	}
  
	int getLineNumber() {
		return m_Parser.getLineNumber();
	}
  
	public DangerResource parseAlertResource() throws Exception
  {
		m_resource = new AlertResource();
		
		// Parse the options that can appear before the buttons
		parseAlertOptions(m_resource);
		
		// Parse the buttons and the options that appear after the buttons
	  while (true)
  	{
  		AlertButtonResource resource = parseAlertButton();
      if (resource == null) break;
      addButtonToAlert(resource, m_resource);

      // Conditional alert variants receive the same button objects; because addAlertButton sets
      // the back-reference each time, a button ends up linked to the last variant it was added to,
      // or to m_resource when there are none.
      Enumeration e = m_resource.getConditionalResources();
      while (e.hasMoreElements()) {
        AlertResource condAlert = (AlertResource) e.nextElement();
        addButtonToAlert(resource, condAlert);
      }
    }
		// Hand the next character back to the parent parser.
		m_Parser.putBackChar(nextChar());
  	return m_resource;
  }


  /**
   * The button's conditional variants become separate entries in the alert's button list, right
   * after the button.
   */
  protected void addButtonToAlert(AlertButtonResource button, AlertResource alert) {
    alert.addAlertButton(button);
    Enumeration e = button.getConditionalResources();
    while (e.hasMoreElements()) {
      AlertButtonResource condButton = (AlertButtonResource) e.nextElement();
      alert.addAlertButton(condButton);
    }
  }
  
  /**
   * This will fill in resource.
   */
  protected void parseAlertOptions(AlertResource resource) throws Exception {
    // Most keywords eat an assignment token and then a value; flag keywords take no value and
    // record the lead-in text and the current conditional. The loop stops when the input ends or a
    // token that is not an alert option is put back.
    boolean isDone = false;
    while (! isDone) {
      ResFileToken token = eatKeywordToken();
      if (token == null)
        break;

      String inText = token.getLeadInText();
      Conditional currentCond = getCurrentConditional();
      
      switch(token.getType())
      {
      case ResFileToken.kTokenType_Title:
        eatAssignmentToken();
        resource.setTitle(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_Text:
        eatAssignmentToken();
        resource.setText(eatSymbolString(), inText);
        break;
    	case ResFileToken.kTokenType_SleepScreenMessage:
        eatAssignmentToken();
        resource.setSleepScreenMessage(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_BackgroundImage:
        eatAssignmentToken();
        resource.setBackgroundImage(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_Icon:
        eatAssignmentToken();
        resource.setIcon(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_Font:
        eatAssignmentToken();
        resource.setFont(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_ClassName:
        eatAssignmentToken();
        resource.setClassName(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_SystemDialog:
        resource.setFlag(AlertResource.kFlag_SystemDialog, inText, currentCond);
        break;
      case ResFileToken.kTokenType_SystemErrorDialog:
        resource.setFlag(AlertResource.kFlag_SystemErrorDialog, inText, currentCond);
        break;
      case ResFileToken.kTokenType_AppAlertStyle:
        resource.setFlag(AlertResource.kFlag_AppAlertStyle, inText, currentCond);
        break;
      case ResFileToken.kTokenType_VerticalLayout:
        resource.setFlag(AlertResource.kFlag_VerticalLayout, inText, currentCond);
        break;
      case ResFileToken.kTokenType_ForceNoIcon:
        resource.setFlag(AlertResource.kFlag_ForceNoIcon, inText, currentCond);
        break;
      case ResFileToken.kTokenType_ForceNoButtons:
        resource.setFlag(AlertResource.kFlag_ForceNoButtons, inText, currentCond);
        break;
      case ResFileToken.kTokenType_AutoDismissMilliseconds:
        eatAssignmentToken();
        resource.setAutoDismissMilliseconds(eatIntExpressionWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_Width:
        // Width and widthPct read their value through eatAssignedIntWithConditional, with no
        // eatAssignmentToken call here.
        resource.setWidth(eatAssignedIntWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_WidthPct:
        resource.setWidthPct(eatAssignedIntWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_OverrideMaxWidth:
        resource.setFlag(AlertResource.kFlag_OverrideMaxWidth, inText, currentCond);
        break;
      case ResFileToken.kTokenType_AutoDismissEvent:
        eatAssignmentToken();
        resource.setAutoDismissEvent(eatRsrcString(), inText);
        break;
      // The end tag and button keywords are put back so parseAlertButton reads them next.
      case ResFileToken.kTokenType_EndAlert:
      case ResFileToken.kTokenType_Button:
        isDone = true;
        putBackToken(token);
        break;
      default: 
        // Strips one leading space from the lead-in text before putting the token back, so "  x"
        // becomes " x".
        if (inText != null && inText.length() > 0 && inText.charAt(0) == ' '){
          token.setLeadInText(inText.substring(1, inText.length()));
        }
        isDone = true;
        putBackToken(token);
      }
    }
  }
  
  /**
   * Parse an alertButton resource. If there is a button,
   * return the parsed resource; otherwise, return null.
   */
  protected AlertButtonResource parseAlertButton() throws Exception {
    // Returns null at end of input, at an end tag (whose lead-in text becomes the alert's trailing
    // text), at a text field or at any other token; only a button keyword yields a button.
    AlertButtonResource abResource = null;
    
    ResFileToken token = eatToken();
    if (token == null) {
      return null;
    }
      
    String inText = token.getLeadInText();

    switch (token.getType())
    {
    case ResFileToken.kTokenType_Button:
      abResource = new AlertButtonResource();
      abResource.setLeadInText(inText);
      parseAlertButtonOptions(abResource);
      break;
      
    case ResFileToken.kTokenType_EndAlert:
    case ResFileToken.kTokenType_EndTextInputAlert:
      m_resource.setTrailingText(inText);
      abResource = null;
      break;
    default:
      // Unknown tokens are pushed back into the parent parser and then, by falling through, into
      // this parser too.
      m_Parser.putBackToken(token);
      // fall through
    case ResFileToken.kTokenType_TextField:
      putBackToken(token);
      abResource = null;
    }

    return abResource;
  }
  
  /**
   * Unlike parseAlertOptions, an unrecognised keyword here throws a parser exception instead of
   * ending the options.
   */
  private void parseAlertButtonOptions(AlertButtonResource abResource) throws Exception
  {
    String inText;
    
    boolean noMoreOptions = false;
    while (!noMoreOptions)
    {
      ResFileToken token = eatKeywordToken();
      if (token == null)
        break;
      inText = token.getLeadInText();
      Conditional currentCond = getCurrentConditional();

      switch (token.getType())
      {
      case ResFileToken.kTokenType_Title:
        eatAssignmentToken();
        abResource.setTitle(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_Position:
        eatAssignmentToken();
        abResource.setPosition(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_ID:
        eatAssignmentToken();
        abResource.setID(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_Event:
        eatAssignmentToken();
        abResource.setEvent(eatIntExpressionWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_EventWhat:
        eatAssignmentToken();
        abResource.setEventWhat(eatIntExpressionWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_EventData:
        eatAssignmentToken();
        abResource.setEventData(eatIntExpressionWithConditional(), inText);
        break;
      case ResFileToken.kTokenType_Shortcut:
        eatAssignmentToken();
        // The shortcut's lead-in text and conditional are recorded before parseShortcut reads its
        // modifiers and key.
        abResource.setShortcutLeadInText(inText, currentCond);
        parseShortcut(abResource);
        break;
      case ResFileToken.kTokenType_DefaultButton:
        abResource.setFlag("defaultButton", inText, currentCond);
        break;
      case ResFileToken.kTokenType_IconAlignLeft:
        abResource.setFlag("iconAlignLeft", inText, currentCond);
        break;
      case ResFileToken.kTokenType_Transparent:
        abResource.setFlag("transparent", inText, currentCond);
        break;
      case ResFileToken.kTokenType_DontHideOnButtonEvent:
        abResource.setFlag("dontHideOnButtonEvent", inText, currentCond);
        break;
      case ResFileToken.kTokenType_Icon:
        eatAssignmentToken();
        abResource.setIcon(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_EventListener:
        eatAssignmentToken();
        abResource.setEventListener(eatRsrcString(), inText);
        break;
      case ResFileToken.kTokenType_EventMethod:
        eatAssignmentToken();
        abResource.setEventMethod(eatSymbolString(), inText);
        break;
      case ResFileToken.kTokenType_EndAlert:
      case ResFileToken.kTokenType_EndTextInputAlert:
        // The end tag is consumed here and its lead-in text stored, so parseAlertButton reads the
        // token after it.
        m_resource.setTrailingText(inText);
        noMoreOptions = true;
        break;
      case ResFileToken.kTokenType_Button:
      case ResFileToken.kTokenType_TextField:
        // Go back a token. This will trigger a call to parseAlertButton,
        // or close the last button if this is a conditional resource.
        putBackToken(token);
        noMoreOptions = true;
        break;
      default:
        throw parserException("Unknown alert button option: " + token.getString());
      }
    }
  }
  
	/**
	 * Reads modifier tokens (menu, shift, alt, nonMenu), setting a flag for each, until a token
	 * that is not a modifier; that token's string becomes the key. For example "shift alt X" sets
	 * shift and alt and takes "X" as the key.
	 */
	private void parseShortcut(AlertButtonResource resource) throws Exception  {
    boolean keyFound = false;
    while (!keyFound) {
      ResFileToken token = eatShortcutOptionToken();
      String inText = token.getLeadInText();
			Conditional currentCond = getCurrentConditional();

			switch (token.getType()) {
      case ResFileToken.kTokenType_Menu:
        resource.setShortcutFlag("menu", inText, currentCond);
        break;
      case ResFileToken.kTokenType_Shift:
        resource.setShortcutFlag("shift", inText, currentCond);
        break;
      case ResFileToken.kTokenType_Alt:
        resource.setShortcutFlag("alt", inText, currentCond);
        break;
      case ResFileToken.kTokenType_NonMenu:
        resource.setShortcutFlag("nonMenu", inText, currentCond);
        break;
      default:  // We're down to the leadChar.
				resource.setShortcut(token.getString(), inText, currentCond);
        keyFound = true;
			}
		}
  }
}
