package javax.microedition.lcdui;

import danger.ui.Button;
import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

/**
 * Text on a Form. Plain and hyperlink text is broken into one piece per line when the Form lays
 * it out (see getBrokenStringItems); a button stays whole.
 */
public class StringItem extends Item
{
    /** Padding around a button's text. */
    private static final int BUTTON_PAD_X = 8;
    private static final int BUTTON_PAD_Y = 6;

    private String mText;
    private final int mAppearanceMode;
    private Font mFont;

    /** The item this one is a line of, or null for an item the MIDlet made. */
    private final StringItem mWhole;
    private Vector mPieces;
    private View mView;

    public StringItem(String label, String text)
    {
	this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode)
    {
	super(label);
	if (appearanceMode != PLAIN && appearanceMode != HYPERLINK &&
	    appearanceMode != BUTTON)
	    throw new IllegalArgumentException("invalid appearance mode");
	mText = text;
	mAppearanceMode = appearanceMode;
	mFont = Font.getDefaultFont();
	mWhole = null;
    }

    /**
     * One line of whole. It shares whole's commands and listener, so the Form routes its menu
     * and focus to the same place.
     */
    private StringItem(StringItem whole, String line, int layout)
    {
	super(null);
	mText = line;
	mAppearanceMode = whole.mAppearanceMode;
	mFont = whole.mFont;
	mWhole = whole;
	mCommands = whole.mCommands;
	mListener = whole.mListener;
	setForm(whole.getForm());
	setLayoutDirect(layout);
    }

    public String getText()
    {
	return mText;
    }

    public void setText(String text)
    {
	synchronized (getDisplayLock()) {
	    mText = text;
	    mView = null;
	    mPieces = null;
	    itemChanged();
	}
    }

    public int getAppearanceMode()
    {
	return mAppearanceMode;
    }

    public void setFont(Font font)
    {
	synchronized (getDisplayLock()) {
	    mFont = (font != null) ? font : Font.getDefaultFont();
	    mView = null;
	    itemChanged();
	}
    }

    public Font getFont()
    {
	return mFont;
    }

    /**
     * A button is built with the item's command, so it is built again when the commands change.
     */
    void commandsChanged()
    {
	if (mAppearanceMode == BUTTON) {
	    mView = null;
	    itemChanged();
	}
	super.commandsChanged();
    }

    //----------------------------------------------------------------
    // Layout
    //----------------------------------------------------------------

    /**
     * Whole plain or hyperlink text is broken into lines by the Form; buttons and lines are not.
     */
    boolean isBreakable()
    {
	return mWhole == null && mAppearanceMode != BUTTON &&
	    mText != null && mText.length() > 0;
    }

    /**
     * Breaks the text into lines: the first at most firstWidth wide (or fullWidth when not even
     * a word fits there), the rest at most fullWidth. Newlines in the text end lines. Every line
     * but the last ends its row.
     */
    Vector getBrokenStringItems(int firstWidth, int fullWidth)
    {
	danger.ui.Font f = mFont.getDangerFont();
	Vector lines = new Vector();
	String text = mText;
	// A leading newline was already honoured by the Form, and a trailing one ends the row.
	int start = text.startsWith("\n") ? 1 : 0;
	int end = text.endsWith("\n") ? text.length() - 1 : text.length();
	int width = firstWidth;
	while (start <= end) {
	    int nl = text.indexOf('\n', start);
	    if (nl < 0 || nl > end)
		nl = end;
	    // wrap the paragraph [start, nl)
	    int lineStart = start;
	    while (lineStart < nl) {
		int fit = fitLine(f, text, lineStart, nl, width);
		if (fit == lineStart) {
		    if (width < fullWidth && lines.isEmpty()) {
			// nothing fits in what is left of the row: start on a fresh one
			width = fullWidth;
			continue;
		    }
		    // a single word wider than the line is cut where it stops fitting
		    fit = lineStart + Math.max(1, f.getFitLtoR(text.substring(lineStart, nl), 0, width));
		    if (fit > nl)
			fit = nl;
		}
		lines.addElement(text.substring(lineStart, fit).trim());
		lineStart = fit;
		while (lineStart < nl && text.charAt(lineStart) == ' ')
		    lineStart++;
		width = fullWidth;
	    }
	    if (nl == start)
		lines.addElement("");	// empty paragraph
	    start = nl + 1;
	    width = fullWidth;
	}

	// Text made of a single newline still gives one (empty) line, so the Form's row ends.
	if (lines.isEmpty())
	    lines.addElement("");

	int layout = getLayout() & ~(LAYOUT_NEWLINE_BEFORE);
	Vector pieces = new Vector(lines.size());
	int n = lines.size();
	for (int i = 0; i < n; i++) {
	    boolean last = (i == n - 1);
	    int l = layout;
	    if (!last || mText.endsWith("\n"))
		l |= LAYOUT_NEWLINE_AFTER;
	    pieces.addElement(new StringItem(this, (String) lines.elementAt(i), l));
	}
	mPieces = pieces;
	return pieces;
    }

    /**
     * End of the longest run of whole words from start that is at most width wide, or start
     * when not even the first word fits.
     */
    private static int fitLine(danger.ui.Font f, String text, int start, int limit,
			       int width)
    {
	int best = start;
	int i = start;
	while (i < limit) {
	    int space = text.indexOf(' ', i);
	    int wordEnd = (space < 0 || space > limit) ? limit : space;
	    if (f.getWidth(text, start, wordEnd - start) > width)
		break;
	    best = wordEnd;
	    i = wordEnd + 1;
	}
	return best;
    }

    int getDefaultPreferredWidth()
    {
	String text = mText != null ? mText : "";
	int w = mFont.getDangerFont().getWidth(text);
	if (mAppearanceMode == BUTTON)
	    w += BUTTON_PAD_X;
	else if (w == 0 && mWhole != null)
	    w = 1;	// an empty line still takes its row
	return Math.min(w, getAvailableWidth());
    }

    int getDefaultPreferredHeight()
    {
	int h = mFont.getHeight();
	if (mAppearanceMode == BUTTON)
	    h += BUTTON_PAD_Y;
	return h;
    }

    int getDefaultMinimumWidth()
    {
	// Lines may be squeezed down to a single character.
	if (mWhole != null && mText != null && mText.length() > 0)
	    return mFont.charWidth(mText.charAt(0));
	return getDefaultPreferredWidth();
    }

    View getDangerView()
    {
	if (mView == null) {
	    String text = mText != null ? mText : "";
	    if (mAppearanceMode == BUTTON) {
		Button b = new Button(text);
		Command cmd = mDefaultCommand != null ? mDefaultCommand :
		    (mCommands.isEmpty() ? null : (Command) mCommands.elementAt(0));
		b.setEvent(mListener, EVENT_ITEM_COMMAND, 0, cmd);
		mView = b;
	    } else {
		danger.ui.Font f = mFont.getDangerFont();
		if (mAppearanceMode == HYPERLINK) {
		    danger.ui.Font u = f.findVariant(null, -1, danger.ui.Font.F_UNDERLINE);
		    if (u != null)
			f = u;
		}
		mView = new StaticText(text, f);
	    }
	}
	return mView;
    }

    /**
     * A broken item has no view of its own; its first line stands for it.
     */
    View getDangerViewNoRebuild()
    {
	if (mPieces != null && !mPieces.isEmpty())
	    return ((StringItem) mPieces.elementAt(0)).getDangerView();
	return getDangerView();
    }
}
