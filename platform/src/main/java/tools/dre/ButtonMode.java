/*
 * Holds one mode of a multi-mode button as a control resource with a title, an ID and six icon
 * attributes, plus a header-size counter. Every flag or icon setter first raises m_headerSize to a
 * level tied to that field, and getRDBSize adds the counter to the inherited size. Icon setters
 * come in three overloads: name and bitmap PID as String or RsrcString, or a single symbol string
 * that reports whether the attribute changed.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class ButtonMode extends ControlResource {

    /**
     * Starts at 4 and only grows: flags raise it to 8, icon 12, focused 16, disabled 20, icon
     * title 28, focused title 32, disabled title 36, so the largest level reached wins; e.g.
     * setFocusedIconTitle then setIcon leaves it at 32.
     */
    private int m_headerSize;
    private static final String kAttribute_Title = "title";
    private static final String kAttribute_ID = "id";
    private static final String kAttribute_Icon = "icon";
    private static final String kAttribute_FocusedIcon = "focusedIcon";
    private static final String kAttribute_DisabledIcon = "disabledIcon";
    private static final String kAttribute_IconTitle = "iconTitle";
    private static final String kAttribute_FocusedIconTitle = "focusedIconTitle";
    private static final String kAttribute_DisabledIconTitle = "disabledIconTitle";

    public ButtonMode() {
        m_headerSize = 4;
    }
    
    /**
     * Raised before delegating, so even a flag set to its current value counts toward the header
     * size.
     */
    @Override
    public void setFlag(String flag, String value) {
        if (m_headerSize < 8) {
            m_headerSize = 8;
        }
        super.setFlag(flag, value);
    }
    
    /**
     * Wraps the plain name in an RsrcString and defers to the overload below, which owns the
     * header-size update.
     */
    public void setIcon(String name, String bitmapPID) {
        setIcon(new RsrcString(name), bitmapPID);
    }
    
    public void setIcon(RsrcString name, String bitmapPID) {
        if (m_headerSize < 12) {
            m_headerSize = 12;
        }
        setAttribute(kAttribute_Icon, name, bitmapPID);
    }

    /**
     * Unlike the two-argument overloads, this form returns the result of setAttribute, so callers
     * can tell whether anything changed.
     */
    public boolean setIcon(String imageSymString) {
        if (m_headerSize < 12) {
            m_headerSize = 12;
        }
        return setAttribute(kAttribute_Icon, imageSymString);
    }

    public void setFocusedIcon(String name, String bitmapPID) {
        setFocusedIcon(new RsrcString(name), bitmapPID);
    }
    
    public void setFocusedIcon(RsrcString name, String bitmapPID) {
        if (m_headerSize < 16) {
            m_headerSize = 16;
        }
        setAttribute(kAttribute_FocusedIcon, name, bitmapPID);
    }

    public boolean setFocusedIcon(String imageSymString) {
        if (m_headerSize < 16) {
            m_headerSize = 16;
        }
        return setAttribute(kAttribute_FocusedIcon, imageSymString);
    }

    public void setDisabledIcon(String name, String bitmapPID) {
        setDisabledIcon(new RsrcString(name), bitmapPID);
    }
    
    public void setDisabledIcon(RsrcString name, String bitmapPID) {
        if (m_headerSize < 20) {
            m_headerSize = 20;
        }
        setAttribute(kAttribute_DisabledIcon, name, bitmapPID);
    }

    public boolean setDisabledIcon(String imageSymString) {
        if (m_headerSize < 20) {
            m_headerSize = 20;
        }
        return setAttribute(kAttribute_DisabledIcon, imageSymString);
    }

    public void setIconTitle(String name, String bitmapPID) {
        setIconTitle(new RsrcString(name), bitmapPID);
    }
    
    /**
     * The icon title level jumps from 20 to 28; no setter in this class raises the counter to 24.
     */
    public void setIconTitle(RsrcString name, String bitmapPID) {
        if (m_headerSize < 28) {
            m_headerSize = 28;
        }
        setAttribute(kAttribute_IconTitle, name, bitmapPID);
    }

    public boolean setIconTitle(String imageSymString) {
        if (m_headerSize < 28) {
            m_headerSize = 28;
        }
        return setAttribute(kAttribute_IconTitle, imageSymString);
    }

    public void setFocusedIconTitle(String name, String bitmapPID) {
        setFocusedIconTitle(new RsrcString(name), bitmapPID);
    }
    
    public void setFocusedIconTitle(RsrcString name, String bitmapPID) {
        if (m_headerSize < 32) {
            m_headerSize = 32;
        }
        setAttribute(kAttribute_FocusedIconTitle, name, bitmapPID);
    }

    public boolean setFocusedIconTitle(String imageSymString) {
        if (m_headerSize < 32) {
            m_headerSize = 32;
        }
        return setAttribute(kAttribute_FocusedIconTitle, imageSymString);
    }

    public void setDisabledIconTitle(String name, String bitmapPID) {
        setDisabledIconTitle(new RsrcString(name), bitmapPID);
    }
    
    public void setDisabledIconTitle(RsrcString name, String bitmapPID) {
        if (m_headerSize < 36) {
            m_headerSize = 36;
        }
        setAttribute(kAttribute_DisabledIconTitle, name, bitmapPID);
    }

    public boolean setDisabledIconTitle(String imageSymString) {
        if (m_headerSize < 36) {
            m_headerSize = 36;
        }
        return setAttribute(kAttribute_DisabledIconTitle, imageSymString);
    }

    /**
     * Only the title attribute is collected, described as a MultiModeButton mode title with this
     * control's ID description; when the helper returns false the result is null rather than an
     * empty Vector, so callers must check for null.
     */
    @Override
    public Vector getEmbeddedStrings() {
        Vector embeddedStrings = new Vector();
        
        if (getEmbeddedStrings(embeddedStrings, getSymStringAttribute(kAttribute_Title),
                               m_windowResource,
                               "MultiModeButton Mode Title" + getIDDesc())) {
            return embeddedStrings;
        }
        return null;
    }

    /**
     * E.g. after setFlag and setDisabledIcon the counter is 20, so the size is 20 plus the
     * inherited size; with no setters called it is 4 plus the inherited size.
     */
    @Override
    public int getRDBSize() {
        return m_headerSize + super.getRDBSize();
    }

    public String getIconID() {
        return getAttribute(kAttribute_Icon);
    }

    public String getFocusedIconID() {
        return getAttribute(kAttribute_FocusedIcon);
    }

    public String getDisabledIconID() {
        return getAttribute(kAttribute_DisabledIcon);
    }

    public String getIconTitleID() {
        return getAttribute(kAttribute_IconTitle);
    }

    public String getFocusedIconTitleID() {
        return getAttribute(kAttribute_FocusedIconTitle);
    }

    public String getDisabledIconTitleID() {
        return getAttribute(kAttribute_DisabledIconTitle);
    }

    /**
     * The "mode" item name with its count is written before the inherited control output.
     */
    @Override
    public void outputToStream(PrintStream stream, int count) {
        outputItemName(stream, count, "mode");

        super.outputToStream(stream, count);
    }
}
