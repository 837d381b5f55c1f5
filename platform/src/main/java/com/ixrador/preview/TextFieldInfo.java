/*
 * Stores a text field's title, maximum length and password choice; AddToAlert adds a matching
 * field with zero flags to a TextInputAlertWindow and returns it.
 */
package com.ixrador.preview;

import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;

class TextFieldInfo {
	String		m_title;
	int			m_maxLength;
	boolean		m_passwordField;

	TextFieldInfo(String title, int maxLength, boolean passwordField) {
		m_title = title;
		m_maxLength = maxLength;
		m_passwordField = passwordField;
	}

	public TextField AddToAlert(TextInputAlertWindow alert) {
		int fieldFlags = 0;

		return alert.addTextField(m_title, m_maxLength, m_passwordField,
				fieldFlags);
	}
}
