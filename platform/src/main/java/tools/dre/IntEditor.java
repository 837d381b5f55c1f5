/*
 * A Swing editor for a single int resource, whose value is held as text. The constructor stores
 * the resource it is given, or a fresh one if none is given, plus an optional US English
 * reference. It then relabels and empties the menu, builds a panel with an editable value field
 * and, if a reference exists, a read-only one, and loads the current value. After that first load,
 * every insert or removal in the value field saves straight back to the resource and reports
 * whether anything changed.
 */
package tools.dre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//------------------------------------------------------------------------------
public class IntEditor extends EditorWindow
	implements ActionListener, DocumentListener
{
	/**
	 * Builds an editor for a new, empty int resource with no US English reference and no master
	 * frame.
	 */
	public IntEditor(ResourceFile file, JMenu menu)
		{ this(file, new IntResource(), null, null, menu); }

	public IntEditor(ResourceFile rsrcFile, IntResource resource,
				IntResource usResource, RsrcFrame masterFrame, JMenu menu)
	{
		super(rsrcFile);

		m_editor = masterFrame;
		// A null resource is swapped for a fresh one, so the later getValue and setValue calls
		// always have an object to use.
		if (resource != null) m_resource = resource;
		else m_resource = new IntResource();

		m_usResource = usResource;
		// The menu must not be null, since setupMenu calls methods on it.
		setupMenu(menu);

		// int value
		m_panelValueField = new JTextField(10);
		// Must follow the assignment of m_usResource, because createEditPanel adds the US English
		// field only when that reference is set.
		m_panel = createEditPanel(m_panelValueField);
		// Runs after the document listener is attached, while m_loaded is still false, so the
		// events fired by the initial setText do not trigger a save.
		loadFromResource();
	}

	// ==============
	// == ACCESSOR ==
	// ==============

	public DangerResource getResource()
		{ return m_resource; }

	// ===================
	// == ACTION LISTENER =
	// ===================

	public void actionPerformed(ActionEvent event) {
	}

	// ================
	// == HELPERS =====
	// ================

	private void setupMenu(JMenu menu) {
		menu.setText("Int");
		// Existing items are removed and none are added, so the menu is left with only its "Int"
		// label.
		menu.removeAll();
	}

	private JPanel createEditPanel(JTextField tf) {
		GridBagPanel panel = new GridBagPanel();

		// editable value field
		tf.getDocument().addDocumentListener(this);
		panel.addLabeledComponent("Value:", tf, 0, 4, 2, 1);

		if (m_usResource != null) {
			m_usValueField = new JTextField(10);
			// This field is read-only and has no listener, so the reference value is shown but
			// never saved.
			m_usValueField.setEditable(false);

			m_usValueField.setText(m_usResource.getValue());
			panel.addLabeledComponent("US English:", m_usValueField, 0, 5, 2, 1);
		}

		return panel;
	}

	// ================
	// == VARIABLES ===
	// ================

	private IntResource m_resource;
	private IntResource m_usResource;

	// GUI
	private RsrcFrame	m_editor;

	// value
	private JTextField m_panelValueField;
	private JTextField m_usValueField;

	// ignore document events until the panel has been loaded
	private boolean m_loaded = false;

	// =====================
	// == INTERFACE ========
	// =====================
	public void loadFromResource() {
		m_panelValueField.setText(m_resource.getValue());
		// Set only after setText, so the document events fired by filling the field are ignored on
		// the first load.
		m_loaded = true;
	}

	public void saveToResource() {
		saveToResource(null, null);
	}

	public void saveToResourceFromPanel(String rsrcName, String rsrcID) {
		saveToResource(rsrcName, rsrcID);
	}

	private void saveToResource(String rsrcName, String rsrcID) {
		// The value is compared after the base save, and setValue sits on the left of the ||. That
		// way it always runs, and modified is true if either step changed something.
		boolean modified = super.saveToResource(rsrcName, rsrcID, m_resource);
		modified = m_resource.setValue(m_panelValueField.getText()) || modified;
		modifiedResource(m_resource, modified);
	}

	// ======================
	// == DOCUMENT LISTENER =
	// ======================

	public void changedUpdate(DocumentEvent e) {}
	public void insertUpdate(DocumentEvent e) {
		// Each keystroke or deletion saves at once with a null name and ID. A paste fires a single
		// event, but a replacement fires a removal and then an insertion, so it saves twice.
		if (m_loaded) saveToResource();
	}
	public void removeUpdate(DocumentEvent e) {
		if (m_loaded) saveToResource();
	}
}
