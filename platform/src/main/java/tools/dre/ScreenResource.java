/*
 * Holds one screen's settings as named attributes and tracks m_headerSize, which each setter
 * raises to its own minimum and never lowers. getRDBSize adds the header size to the sizes of the
 * title, subtitle and class name and to the base window's size. outputToStream writes the
 * resource's text form. The export methods print source lines for the action menu and for fetching
 * the screen. Title and subtitle are also fed into the strings file and into embedded-string
 * collection.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

public class ScreenResource extends WindowResource implements Cloneable
{

/**
 * Starts at 4 and only grows. Each setter lifts it to a threshold: 8 for flags, 12 for an action
 * menu or for a control with an ID or focus order, 16 for title, 20 for icon, 28 for subtitle, 32
 * for class name, 36 for font, 40 for title font and 44 for subtitle font. Setting a title then an
 * icon gives 20; setting them in the other order also gives 20.
 */
private int m_headerSize;

/**
 * Public so the editor can read and set these flags by name.
 */
public static final String
	kFlag_FullScreen = "fullScreen",
	kFlag_ShowMarqueeOverFullScreen = "showMarqueeOverFullScreen";

private static final String
	kAttribute_Title = "title",
	kAttribute_SubTitle = "subTitle",
	kAttribute_Icon = "icon",
	kAttribute_ActionMenu = "actionMenu",
	kAttribute_TitleFont = "titleFont",
	kAttribute_SubTitleFont = "subTitleFont",
	kAttribute_ClassName = "className",
	kAttribute_BackgroundColor = "backgroundColor";

/**
 * The placeholder title already raises the header size to 16.
 */
public static ScreenResource
newTemplate()
{
	ScreenResource res = new ScreenResource();
	res.setTitle(new SymbolString("<Screen Title>"), null);
	return res;
}

public
ScreenResource()
{
	setType(kResType_Screen);
	m_headerSize = 4;
}

public boolean
setBackgroundColor(String backgroundColor, String options)
{
	return setBackgroundColor(new RsrcString(backgroundColor), options);
}

public boolean
setBackgroundColor(RsrcString backgroundColor, String options)
{
	return setAttribute(kAttribute_BackgroundColor, backgroundColor, options);
}

public boolean
setTitle(SymbolString title, String options)
{
	if (m_headerSize < 16)
		m_headerSize = 16;

	return setSymStringAttribute(kAttribute_Title, title, options);
}

public boolean
editTitle(String value)
{
	if (m_headerSize < 16)
		m_headerSize = 16;

	return setSymStringAttribute(kAttribute_Title, value, null);
}

public void
setSubTitle(SymbolString subTitle, String options)
{
	if (m_headerSize < 28)
		m_headerSize = 28;

	setSymStringAttribute(kAttribute_SubTitle, subTitle, options);
}

public boolean
editSubTitle(String value)
{
	if (m_headerSize < 28)
		m_headerSize = 28;

	return setSymStringAttribute(kAttribute_SubTitle, value, null);
}

public boolean
setIcon(String icon, String options)
{
	return setIcon(new RsrcString(icon), options);
}

public boolean
setIcon(RsrcString icon, String options)
{
	if (m_headerSize < 20)
		m_headerSize = 20;

	return setAttribute(kAttribute_Icon, icon, options);
}

public boolean
setActionMenu(String value, String options)
{
	return setActionMenu(new RsrcString(value), options);
}

public boolean
setActionMenu(RsrcString actionMenu, String options)
{
	if (m_headerSize < 12)
		m_headerSize = 12;

	return setAttribute(kAttribute_ActionMenu, actionMenu, options);
}

public boolean
setFont(SymbolString font, String options)
{
	if (m_headerSize < 36)
		m_headerSize = 36;

	return super.setFont(font, options);
}
 
public boolean
editFont(String font)
{
	if (m_headerSize < 36)
		m_headerSize = 36;

	return super.editFont(font);
}

public boolean
setTitleFont(String titleFont, String options)
{
	return setTitleFont(new RsrcString(titleFont), options);
}

public boolean
setTitleFont(RsrcString titleFont, String options)
{
	if (m_headerSize < 40)
		m_headerSize = 40;

	return setAttribute(kAttribute_TitleFont, titleFont, options);
}

public boolean
setSubTitleFont(String subTitleFont, String options)
{
	return setSubTitleFont(new RsrcString(subTitleFont), options);
}

public boolean
setSubTitleFont(RsrcString subTitleFont, String options)
{
	if (m_headerSize < 44)
		m_headerSize = 44;

	return setAttribute(kAttribute_SubTitleFont, subTitleFont, options);
}

public void
setClassName(SymbolString className, String options)
{
	if (m_headerSize < 32)
		m_headerSize = 32;

	setSymStringAttribute(kAttribute_ClassName, className, options);
}

public boolean
editClassName(String value)
{
	if (m_headerSize < 32)
		m_headerSize = 32;

	return setSymStringAttribute(kAttribute_ClassName, value);
}

/**
 * Raises the header size to 8 before the flag is stored.
 */
public void
setFlag(String name, String options)
{
	if (m_headerSize < 8)
		m_headerSize = 8;
	super.setFlag(name, options);
}

public void
addControl(ControlResource control)
{
	super.addControl(control);

	// Only a control with an ID or a focus order lifts the header to 12.
	if (m_headerSize < 12
		&& (control.getHasID() || control.getHasFocusOrder()))
		m_headerSize = 12;

}

protected String
getWindowVar()
{
	return "screen";
}

protected String
getBaseClassName()
{
	return "ScreenWindow";
}

protected void
exportReceiveEventLines(PrintStream out, String indent, RsrcController controller)
{
	// The action menu's receive-event lines are printed before the base window's lines.
	MenuResource actionMenu = getActionMenuResource(controller);
	if (actionMenu != null)
		actionMenu.exportReceiveEventLines(out, indent);

	super.exportReceiveEventLines(out, indent, controller);
}

/**
 * Returns true only when a method was printed, which needs an action menu with at least one item
 * that has an ID. Otherwise nothing is printed.
 */
protected boolean
exportAdjustActionMenuState(PrintStream out, RsrcController controller)
{
	MenuResource actionMenu = getActionMenuResource(controller);
	if (actionMenu != null)
	{
		if (actionMenu.hasItemsWithID())
		{
			out.println("\tpublic void");
			out.println("\tadjustActionMenuState(Menu actionMenu)");
			out.println("\t{");
			actionMenu.exportItemLines(out);
		 	out.println("\t}");
			return true;
		}
	}
	return false;
}

/**
 * Returns null when no action menu name is set. Otherwise the name is looked up in the
 * controller's file.
 */
private MenuResource
getActionMenuResource(RsrcController controller)
{
	String actionMenu = getActionMenu();
	if (actionMenu == null)
		return null;
	ResourceFile file = controller.getFile();
	return (MenuResource) file.getResource(actionMenu);
}

public void
exportGetLine(PrintStream out, String id)
{
	String className = getClassName();
	// With a class name set, the variable is declared and cast as that class; otherwise it is
	// declared as ScreenWindow.
	if (className != null)
		out.print("\t" + className + " screen = "
				+ "(" + className + ")");
	else
		out.print("\tScreenWindow screen =");

	// <rdb> is printed literally as part of the exported line.
	out.println(" <rdb>.getScreen(" + id + ", null /* listener */);");
	WindowResource.
		exportTitleFormatLine(out, getTitle(), "screen");
}

public void
addStringsSource(ResourceFile stringsFile)
{
	SymbolString title = getSymStringAttribute(kAttribute_Title);
	SymbolString subTitle = getSymStringAttribute(kAttribute_SubTitle);
	addStringsSource(title, stringsFile,
					 this, "Screen Title");
	addStringsSource(subTitle, stringsFile,
					 this, "Screen Sub-Title");
	super.addStringsSource(stringsFile);
}

/**
 * Returns null instead of an empty vector when nothing was found. Any non-null result from the
 * superclass counts as found, even if it is empty.
 */
public Vector
getEmbeddedStrings()
{
	Vector strings = new Vector();
	boolean foundEmbeddedString = false;
	SymbolString title = getSymStringAttribute(kAttribute_Title);
	SymbolString subTitle = getSymStringAttribute(kAttribute_SubTitle);

	foundEmbeddedString = getEmbeddedStrings(strings, title,
		this, "Screen Title");
	// The call comes before "||", so the subtitle is scanned even when the title already matched.
	foundEmbeddedString = getEmbeddedStrings(strings, subTitle,
		this, "Screen Sub-Title") || foundEmbeddedString;
	Vector superStrings = super.getEmbeddedStrings();
	if (superStrings != null)
	{
		strings.addAll(superStrings);
		foundEmbeddedString = true;
	}
	return (foundEmbeddedString) ? strings : null;
}

public String
getTitle()
{
	return getAttribute(kAttribute_Title);
}

public String
getTitleEditString()
{
	EditString editString = getAttributeEditString(kAttribute_Title);
	return (editString != null) ? editString.getValue() : null;
}

public String
getSubTitle()
{
	return getAttribute(kAttribute_SubTitle);
}

public String
getActionMenu()
{
	return getAttribute(kAttribute_ActionMenu);
}

public String
getIcon()
{
	return getAttribute(kAttribute_Icon);
}

public String
getTitleFont()
{
	return getAttribute(kAttribute_TitleFont);
}

public String
getSubTitleFont()
{
	return getAttribute(kAttribute_SubTitleFont);
}

public String
getBackColor()
{
	return getAttribute(kAttribute_BackgroundColor);
}

/**
 * For example, a template with only a title adds that title's size, the empty subtitle and
 * class-name sizes, the base size, and a header of 16.
 */
public int
getRDBSize()
{
	int size = 0;
	size += getAttributeRDBSize(kAttribute_Title);
	size += getAttributeRDBSize(kAttribute_SubTitle);
	size += getAttributeRDBSize(kAttribute_ClassName);
	size += super.getRDBSize();

	size += m_headerSize;
	return size;
}

public void
outputToStream(PrintStream out)
{

	// Lead-in text comes first. The newline after the header is written only when there is no
	// lead-in, then options, controls and the end tag follow.
	super.outputToStream(out);	//output optional lead-in text

	outputHeader(out, "screen");

	if (!hasLeadInText())
		outputNewline(out);

	outputOptions(out);
	outputControls(out);
	outputEndTag(out, 0, "endScreen");
}

} //end of class ScreenResource
