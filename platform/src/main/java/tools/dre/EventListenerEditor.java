/*
 * Combo box that maps a listener setting to one of four fixed choices and back. Null or any
 * unknown string selects <Default>, and <Default> reads back as null.
 */
package tools.dre;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A class to choose the widget to listen or target for a given event.
 **/
public class EventListenerEditor extends JComboBox
{
	public EventListenerEditor(ActionListener listener)
	{
		addItem("<Default>");
		addItem("Application");
		addItem("Parent Window");
		addItem("Parent Container");
		addActionListener(listener);
	}

	public void setListener(String listener)
	{
		if (listener == null)
		{
			setSelectedIndex(kIndex_Default);
		}
		else
		if (listener.equals("application"))
		{
			setSelectedIndex(kIndex_App);
		}
		else
		if (listener.equals("parentWindow"))
		{
			setSelectedIndex(kIndex_Window);
		}
		else
		if (listener.equals("parentContainer"))
		{
			setSelectedIndex(kIndex_Container);
		}
		else
		{
			setSelectedIndex(kIndex_Default);
		}
	}
	
	public String getListener()
	{
		String listenerValue = null;
		
		// <Default> has no case, so it returns null.
		switch (getSelectedIndex())
		{
		case kIndex_App:
			listenerValue = "application";
			break;

		case kIndex_Window:
			listenerValue = "parentWindow";
			break;
			
		case kIndex_Container:
			listenerValue = "parentContainer";
			break;
		}
		
		return listenerValue;
	}
	
	/**
	 * These indexes follow the order in which the constructor adds items, so the two must change
	 * together.
	 */
	private static final int kIndex_Default = 0;
	private static final int kIndex_App = 1;
	private static final int kIndex_Window = 2;
	private static final int kIndex_Container = 3;
}
