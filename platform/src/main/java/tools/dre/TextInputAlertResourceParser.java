package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * <b>TextInputAlertResourceParser</b> is responsible for parsing all Alert resources that
 * contain text input fields.  These alerts support all normal alert
 * functionality, and in addition, will contain one or more text entry
 * fields.  The normal Alert resources do not have text fields, so
 * these are parsed separately.
 */
public class TextInputAlertResourceParser extends AlertResourceParser {
	/**
	 * Constructor.
	 */
	public TextInputAlertResourceParser(InputStream reader, ResourceFileParser parser) {
		super(reader, parser);
	}

	/**
	 * Parses a text input alert resource, including its buttons and text fields.
	 */
	public DangerResource parseTextInputAlertResource() throws Exception {
		// The alert is created as a TextInputAlertResource so the casts to that type further down
		// always hold for the main resource.
		m_resource = new TextInputAlertResource();
		// Alert-wide options are read before any button or field, so they must come first in the
		// resource text.
		parseAlertOptions(m_resource);

		AlertButtonResource button;
		AlertTextFieldResource field;
		// Buttons and text fields may appear in any order and any number. The loop stops only when
		// the next token is neither.
		while (true) {
			// Try to get a button.
			button = parseAlertButton();
			if(button != null) {
				// We have a button.
				addButtonToAlert(button, m_resource);
				// Each button is also added to every conditional variant of the alert, so all
				// variants carry the same buttons.
				Enumeration conditionalResources = m_resource.getConditionalResources();
				while(conditionalResources.hasMoreElements()) {
					AlertResource tempAlert = (AlertResource) conditionalResources.nextElement();
					addButtonToAlert(button, tempAlert);
				}
				continue;
			} else {
				// Try to get a text field.
				field = parseAlertTextField();
				if (field != null) {
					// We have a text field.
					addFieldToAlert(field, (TextInputAlertResource) m_resource);
					// Conditional variants are cast to TextInputAlertResource, so every variant of
					// a text input alert must be of that type.
					Enumeration conditionalResources = m_resource.getConditionalResources();
					while (conditionalResources.hasMoreElements()) {
						TextInputAlertResource tempAlert =
							(TextInputAlertResource) conditionalResources.nextElement();
						addFieldToAlert(field, tempAlert);
					}
				} else {
					// A character is read and handed back to the shared parser before returning.
					m_Parser.putBackChar(nextChar());	// We're done.
					break;
				}
			}
		}

		return m_resource;
	}

	/**
	 * Adds the field and then each of its conditional variants as separate entries on the same
	 * alert, base field first.
	 */
	private void addFieldToAlert(AlertTextFieldResource field, TextInputAlertResource resource) {
		resource.addAlertTextField(field);

		// Add any conditional items to the conditional resources.
		Enumeration conditionalItems = field.getConditionalResources();
		while (conditionalItems.hasMoreElements()) {
			AlertTextFieldResource tempField = (AlertTextFieldResource) conditionalItems.nextElement();
			resource.addAlertTextField(tempField);
		}
	}

	/**
	 * This will parse a AlertTextField resource from an input stream.
	 */
	protected AlertTextFieldResource parseAlertTextField() throws Exception {
		ResFileToken ritem = eatToken();
		if (ritem == null)
			return null;

		String leadInText   = ritem.getLeadInText();
		AlertTextFieldResource textField = null;

		switch (ritem.getType()) {
			case ResFileToken.kTokenType_TextField:
				textField = new AlertTextFieldResource();
				textField.setLeadInText(leadInText);
				parseAlertTextFieldOptions(textField);
				break;

			case ResFileToken.kTokenType_Button:
				// Put back so the caller's next read sees this token.
				putBackToken(ritem);
				break;

			case ResFileToken.kTokenType_EndTextInputAlert:
				//	If bogus text was encountered, set it as a trailing string.
				m_resource.setTrailingText(leadInText);
				break;

			default:
				m_Parser.putBackToken(ritem);
				putBackToken(ritem);
		}

		return textField;
	}

	/**
	 * This method will parse the options for an alert text field.
	 */
	private void parseAlertTextFieldOptions(AlertTextFieldResource resource) throws Exception {
		boolean endOfStream = false;
		while (endOfStream==false) {
			// The conditional in force is taken before each option, so every flag records the
			// condition it appeared under.
			Conditional conditional = getCurrentConditional();

			ResFileToken item = eatKeywordToken();
			String leadInText = item.getLeadInText();

			// Based upon the item, put the value into the correct field.
			switch (item.getType()) {
				case ResFileToken.kTokenType_Disabled:
					resource.setFlag("disabled", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_AllCaps:
					resource.setFlag("allCaps", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_NumericOnly:
					resource.setFlag("numericOnly", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_AlphaOnly:
					resource.setFlag("alphaOnly", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_PasswordField:
					resource.setFlag("passwordField", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_Emailaddress:
					resource.setFlag("emailAddress", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_InitialCaps:
					resource.setFlag("initialCaps", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_DontAcceptKeyRepeats:
					resource.setFlag("dontAcceptKeyRepeats", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_IgnoreNewlines:
					resource.setFlag("ignoreNewlines", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_AdvanceFocusOnReturn:
					resource.setFlag("advanceFocusOnReturn", leadInText, conditional);
					break;

				// Value options expect an assignment token before the value, and they take only
				// the lead-in text, not the conditional.
				case ResFileToken.kTokenType_MaxLength:
					eatAssignmentToken();
					resource.setMaxLength(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_InitialText:
					eatAssignmentToken();
					resource.setInitialText(eatSymbolString(), leadInText);
					break;

				case ResFileToken.kTokenType_InitiallySelectAll:
					resource.setFlag("initiallySelectAll", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_ReadOnly:
					resource.setFlag("readOnly", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_AutoCap:
					resource.setFlag("autoCap", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_AutoText:
					resource.setFlag("autoText", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_JustifyLeft:
					resource.setFlag("justifyLeft", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_JustifyRight:
					resource.setFlag("justifyRight", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_JustifyCenter:
					resource.setFlag("justifyCenter", leadInText, conditional);
					break;

				case ResFileToken.kTokenType_Title:
					eatAssignmentToken();
					resource.setTitle(eatSymbolString(), leadInText);
					break;

				case ResFileToken.kTokenType_Position:
					eatAssignmentToken();
					resource.setPosition(eatRsrcString(), leadInText);
					break;

				case ResFileToken.kTokenType_ID:
					eatAssignmentToken();
					resource.setID(eatRsrcString(), leadInText);
					break;

				// Check for the end of this set of options.
				case ResFileToken.kTokenType_TextField:
				case ResFileToken.kTokenType_Button:
					putBackToken(item);
					endOfStream = true;
					break;

				case ResFileToken.kTokenType_EndTextInputAlert:
					//	If bogus text was encountered, set it as a trailing string.
					m_resource.setTrailingText(leadInText);
					endOfStream = true;
					break;

				default:
					throw parserException("Unknown alert field option: " + item.getString());
			}
		}
	}
}
