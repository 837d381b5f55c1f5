/*
 * Adds a date format menu to the control editor for date editor controls. The menu exists only
 * outside localizer mode, so both methods that use it check for null first. setControlInternal
 * maps the control's four format flags to a menu index. saveToResourceInternal maps the chosen
 * index back so that exactly one of the four flags ends up set. The menu's item order must match
 * the index constants.
 */
package tools.dre;

import javax.swing.JComboBox;

/**
 * This editor allows modification of date editor controls.
 */
public class DateEditorEditor extends ControlEditor {
    /**
     * The date format menu.
     */
    protected JComboBox m_formatMenu;
    /**
     * These values are the positions of the items added in the constructor; reordering either side
     * breaks the mapping.
     */
    private static final int kFormatMenuIndex_Short = 0;
    private static final int kFormatMenuIndex_Medium = 1;
    private static final int kFormatMenuIndex_LongDate = 2;
    private static final int kFormatMenuIndex_LongTime = 3;

    public DateEditorEditor(EditorWindow host, WindowResource local_wres) {
        super(host, local_wres);

        // In localizer mode m_formatMenu stays null.
        if (!ResourceEditor.getIsLocalizerMode()) {
            m_formatMenu = new JComboBox();
            m_formatMenu.addItem("Short Date");
			m_formatMenu.addItem("Medium Date");
			m_formatMenu.addItem("Long Date");
			m_formatMenu.addItem("Long Time");
            m_formatMenu.setActionCommand("m_formatMenu changed");
            m_formatMenu.addActionListener(this);
            // Placed one row below the last row used by the superclass layout, spanning 2 columns.
            m_miscPanel.addLabeledComponent("Date Format:", m_formatMenu, 0,
                    m_lastGridY + 1, 2, 1);
        }
    }

    /**
     * Sets the format menu from the given control's flags.
     */
    protected void setControlInternal(ControlResource ctrl) {
        DateEditorResource date = (DateEditorResource) ctrl;

        // set format menu
        if (m_formatMenu != null) {
			// Flags are tested from Long Time down to Medium, so if several are set the first
			// match wins; for example, Medium and Long Date both set selects index 2. With none
			// set, Short is selected.
			int mval = kFormatMenuIndex_Short;
			if (date.getFlagIsSet(DateEditorResource.kFlag_LongTimeFormat))
				mval = kFormatMenuIndex_LongTime;
			else if (date.getFlagIsSet(DateEditorResource.kFlag_LongDateFormat))
				mval = kFormatMenuIndex_LongDate;
			else if (date.getFlagIsSet(DateEditorResource.kFlag_MediumDateFormat))
				mval = kFormatMenuIndex_Medium;
            m_formatMenu.setSelectedIndex(mval);
        }
    }

    /**
     * Saves the selected format to the control's flags.
     */
    protected boolean saveToResourceInternal() {
        boolean changed = super.saveToResourceInternal();
        // In localizer mode there is no format menu, so the format flags stay as they are.
        if (m_formatMenu == null)
            return changed;

        DateEditorResource date = (DateEditorResource) m_control;
        // Every case writes all four flags, so stale flags from an earlier format are cleared.
        // Each setFlag call comes before "|| changed", so it always runs. Any index outside the
        // named cases, such as -1 when nothing is selected, falls to the default and saves as
        // Short.
        switch (m_formatMenu.getSelectedIndex()) {
        case kFormatMenuIndex_Medium:
            changed = date.setFlag(DateEditorResource.kFlag_ShortDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_MediumDateFormat, true) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongTimeFormat, false) || changed;

            break;

		case kFormatMenuIndex_LongDate:
			changed = date.setFlag(DateEditorResource.kFlag_ShortDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_MediumDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongDateFormat, true) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongTimeFormat, false) || changed;

		    break;

		case kFormatMenuIndex_LongTime:
			changed = date.setFlag(DateEditorResource.kFlag_ShortDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_MediumDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongTimeFormat, true) || changed;

			break;

		case kFormatMenuIndex_Short:
		default:
			changed = date.setFlag(DateEditorResource.kFlag_ShortDateFormat, true) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_MediumDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongDateFormat, false) || changed;
			changed = date.setFlag(DateEditorResource.kFlag_LongTimeFormat, false) || changed;
        	break;
        }

        return changed;
    }

}
