/*
 * Swing panel for editing one colour value held as text in a single field. The value is a hex
 * string of the form "0x00RRGGBB" written by the chooser, a default-colour key name taken from the
 * drop-down menu, or whatever the user types. The menu, the "Choose..." button and the field's
 * document events all end in calls to the parent ActionListener with a null event, and the parent
 * then reads the value back through getColor. The two static arrays are parallel, so a menu index
 * picks the key at the same index.
 */
package tools.dre;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Colour field with a default-colour menu and a chooser button. The parent listener is called with
 * a null event on every change, so it must not dereference its argument.
 */
public class ColorPicker extends GridBagPanel implements ActionListener, DocumentListener
{
    /**
     * The constructor fires no notification itself: the field starts empty and its document
     * listener is attached only after everything else is built.
     */
    public ColorPicker(ActionListener actionListener)
    {
        m_parentListener = actionListener;

        m_textField = new JTextField(10);
        m_button = new JButton("Choose...");
        // The menu shows s_defaultColors, and its selected index is used directly as an index into
        // s_defaultColorKey.
        m_defaultColors = new JComboBox(s_defaultColors);
        // actionPerformed tells the menu from the button by this string. A JButton's command
        // defaults to its label, "Choose...", so the two never match.
        m_defaultColors.setActionCommand("Default Colors Menu");
        m_defaultColors.addActionListener(this);

        // Text field, menu and button sit in columns 0, 1 and 2 of one row.
        add(m_textField, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        add(m_defaultColors, 1, 0, 1, 1, GridBagConstraints.WEST);
        add(m_button, 2, 0, 1, 1, GridBagConstraints.WEST);

        m_button.addActionListener(this);
        // Each keystroke in the field becomes one insertUpdate or removeUpdate, and so one parent
        // notification.
        m_textField.getDocument().addDocumentListener(this);
    }

    /**
     * Fires only for attribute changes, which a plain text field does not make.
     */
    public void changedUpdate(DocumentEvent documentEvent)
    {
    }

    public void insertUpdate(DocumentEvent documentEvent)
    {
        // Pasting over a selection removes and then inserts, so the parent is called twice.
        m_parentListener.actionPerformed(null);
    }

    public void removeUpdate(DocumentEvent documentEvent)
    {
        m_parentListener.actionPerformed(null);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The menu is recognised by its action command. Any other action, such as the button,
        // opens the chooser.
        if (e.getActionCommand().equals(m_defaultColors.getActionCommand()))
        {
            // getSelectedIndex gives -1 when nothing is selected, and the test below skips that
            // case too.
            int whichColor = m_defaultColors.getSelectedIndex();
            // Index 0 is the "Use Default Color..." prompt and does nothing.
            if (whichColor > 0)
            {
                // The field is updated, and the parent told, before the menu is reset.
                switchToDefaultColor(whichColor);
                // Resetting to the prompt lets the same entry be picked again. The action event
                // this reset fires reads index 0 and returns.
                m_defaultColors.setSelectedIndex(0);
            }

            // Menu actions never fall through to the chooser, not even the prompt entry.
            return;
        }

        String which = getColor();
        // Black is the chooser's starting colour when the field is empty or its text cannot be
        // read as hex.
        Color curr = Color.BLACK;
        // The text is read as "0x" followed by hex digits. Example: "0x00ff8000" parses to
        // 0xff8000, giving red 255, green 128, blue 0.
        if (which != null && which.length() > 0)
        {
            try
            {
                // substring(2) drops the first two characters without checking them. A key name
                // such as "defaultFrameColor" leaves "faultFrameColor", which is not hex. Text
                // shorter than two characters makes substring throw, and a value above 0x7fffffff
                // does not fit valueOf. Each of these throws and is caught below, which keeps
                // black.
                Integer rgb = Integer.valueOf(which.substring(2, which.length()), 16);
                // Color(int) takes the low 24 bits as red, green and blue and makes the colour
                // opaque, so the leading "00" byte has no effect.
                curr = new Color(rgb.intValue());
            }
            catch (Exception pex)
            {
            }
        }
        // The modal dialog blocks here until the user picks a colour or cancels.
        Color result = JColorChooser.showDialog(null, "Choose a color", curr);
        // Cancelling the chooser returns null and leaves the field unchanged.
        if (result == null)
        {
            return;
        }
        // Each component is padded to two hex digits. Example: (10, 200, 5) becomes "0a", "c8",
        // "05".
        which = Integer.toString(result.getRed(), 16);
        // Integer.toString with radix 16 gives lower-case digits with no padding, so a component
        // in 0..255 has one or two digits.
        String green = Integer.toString(result.getGreen(), 16);
        String blue = Integer.toString(result.getBlue(), 16);
        // Padding keeps each component at two digits, so the joined string is always ten
        // characters long.
        if (which.length() == 1)
        {
            which = "0" + which;
        }
        else if (which.length() == 0)
        {
            which = "00";
        }
        if (green.length() == 1)
        {
            green = "0" + green;
        }
        else if (green.length() == 0)
        {
            green = "00";
        }
        if (blue.length() == 1)
        {
            blue = "0" + blue;
        }
        else if (blue.length() == 0)
        {
            blue = "00";
        }
        // Always "0x00RRGGBB" in lower case, for example "0x000ac805".
        setColor("0x00" + which + green + blue);
    }

    /**
     * whichColor indexes s_defaultColorKey. The stored value is a key name, not hex.
     */
    public void switchToDefaultColor(int whichColor)
    {
        // Example: index 1 writes "defaultFrameColor" into the field and notifies the parent
        // through setColor. An index outside the key array throws ArrayIndexOutOfBoundsException.
        setColor(s_defaultColorKey[whichColor]);
    }

    /**
     * Turning editing off disables all three inputs, so the value can then change only through
     * setColor or switchToDefaultColor.
     */
    public void setEditable(boolean state)
    {
        m_textField.setEditable(state);
        m_button.setEnabled(state);
        m_defaultColors.setEnabled(state);
    }

    public void setColor(String color)
    {
        // The text is stored as given, with no check that it is hex or a known key.
        m_textField.setText(color);
        // Besides this call, setText fires document events that also notify the parent, so one
        // setColor can reach the parent more than once.
        m_textField.invalidate();
        // This call reaches the parent even when setText fires no document event, such as writing
        // an empty string into a field that is already empty.
        m_parentListener.actionPerformed(null);
    }

    public String getColor()
    {
        // Returns the raw text, which may be hex, a key name or free typing, and leaves it to the
        // caller to interpret.
        return m_textField.getText();
    }
	/**
	 * The only store of the colour value. Menu and chooser results are written here and read back
	 * from here.
	 */
	JTextField			m_textField;
	JButton				m_button;
	JComboBox			m_defaultColors;
	String				m_lastDefaultColor = "";

	/**
	 * Set once by the constructor and called with a null event for every change.
	 */
	ActionListener		m_parentListener;

	/**
	 * Menu labels. Entry i must match s_defaultColorKey[i], so both arrays change together.
	 * Repeated labels repeat the same key at the same index.
	 */
	private static String s_defaultColors[] = {
		"Use Default Color...",
		"Default Frame Color",
		"Default Background Color",
		"Default Foreground Color",
		"Default Frame Color",
        "Default Label Color",
		"Default Secondary Frame Color",
		"Default Shadow Color",
		"Default Text Color",
		"Default Text Outline Color",
		"Default Disabled Background Color",
		"Default Disabled Foreground Color",
		"Default Disabled Frame Color",
        "Default Disabled Label Color",
		"Default Disabled Secondary Frame Color",
        "Default Disabled Label Color",
        "Default Disabled Shadow Color",
		"Default Disabled Text Color",
		"Default Disabled Text Outline Color",
		"Default Focused Background Color",
		"Default Focused Foreground Color",
		"Default Focused Frame Color",
        "Default Focused Label Color",
		"Default Focused Secondary Frame Color",
        "Default Focused Shadow Color",
		"Default Focused Text Color",
		"Default Focused Text Outline Color",
		"Default Light Text Color",
		"Default Light Selected Text Color",
		"Default Caret Color",
		"Default Divider Color",
		"Default Pane Color",
        "Default Scroll Bar Thumb Color",
		"Default Selection Background Color",
		"Default Dialog Title Text Color",
		"Default Dialog Title Frame Color",
		"Default Dialog Title Outline Color",
		"Default Dialog Frame Color",
		"Default App Dialog Title Frame Color",
		"Default System Dialog Title Text Color",
		"Default System Dialog Title Frame Color",
        "Default System Dialog Title Outline Color",        
		"Default System Dialog Frame Color",
		"Default System Error Title Text Color",
		"Default System Error Title Frame Color",
		"Default System Error Title Outline Color",
		"Default System Error Frame Color",
		"Default Window Shadow Color",
		"Default Window Shadow Frame Color",
		"Default Splash Screen Text Color",
		"Default Splash Screen Text Outline Color",
        "Default Foreground 25 Color",
        "Default Foreground 50 Color",
        "Default Foreground 75 Color",
    	"Default Chooser Ring Color",
		"Default Chooser Selected Ring Color",
		"Default Title Bar Background Color",
		"Default Title Bar Over Chooser Background Color",
		"Default Title BarPill Color",
		"Default Title Bar Over Chooser Pill Color",
		"Default Title Bar Text Color",
		"Default Title BarOver Chooser Text Color",
        "Default Title Bar Text Outline Color",
        "Default Title Bar Over Chooser Text Outline Color",
		"Default Title Bar Clock Color",
		"Default Title Bar Over Chooser Clock Color",
        "Default Title Bar Clock Outline Color",
        "Default Title Bar Over Chooser Clock Outline Color",
        "Default Menu Frame Color",
        "Default Menu Shadow Color",
        "Default Menu Shortcut Color",
		"Default App Alert Title Text Color",
		"Default App Alert Title Frame Color",
		"Default App Alert Title Outline Color",
		"Default App Alert Frame Color",
        "Default Chooser Ring Dark Color",
        "Default Chooser Ring Medium Color",
        "Default Chooser Ring Light Color",
        "Default Chooser Ring Default App Dark Color",
        "Default Chooser Ring Default App Medium Color",
        "Default Chooser Ring Default App Light Color",
		"Default Label Outline Color",
		"Default Disabled Label Outline Color",
		"Default Focused Label Outline Color",
		"Default Menu Text Color",
		"Default Menu Text Outline Color",
		"Default Menu Text Outline Fill Color",
		"Default Disabled Menu Text Color",
		"Default Disabled Menu Text Outline Color",
		"Default Disabled Menu Text Outline Fill Color",
		"Default Focused Menu Text Color",
		"Default Focused Menu Text Outline Color",
		"Default Focused Menu Text Outline Fill Color"};
        
    /**
     * Slot 0 belongs to the menu prompt and is never used, because index 0 is skipped.
     */
    private static String s_defaultColorKey[] = {
	    "",
        "defaultFrameColor",
        "defaultBackgroundColor",
        "defaultForegroundColor",
        "defaultFrameColor",
        "defaultLabelColor",
        "defaultSecondaryFrameColor",
        "defaultShadowColor",
        "defaultTextColor",
        "defaultTextOutlineColor",
        "defaultDisabledBackgroundColor",
        "defaultDisabledForegroundColor",
        "defaultDisabledFrameColor",
        "defaultDisabledLabelColor",
        "defaultDisabledSecondaryFrameColor",
        "defaultDisabledLabelColor",
        "defaultDisabledShadowColor",
        "defaultDisabledTextColor",
        "defaultDisabledTextOutlineColor",
        "defaultFocusedBackgroundColor",
        "defaultFocusedForegroundColor",
        "defaultFocusedFrameColor",
        "defaultFocusedLabelColor",
        "defaultFocusedSecondaryFrameColor",
        "defaultFocusedShadowColor",
        "defaultFocusedTextColor",
        "defaultFocusedTextOutlineColor",
        "defaultLightTextColor",
        "defaultLightSelectedTextColor",
        "defaultCaretColor",
        "defaultDividerColor",
        "defaultPaneColor",
        "defaultScrollBarThumbColor",
        "defaultSelectionBackgroundColor",
        "defaultDialogTitleTextColor",
        "defaultDialogTitleFrameColor",
        "defaultDialogTitleOutlineColor",
        "defaultDialogFrameColor",
        "defaultAppDialogTitleFrameColor",
        "defaultSystemDialogTitleTextColor",
        "defaultSystemDialogTitleFrameColor",
        "defaultSystemDialogTitleOutlineColor",
        "defaultSystemDialogFrameColor",
        "defaultSystemErrorTitleTextColor",
        "defaultSystemErrorTitleFrameColor",
        "defaultSystemErrorTitleOutlineColor",
        "defaultSystemErrorFrameColor",
        "defaultWindowShadowColor",
        "defaultWindowShadowFrameColor",
        "defaultSplashScreenTextColor",
        "defaultSplashScreenTextOutlineColor",
        "defaultForeground25Color",
        "defaultForeground50Color",
        "defaultForeground75Color",
        "defaultChooserRingColor",
        "defaultChooserSelectedRingColor",
        "defaultTitleBarBackgroundColor",
        "defaultTitleBarOverChooserBackgroundColor",
        "defaultTitleBarPillColor",
        "defaultTitleBarOverChooserPillColor",
        "defaultTitleBarTextColor",
        "defaultTitleBarOverChooserTextColor",
        "defaultTitleBarTextOutlineColor",
        "defaultTitleBarOverChooserTextOutlineColor",
        "defaultTitleBarClockColor",
        "defaultTitleBarOverChooserClockColor",
        "defaultTitleBarClockOutlineColor",
        "defaultTitleBarOverChooserClockOutlineColor",
        "defaultMenuFrameColor",
        "defaultMenuShadowColor",
        "defaultMenuShortcutColor",
        "defaultAppAlertTitleTextColor",
        "defaultAppAlertTitleFrameColor",
        "defaultAppAlertTitleOutlineColor",
        "defaultAppAlertFrameColor",
        "defaultChooserRingDarkColor",
        "defaultChooserRingMediumColor",
        "defaultChooserRingLightColor",
        "defaultChooserRingDefaultAppDarkColor",
        "defaultChooserRingDefaultAppMediumColor",
        "defaultChooserRingDefaultAppLightColor",
        "defaultLabelOutlineColor",
        "defaultDisabledLabelOutlineColor",
        "defaultFocusedLabelOutlineColor",
        "defaultMenuTextColor",
        "defaultMenuTextOutlineColor",
        "defaultMenuTextOutlineFillColor",
        "defaultDisabledMenuTextColor",
        "defaultDisabledMenuTextOutlineColor",
        "defaultDisabledMenuTextOutlineFillColor",
        "defaultFocusedMenuTextColor",
        "defaultFocusedMenuTextOutlineColor",
        "defaultFocusedMenuTextOutlineFillColor"};
}
