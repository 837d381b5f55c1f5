/*
 * Holds one frame button's settings and applies them to a DialogWindow: AddToAlert adds the button
 * at the stored position with title, flags and shortcut, then sets the icon and default status
 * only when given.
 */
package com.ixrador.preview;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;

class FrameButtonInfo {
	int		m_position;
	String	m_title;
	char	m_shortcut;
	int		m_buttonFlags;
	Bitmap	m_icon;
	boolean	m_defaultButton;

	FrameButtonInfo(int position, String title, char shortcut,
			int buttonFlags, Bitmap icon, boolean defaultButton) {
		m_position = position;
		m_title = title;
		m_shortcut = shortcut;
		m_buttonFlags = buttonFlags;
		m_icon = icon;
		m_defaultButton = defaultButton;
	}

	public void AddToAlert(DialogWindow alert) {
	    Button button = alert.addFrameButton(m_position,
				m_title, m_buttonFlags,
				0, 0, null, m_shortcut);

		if (m_icon != null)
			button.setBitmap(m_icon);

		if (m_defaultButton)
			alert.setDefaultFrameButton(button);
	}
}
