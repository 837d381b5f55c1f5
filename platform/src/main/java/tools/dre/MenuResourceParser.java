/*
 * Parses one menu block of a resource file into a MenuResource, reading the menu's own options
 * first and then items until endMenu. Line counting is passed on to the enclosing parser, and the
 * constructor takes one pending character from that parser so reading resumes where it stopped.
 * Each parsed item, followed by its conditional variants, is added to the menu and to each of the
 * menu's conditional variants. The option loops stop by pushing back a token that starts an item
 * or ends the menu, so the next stage reads it again. At the end, the character after endMenu is
 * handed back to the outer parser.
 */
package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;

public class MenuResourceParser extends ResourceFileParser
{
 	public MenuResourceParser(InputStream pStream, ResourceFileParser pParser)	
 	{
 		super(pStream, pParser);
 		
 		m_Parser = pParser;
		// Moves the outer parser's next character into this parser's input so both read the same
		// stream position.
		char c = m_Parser.nextChar();
		putBackChar(c);
	}
	
	/**
	 * Line numbers live on the outer parser so counts stay continuous across the nested parse.
	 */
	void	incrementLineNumber()	{ m_Parser.incrementLineNumber(); }
	int		getLineNumber()			{ return m_Parser.getLineNumber(); }
 	
	public DangerResource parseMenuResource(Conditional pConditional) throws Exception
	{
		// m_resource must be set before items are parsed, because parseMenuItem writes the endMenu
		// lead-in text into it as trailing text.
		m_resource = new MenuResource();
		m_resource.setConditional(pConditional);
		parseMenuOptions(m_resource);

		boolean stillInside = true;	
		while (stillInside == true)
		{
			MenuItemResource item = parseMenuItem();
			if (item != null)
			{
				addMenuItemToResource(item, m_resource);
				
				// Now handle adding this item to any conditional versions of the main menu.
				
				Enumeration items = m_resource.getConditionalResources();
				while (items.hasMoreElements())
				{
					MenuResource res = (MenuResource)items.nextElement();
					addMenuItemToResource(item, res);
				}
			}
			else
			{
				stillInside = false;
				// Once endMenu is read, the next character goes back to the outer parser so it can
				// continue from there.
				m_Parser.putBackChar(nextChar());
			}
		}
		
		return m_resource;
	}

	private void addMenuItemToResource(MenuItemResource pItem, MenuResource pResource)
	{
		// The item and each of its conditional variants become separate list entries, in that
		// order; outputToStream later skips the conditional ones.
		pResource.addMenuItem(pItem);
	
		Enumeration items = pItem.getConditionalResources();
		while (items.hasMoreElements())
		{
			MenuItemResource res = (MenuItemResource)items.nextElement();
			pResource.addMenuItem(res);
		}
	}

	private void parseMenuOptions(MenuResource pResource) throws Exception
	{
		// Here stillInside becomes true when the options end, so the loop runs while it is false.
		boolean stillInside = false;
		while (stillInside == false)
		{
			// The conditional is captured before the keyword is read so each flag records the
			// condition in effect where it appears.
			Conditional conditional = getCurrentConditional();
			ResFileToken token = eatKeywordToken();
			String leadInText = token.getLeadInText();
			
			switch (token.getType())
			{
				case ResFileToken.kTokenType_MenuItem:
				case ResFileToken.kTokenType_Divider:
				case ResFileToken.kTokenType_TextEditMenu:
				case ResFileToken.kTokenType_LinkOptionsMenu:
				case ResFileToken.kTokenType_EndMenu:
					// The token is pushed back so parseMenuItem reads it as the start of the first
					// item or the end of the menu.
					putBackToken(token);
					stillInside = true;
					break;
				case ResFileToken.kTokenType_Title:
					eatAssignmentToken();
					pResource.setTitle(eatSymbolString(), leadInText);
					break;
				case ResFileToken.kTokenType_MarkedIcon:
					eatAssignmentToken();
					pResource.setMarkedIcon(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_CheckedIcon:
					eatAssignmentToken();
					pResource.setCheckedIcon(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_ShowTitle:
					pResource.setFlag(MenuResource.kFlag_ShowTitle, leadInText, conditional);
					break;
				case ResFileToken.kTokenType_DontSetDefaultSelectionToFirst:
					pResource.setFlag(MenuResource.kFlag_DontSetDefaultSelectionToFirst, leadInText, conditional);
					break;
				case ResFileToken.kTokenType_DontAutoHideIfIdle:
					pResource.setFlag(MenuResource.kFlag_DontAutoHideIfIdle, leadInText, conditional);
					break;
				case ResFileToken.kTokenType_Ellipsize:
					pResource.setFlag(MenuResource.kFlag_Ellipsize, leadInText, conditional);
					break;
				case ResFileToken.kTokenType_CenterInParentWindow:
					pResource.setFlag(MenuResource.kFlag_CenterInParentWindow, leadInText, conditional);
					break;
				case ResFileToken.kTokenType_DefaultEventArgIsMenuItem:
					pResource.setFlag(MenuResource.kFlag_DefaultEventArgIsMenuItem, leadInText, conditional);
					break;
				default:
					// Any keyword not listed is not a valid menu option and aborts parsing.
					throw parserException("Unknown menu option - " + invalidTokenString(token));
			}
		}
	}
	
	private String invalidTokenString(ResFileToken pToken)
	{
		// For better debugging, try and print some of the token's text in the exception,
		// but fall back to the next character when the token has no text.
		
		String string = pToken.getString();
		// The token's text is shown when non-empty; otherwise the next character is consumed only
		// to make the message readable.
		if (string.length() > 0)
			return string;
		else
			return Character.toString(nextChar());
	}
	
	/**
	 * Returns a new item, after reading all its options, for a token that starts one, or null at
	 * endMenu, which ends the loop in parseMenuResource.
	 */
	private MenuItemResource parseMenuItem() throws Exception
	{
 		MenuItemResource itemResource = null;
 		ResFileToken token = eatToken();
 		String leadInText = token.getLeadInText();
 		
 		switch (token.getType())
 		{
 			case ResFileToken.kTokenType_TextEditMenu:
 			case ResFileToken.kTokenType_LinkOptionsMenu:
			case ResFileToken.kTokenType_MenuItem:
			case ResFileToken.kTokenType_Divider:
			{
 				// Create an appropriate menu item
 				
 				switch (token.getType())
 				{
 					case ResFileToken.kTokenType_TextEditMenu:
 					{
 						itemResource = new MenuItemResource();
 						itemResource.setFlag("textEditMenu", leadInText);
 						break;
 					}
 					case ResFileToken.kTokenType_LinkOptionsMenu:
					{
 						itemResource = new MenuItemResource();
 						itemResource.setFlag("linkOptionsMenu", leadInText);
 						break;
 					}
					case ResFileToken.kTokenType_MenuItem:
					{
						itemResource = new MenuItemResource();
						break;
					}
					case ResFileToken.kTokenType_Divider:
					{
						itemResource = new MenuItemResource();
						itemResource.setFlag("divider", leadInText);
						break;
					}
				}
 				
 				// The item keeps its lead-in text so output can decide whether a newline is needed
 				// before it.
 				itemResource.setLeadInText(leadInText);
 				itemResource.setConditional(getCurrentConditional());
 				
				parseMenuItemOptions(itemResource);
				break;
			}
			case ResFileToken.kTokenType_EndMenu:
			{
 				// The lead-in text of endMenu becomes the menu's trailing text.
 				m_resource.setTrailingText(leadInText);
 				itemResource = null;
				break;
			}
			default:
				throw parserException("Unknown menu item type - " + invalidTokenString(token));
 		}

 		return itemResource;
	}
	
	private void parseMenuItemOptions(MenuItemResource pItem) throws Exception
	{
 		boolean stillInside = false;
 		// Mirrors parseMenuOptions: the loop ends when an item-starting or endMenu token is seen
 		// and pushed back.
 		while (stillInside == false)
 		{
 			Conditional conditional = getCurrentConditional();
			ResFileToken token = eatKeywordToken();
 			String leadInText = token.getLeadInText();
			
			switch (token.getType())
			{
				case ResFileToken.kTokenType_MenuItem:
				case ResFileToken.kTokenType_Divider:
				case ResFileToken.kTokenType_TextEditMenu:
				case ResFileToken.kTokenType_LinkOptionsMenu:
				case ResFileToken.kTokenType_EndMenu:
					putBackToken(token);
					stillInside = true;
					break;
				case ResFileToken.kTokenType_Title:
					eatAssignmentToken();
					pItem.setTitle(eatSymbolString(), leadInText);
					break;
				case ResFileToken.kTokenType_Shortcut:
					eatAssignmentToken();
					// The shortcut's lead-in text and current conditional are stored before
					// parseShortcut reads the value itself.
					pItem.setShortcutLeadInText(leadInText, getCurrentConditional());
					parseShortcut(pItem);
					break;
				case ResFileToken.kTokenType_ShortcutLabel:
					eatAssignmentToken();
					pItem.setShortcutLabel(eatSymbolString(), leadInText);
					break;
				case ResFileToken.kTokenType_Icon:
					eatAssignmentToken();
					pItem.setIcon(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_SubMenu:
					eatAssignmentToken();
					pItem.setSubMenu(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_ToolTip:
					eatAssignmentToken();
					pItem.setToolTip(eatSymbolString(), leadInText);
					break;
				case ResFileToken.kTokenType_ID:
					eatAssignmentToken();
					pItem.setID(eatRsrcString(), leadInText);
					break;
				case ResFileToken.kTokenType_Checked:
					pItem.setFlag("checked", leadInText, conditional);
					break;
				case ResFileToken.kTokenType_Marked:
					pItem.setFlag("marked", leadInText, conditional);
					break;
				case ResFileToken.kTokenType_InvertIconWhenSelected:
					pItem.setFlag("invertIconWhenSelected", leadInText, conditional);
					break;
				case ResFileToken.kTokenType_Disabled:
					pItem.setFlag("disabled", leadInText, conditional);
					break;
				case ResFileToken.kTokenType_EventData:
					eatAssignmentToken();
					// Event data, event what and event values are read as integer expressions that
					// may carry a conditional.
					pItem.setEventData(eatIntExpressionWithConditional(), leadInText);
					break;
				case ResFileToken.kTokenType_EventWhat:
					eatAssignmentToken();
					pItem.setEventWhat(eatIntExpressionWithConditional(), leadInText);
					break;
				case ResFileToken.kTokenType_EventMethod:
					eatAssignmentToken();
					pItem.setEventMethod(eatSymbolString(), leadInText);
					break;
				case ResFileToken.kTokenType_Event:
					eatAssignmentToken();
					pItem.setEvent(eatIntExpressionWithConditional(), leadInText);
					break;

				default:
					throw parserException("Unknown menu item option - " + invalidTokenString(token));
			}
		}		// while not end
	}
	
    /**
     * The menu being built, shared between parseMenuResource and parseMenuItem.
     */
    private MenuResource	m_resource;
    /**
     * The enclosing parser, used for line numbers and to receive the character left after the
     * menu.
     */
    private ResourceFileParser		m_Parser;
}
