/*
 * Models one dialog in a resource file as a set of named attributes, flags and child controls held
 * by the WindowResource base, and writes it out as resource text, as generated Java snippets and
 * as a compiled size. Each setter raises m_headerSize to the smallest header that reaches the
 * field it sets, so the header only grows, and getRDBSize adds its final value to the attribute
 * sizes. m_cancelIsDefault starts true and is cleared once the done button is made default or a
 * control takes initial focus; no code here sets it back. The integer getters parse the stored
 * attribute text on every call.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

public class DialogResource
	extends WindowResource
	implements Cloneable, FramedWindowResource {
	/**
	 * Builds a starting dialog with a placeholder title and the cancel button shown; the title
	 * raises the header to 16, and the later flag call, needing only 8, leaves it there.
	 */
	public static DialogResource newTemplate() {
		DialogResource r = new DialogResource();
		r.setTitle(new SymbolString("<Dialog Title>"), null);
		r.setFlag(kFlag_ShowCancel, null);
		return r;
	}

	/**
	 * Starts with a header size of 4 and cancel as the default button until a flag or control says
	 * otherwise.
	 */
	public DialogResource() {
		super();
		setType(kResType_Dialog);
		m_headerSize = 4;
		m_cancelIsDefault = true;
	}

	/**
	 * Any title needs a header of at least 16; the check keeps a larger size already set by
	 * another field from shrinking, and every setter below follows the same pattern.
	 */
	public boolean setTitle(SymbolString inTitle, String comment) {
		if (m_headerSize < 16)
			m_headerSize = 16;

		return setSymStringAttribute("title", inTitle, comment);
	}

	/**
	 * Same header rule as setTitle, but stores plain edited text through the String overload of
	 * setSymStringAttribute.
	 */
	public boolean editTitle(String inTitle) {
		if (m_headerSize < 16)
			m_headerSize = 16;

		return setSymStringAttribute("title", inTitle);
	}

	/**
	 * Unlike the other setters this one leaves m_headerSize unchanged and discards the result of
	 * the attribute call.
	 */
	public void setSleepScreenMessage(SymbolString inSleepScreenMessage, String comment) {
		setSymStringAttribute(kAttribute_SleepScreenMessage, inSleepScreenMessage, comment);
	}

	/**
	 * The String overloads of the size, position and border setters wrap the text in an RsrcString
	 * and defer to the RsrcString overload, so each field's header threshold appears in only one
	 * place.
	 */
	public boolean setWidth(String inWidth, String comment) {
		RsrcString w = new RsrcString(inWidth);
		return setWidth(w, comment);
	}
	public boolean setWidth(RsrcString inWidth, String comment) {
		// Width, height and their percentage forms all need a header of 28; setting any one of
		// them is enough to reach it.
		if (m_headerSize < 28)
			m_headerSize = 28;

		return setAttribute(kAttribute_Width, inWidth, comment);
	}

	public boolean setWidthPct(String inWidthPct, String comment) {
		RsrcString w = new RsrcString(inWidthPct);
		return setWidthPct(w, comment);
	}
	public boolean setWidthPct(RsrcString inWidthPct, String comment) {
		if (m_headerSize < 28)
			m_headerSize = 28;

		return setAttribute(kAttribute_WidthPct, inWidthPct, comment);
	}

	public boolean setHeight(String inHeight, String comment) {
		RsrcString h = new RsrcString(inHeight);
		return setHeight(h, comment);
	}
	public boolean setHeight(RsrcString inHeight, String comment) {
		if (m_headerSize < 28)
			m_headerSize = 28;

		return setAttribute(kAttribute_Height, inHeight, comment);
	}

	public boolean setHeightPct(String inHeightPct, String comment) {
		RsrcString h = new RsrcString(inHeightPct);
		return setHeightPct(h, comment);
	}
	public boolean setHeightPct(RsrcString inHeightPct, String comment) {
		if (m_headerSize < 28)
			m_headerSize = 28;

		return setAttribute(kAttribute_HeightPct, inHeightPct, comment);
	}

	public boolean setTop(String inTop, String comment) {
		RsrcString t = new RsrcString(inTop);
		return setTop(t, comment);
	}
	public boolean setTop(RsrcString inTop, String comment) {
		// Top and left need 32, more than any border or size field.
		if (m_headerSize < 32)
			m_headerSize = 32;

		return setAttribute(kAttribute_Top, inTop, comment);
	}

	public boolean setLeft(String inLeft, String comment) {
		RsrcString l = new RsrcString(inLeft);
		return setLeft(l, comment);
	}
	public boolean setLeft(RsrcString inLeft, String comment) {
		if (m_headerSize < 32)
			m_headerSize = 32;

		return setAttribute(kAttribute_Left, inLeft, comment);
	}

	public boolean setLeftBorder(String inLeftBorder, String comment) {
		RsrcString lb = new RsrcString(inLeftBorder);
		return setLeftBorder(lb, comment);
	}
	public boolean setLeftBorder(RsrcString inLeftBorder, String comment) {
		// All four borders share the threshold of 24.
		if (m_headerSize < 24)
			m_headerSize = 24;

		return setAttribute(kAttribute_LeftBorder, inLeftBorder, comment);
	}

	public boolean setRightBorder(String inRightBorder, String comment) {
		RsrcString rb = new RsrcString(inRightBorder);
		return setRightBorder(rb, comment);
	}
	public boolean setRightBorder(RsrcString inRightBorder, String comment) {
		if (m_headerSize < 24)
			m_headerSize = 24;

		return setAttribute(kAttribute_RightBorder, inRightBorder, comment);
	}

	public boolean setTopBorder(String inTopBorder, String comment) {
		RsrcString tb = new RsrcString(inTopBorder);
		return setTopBorder(tb, comment);
	}
	public boolean setTopBorder(RsrcString inTopBorder, String comment) {
		if (m_headerSize < 24)
			m_headerSize = 24;

		return setAttribute(kAttribute_TopBorder, inTopBorder, comment);
	}

	public boolean setBottomBorder(String inBottomBorder, String comment) {
		RsrcString bb = new RsrcString(inBottomBorder);
		return setBottomBorder(bb, comment);
	}
	public boolean setBottomBorder(RsrcString inBottomBorder, String comment) {
		if (m_headerSize < 24)
			m_headerSize = 24;

		return setAttribute(kAttribute_BottomBorder, inBottomBorder, comment);
	}

	public boolean setDoneEvent(String inDoneEvent, String comment) {
		RsrcString done = new RsrcString(inDoneEvent);
		return setDoneEvent(done, comment);
	}
	public boolean setDoneEvent(RsrcString inDoneEvent, String comment) {
		// The done event needs only 20, so setting it after a border or size field leaves the
		// header untouched.
		if (m_headerSize < 20)
			m_headerSize = 20;

		return setAttribute(kAttribute_DoneEvent, inDoneEvent, comment);
	}

	public boolean setFont(SymbolString inFont, String comment) {
		// Font has the highest threshold, raising the header to 40 before the base class stores
		// the value.
		if (m_headerSize < 40)
			m_headerSize = 40;

		return super.setFont(inFont, comment);
	}
	public boolean editFont(String inFont) {
		if (m_headerSize < 40)
			m_headerSize = 40;

		return super.editFont(inFont);
	}

	public void setClassName(SymbolString inClassName, String comment) {
		// Class name needs 36; this variant discards the attribute call's result, while
		// editClassName returns it and passes no comment.
		if (m_headerSize < 36)
			m_headerSize = 36;

		setSymStringAttribute("className", inClassName, comment);
	}
	public boolean editClassName(String inClassName) {
		if (m_headerSize < 36)
			m_headerSize = 36;

		return setSymStringAttribute("className", inClassName, null);
	}

	/**
	 * Flags need a header of 8; naming doneIsDefault here always takes the default away from
	 * cancel, whereas the boolean overload does so only when the value is true.
	 */
	public void setFlag(String inFlag, String comment) {
		if (m_headerSize < 8)
			m_headerSize = 8;

		if (inFlag.equals(kFlag_DoneIsDefault))
			m_cancelIsDefault = false;

		super.setFlag(inFlag, comment);
	}

	/**
	 * Grows the header to 8 and passes the flag through; setting doneIsDefault to true clears
	 * m_cancelIsDefault.
	 */
	public boolean setFlag(String inFlag, boolean inFlagValue) {
		if (m_headerSize < 8)
			m_headerSize = 8;

		if (inFlagValue && inFlag.equals(kFlag_DoneIsDefault))
			m_cancelIsDefault = false;

		return super.setFlag(inFlag, inFlagValue);
	}

	/**
	 * After the base class adds the control, a control flagged initialFocus takes the default away
	 * from cancel, and a control carrying an ID or a focus order raises the header to 12 if
	 * nothing larger is set yet.
	 */
	public void addControl(ControlResource inControl) {
		super.addControl(inControl);

		if (inControl.getFlagIsSet("initialFocus"))
			m_cancelIsDefault = false;

		if (m_headerSize < 12 && (inControl.getHasID() || inControl.getHasFocusOrder()))
			m_headerSize = 12;
	}

	protected String getWindowVar() {
		return "dialog";
	}

	protected String getBaseClassName() {
		return "DialogWindow";
	}

	public void exportGetLine(PrintStream inStream, String inTropicalVar) {
		String className = getClassName();
		if (className != null)
			inStream.print("\t" + className + " dialog = (" + className + ")");
		else
			inStream.print("\tDialogWindow dialog =");
		inStream.println(" <app>.getDialog(" + inTropicalVar + ", null /* listener */);");

		boolean addTitleLine = WindowResource.exportTitleFormatLine(inStream, getTitle(), "dialog");
		if (addTitleLine)
			inStream.println("\tdialog.show()");
		else {
			if (className != null)
				inStream.print("\t" + className + " dialog = (" + className + ")");
			else
				inStream.print("\tDialogWindow dialog =");
			inStream.println(" <app>.showDialog(" + inTropicalVar + ", null /* listener */);");
		}

		inStream.println("");
	}

	/**
	 * Emits a case returning true for a non-empty done event, ahead of the cases the base class
	 * writes; a base name qualifies it, so base Events and event kDone give case Events.kDone:.
	 */
	protected void exportReceiveEventLines(PrintStream inStream, String inBaseName, RsrcController inController) {
		String doneString = getDoneEvent();

		if ((doneString != null) && doneString.length() > 0) {
			if (inBaseName != null)
				doneString = inBaseName + "." + doneString;

			inStream.println("\t\t\tcase " + doneString + ":");
			inStream.println("\t\t\t\treturn true;");
			inStream.println("");
		}

		super.exportReceiveEventLines(inStream, inBaseName, inController);
	}

	public String getTitle() {
		return getAttribute("title");
	}
	public String getTitleEditString() {
		EditString s = getAttributeEditString("title");
		if (s != null)
			return s.getValue();
		else
			return null;
	}
	public boolean cancelIsDefault() { return m_cancelIsDefault; }

	/**
	 * Registers the title under the label Dialog Title before the base class adds its own strings,
	 * so the title comes first.
	 */
	public void addStringsSource(ResourceFile inParent) {
		addStringsSource(getSymStringAttribute("title"), inParent, this, "Dialog Title");
		super.addStringsSource(inParent);
	}

	/**
	 * Collects the title's embedded strings and then the base class's; returns null rather than an
	 * empty vector when neither source yields anything.
	 */
	public Vector getEmbeddedStrings() {
		Vector result = new Vector();
		boolean addedControlStrings = false;

		if (getEmbeddedStrings(result, getSymStringAttribute("title"), this, "Dialog Title"))
			addedControlStrings = true;

		Vector attributeStrings = super.getEmbeddedStrings();
		if (attributeStrings != null) {
			result.addAll(attributeStrings);
			addedControlStrings = true;
		}

		if (addedControlStrings)
			return result;
		else
			return null;
	}

	/**
	 * The base class is checked first, and the title text only if it finds nothing.
	 */
	public boolean matchesText(String inText, boolean inTextIsHex) {
		if (super.matchesText(inText, inTextIsHex))
			return true;

		if (matchesText(inText, getAttribute("title"), inTextIsHex))
			return true;

		return false;
	}

	public String getSleepScreenMessage() {
		return getAttribute(kAttribute_SleepScreenMessage);
	}

	public String getDoneEvent() { return getAttribute(kAttribute_DoneEvent); }
	public String getWidthString() { return getAttribute(kAttribute_Width); }
	public String getWidthPctString() { return getAttribute(kAttribute_WidthPct); }
	public String getHeightString() { return getAttribute(kAttribute_Height); }
	public String getHeightPctString() { return getAttribute(kAttribute_HeightPct); }
	public String getLeftBorderString() { return getAttribute(kAttribute_LeftBorder); }
	public String getRightBorderString() { return getAttribute(kAttribute_RightBorder); }
	public String getTopBorderString() { return getAttribute(kAttribute_TopBorder); }
	public String getBottomBorderString() { return getAttribute(kAttribute_BottomBorder); }
	public String getLeftString() { return getAttribute(kAttribute_Left); }
	public String getTopString() { return getAttribute(kAttribute_Top); }
	/**
	 * A missing width reads as 0; stored text is parsed with new Integer, so text that is not a
	 * decimal integer throws NumberFormatException, as in every integer getter below.
	 */
	public int getWidth() {
		int width = 0;
		String w = getAttribute(kAttribute_Width);
		if (w != null)
			width = new Integer(w).intValue();
		return width;
	}
	public int getHeight() {
		int height = 0;
		String h = getAttribute(kAttribute_Height);
		if (h != null)
			height = new Integer(h).intValue();
		return height;
	}
	public int getWidthPct() {
		int width = 0;
		String w = getAttribute(kAttribute_WidthPct);
		if (w != null)
			width = new Integer(w).intValue();
		return width;
	}
	public int getHeightPct() {
		int height = 0;
		String h = getAttribute(kAttribute_HeightPct);
		if (h != null)
			height = new Integer(h).intValue();
		return height;
	}
	/**
	 * Left and top default to -1 instead of 0 when unset, which keeps an unset position distinct
	 * from an explicit 0.
	 */
	public int getLeft() {
		int left = -1;
		String w = getAttribute(kAttribute_Left);
		if (w != null)
			left = new Integer(w).intValue();
		return left;
	}
	public int getTop() {
		int top = -1;
		String h = getAttribute(kAttribute_Top);
		if (h != null)
			top = new Integer(h).intValue();
		return top;
	}
	public int getLeftBorder() {
		int leftBorder = 0;
		String lb = getAttribute(kAttribute_LeftBorder);
		if (lb != null)
			leftBorder = new Integer(lb).intValue();
		return leftBorder;
	}
	public int getRightBorder() {
		int rightBorder = 0;
		String rb = getAttribute(kAttribute_RightBorder);
		if (rb != null)
			rightBorder = new Integer(rb).intValue();
		return rightBorder;
	}
	/**
	 * The top border alone defaults to 3 when unset; the other borders default to 0.
	 */
	public int getTopBorder() {
		int topBorder = 3;
		String tb = getAttribute(kAttribute_TopBorder);
		if (tb != null)
			topBorder = new Integer(tb).intValue();
		return topBorder;
	}
	public int getBottomBorder() {
		int bottomBorder = 0;
		String bb = getAttribute(kAttribute_BottomBorder);
		if (bb != null)
			bottomBorder = new Integer(bb).intValue();
		return bottomBorder;
	}
	/**
	 * True only for a stored non-empty done event, the same test exportReceiveEventLines applies.
	 */
	public boolean hasDoneEvent() {
		String evtString = getAttribute(kAttribute_DoneEvent);
		if ((evtString != null) && (evtString.length() > 0))
			return true;

		return false;
	}

	/**
	 * Compiled size is the title and class-name attribute sizes, plus the base class's size, plus
	 * the header the setters have grown; with only a title set, for example, the header term is
	 * 16.
	 */
	public int getRDBSize() {
		int rdbSize = 0;
		rdbSize += getAttributeRDBSize("title");
		rdbSize += getAttributeRDBSize("className");
		rdbSize += super.getRDBSize();
		rdbSize += m_headerSize;
		return rdbSize;
	}
	/**
	 * Writes the base output, then the dialog header, a newline only when there is no lead-in
	 * text, the options, the controls and finally the endDialog tag, in that order.
	 */
	public void outputToStream(PrintStream inStream) {
		super.outputToStream(inStream);
		outputHeader(inStream, "dialog");
		if (!hasLeadInText())
			outputNewline(inStream);
		outputOptions(inStream);
		outputControls(inStream);
		outputEndTag(inStream, 0, "endDialog");
	}

	/**
	 * Deletes the frame button at the given position if one exists; a position with no button is
	 * ignored.
	 */
	public void removeAlertButtonAtPosition(int inPosition) {
		FrameButtonResource buttonRsrc = getButtonAtPosition(inPosition);

		if (buttonRsrc != null)
			deleteWidget((ButtonResource)buttonRsrc, null);
	}

	/**
	 * Scans the controls in order and returns the first frame button whose position index matches,
	 * or null; the cast requires every frame-button control to be a ButtonResource.
	 */
	public FrameButtonResource getButtonAtPosition(int inPosition) {
		int controlCount = m_controls.size();
		int count = 0;

		for (int i = 0; i < controlCount; i++) {
			ControlResource control = (ControlResource)m_controls.elementAt(i);

			// kControlType_FrameButton is an alert button
			if (control.getControlType() == ControlResource.kControlType_FrameButton) {
				ButtonResource buttonRsrc = (ButtonResource)control;
				if (buttonRsrc.getPositionIndex() == inPosition)
					return buttonRsrc;
			}
		}

		return null;
	}
	/**
	 * The interface's default button maps to initial focus; the cast requires a ButtonResource.
	 */
	public void setDefaultButton(FrameButtonResource inButton) {
		setInitialFocus((ButtonResource)inButton);
	}
	public void addAlertButton(FrameButtonResource inControl) {
		addControl((ButtonResource)inControl);
	}

	/**
	 * Flag names accepted by setFlag; doneIsDefault is the only one whose setting this class
	 * reacts to itself.
	 */
	public static final String kFlag_CenterHorizontally = "centerHorizontally";
	public static final String kFlag_CenterVertically = "centerVertically";
	public static final String kFlag_Center = "center";
	public static final String kFlag_CenterUnderTitleBar = "centerUnderTitleBar";
	public static final String kFlag_SystemDialog = "systemDialog";
	public static final String kFlag_ShowCancel = "showCancel";
	public static final String kFlag_DoneIsDefault = "doneIsDefault";
	public static final String kFlag_SystemErrorDialog = "systemErrorDialog";
	public static final String kFlag_AppAlertStyle = "appAlertStyle";
	public static final String kFlag_DontAutoTranslate = "dontAutoTranslate";
	public static final String kFlag_VerticalLayout = "verticalLayout";
	public static final String kFlag_DrawBottomFrame = "drawBottomFrame";
	public static final String kFlag_OverrideMaxWidth = "overrideMaxWidth";

	/**
	 * Attribute keys shared by each setter and getter pair; title and className are used as
	 * literal keys instead.
	 */
	private static final String kAttribute_Width = "width";
	private static final String kAttribute_WidthPct = "widthPct";
	private static final String kAttribute_Height = "height";
	private static final String kAttribute_HeightPct = "heightPct";
	private static final String kAttribute_Top = "top";
	private static final String kAttribute_Left = "left";
	private static final String kAttribute_LeftBorder = "leftBorder";
	private static final String kAttribute_RightBorder = "rightBorder";
	private static final String kAttribute_TopBorder = "topBorder";
	private static final String kAttribute_BottomBorder = "bottomBorder";
	private static final String kAttribute_DoneEvent = "doneEvent";
	private static final String kAttribute_SleepScreenMessage = "sleepScreenMessage";

	/**
	 * Package-visible and read through cancelIsDefault(); true from construction until cleared.
	 */
	boolean m_cancelIsDefault;
	// fixed header size in the compiled resource; grows with the fields that are set
	private int m_headerSize;
}
