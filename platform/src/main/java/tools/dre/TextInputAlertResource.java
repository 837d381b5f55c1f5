/*
 * Models a text input alert: the base alert data plus an ordered Vector of AlertTextFieldResource
 * children, each given a reference back to its alert when added. Cloning, string-source
 * registration, embedded-string collection, size summing and XML output all run the base behaviour
 * first and then walk the fields in list order. newTextInputAlertTemplate builds a starter alert
 * with a title, a message and one field at the top position. The editor reads fields by list index
 * or by position, and removes them by index.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/*============================================================================*/
/**
 * Text Input Alert resource. In actuality, it's very similar to the base
 * AlertResource. So we'll just derive.
 */
/*----------------------------------------------------------------------------*/
public class TextInputAlertResource extends AlertResource implements Cloneable
{
	/*----------------------------------------------------------------------------*/
	static public TextInputAlertResource newTextInputAlertTemplate()
	{
		TextInputAlertResource ta = new TextInputAlertResource();
		AlertTextFieldResource atf = new AlertTextFieldResource();
		

		ta.setTitle(new SymbolString("<Alert Title>"),null);
        ta.setText(new SymbolString("<Your message here.>"),null);
		atf.setAlertResource(ta);
		atf.setPosition(AlertTextFieldResource.kTopPosition);
		atf.setTitle("<Text Field:>", null);
		// addAlertTextField also sets the field's alert reference, leaving the template with
		// exactly one field.
		ta.addAlertTextField(atf);

		return ta;
	}

	/*----------------------------------------------------------------------------*/
	Vector      m_fields;
	/*----------------------------------------------------------------------------*/
	public TextInputAlertResource ()
	{
		super();
		setType (kResType_TextInputAlert);
		m_fields = new Vector ();
	}
	/*----------------------------------------------------------------------------*/
	@Override
	public Object cloneHelper (boolean cloneConditionals)
	{
		TextInputAlertResource   aCopy = (TextInputAlertResource) super.cloneHelper (cloneConditionals);     
		// The copy gets its own empty list, so fields added to it never enter this resource's
		// list.
		aCopy.setTextFields(new Vector());

		int count = m_fields.size(); 
		for (int i = 0; i < count; i++)
		{
		   AlertTextFieldResource b = (AlertTextFieldResource) m_fields.elementAt (i);
		 
		   // When cloneConditionals is true, the same field objects are reused, and
		   // addAlertTextField then points their alert reference at the copy. Otherwise each field
		   // is cloned first.
		   aCopy.addAlertTextField (cloneConditionals ? b : (AlertTextFieldResource)b.clone ()); 
		}
		return aCopy;
	}
	/*----------------------------------------------------------------------------*/
	@Override
	public boolean editIcon (String nameOfNewIcon)
	{
		  return setIcon (nameOfNewIcon,null);        // Allow res file reference
	}
	/*----------------------------------------------------------------------------*/
	public void setTextFields(Vector vec)
	{
		m_fields = vec;
	}
	/*----------------------------------------------------------------------------*/
	public void addAlertTextField(AlertTextFieldResource atf)
	{
		m_fields.add(atf);
		atf.setAlertResource(this);
	}
	/*----------------------------------------------------------------------------*/
	public void removeTextField(int i)
	{
		// Removes by list index; Vector throws ArrayIndexOutOfBoundsException for an index outside
		// the list.
		m_fields.removeElementAt(i);
	}
	/*----------------------------------------------------------------------------*/
	/*
	 * Outputs sample code that gets and shows this alert via
	 * <app>.getTextInputAlert().
	 */
	/*----------------------------------------------------------------------------*/
	@Override
	public void exportGetLine (PrintStream ps, String rsrcName)
	{
		String text = getText ();
		// A ^0 placeholder in the message selects the two-step form. For text "Hi ^0 and ^2", the
		// format line is setMessageFormatText(<arg0>, <arg2>). Text with ^1 but no ^0 takes the
		// one-line form.
		if (text != null && text.indexOf ("^0") != -1) {
		   ps.println ("\tTextInputAlertWindow alert = <app>.getTextInputAlert("+rsrcName+", null /* listener */);");
		   ps.print   ("\talert.setMessageFormatText(<arg0>"
		           +   ((text.indexOf ("^1") == -1) ? "" : ", <arg1>")
		           +   ((text.indexOf ("^2") == -1) ? "" : ", <arg2>")
		           +   ((text.indexOf ("^3") == -1) ? "" : ", <arg3>"));
		   ps.println (");");
		   ps.println ("\talert.show();");
		}
		else 
		   ps.println ("\tTextInputAlertWindow alert = <app>.showTextInputAlert("+rsrcName+", null /* listener */);");

		// The title format line is written after either branch, against the variable named alert.
		WindowResource.exportTitleFormatLine (ps, getTitle(), "alert");
		ps.println ("");
	}
	/*----------------------------------------------------------------------------*/
	/**
	 * Adds the text fields to the list of string sources
	 */     
	/*----------------------------------------------------------------------------*/
	@Override
	public void addStringsSource (ResourceFile rfl)
	{
		super.addStringsSource (rfl);
                    
		for (int i = 0, count = m_fields.size(); i < count; i++)
		   ((AlertTextFieldResource)m_fields.elementAt (i)).addStringsSource (rfl);
	}
	/*----------------------------------------------------------------------------*/
	/**
	 * Get embedded strings, including those of the text fields
	 */     
	/*----------------------------------------------------------------------------*/
	@Override
	public Vector getEmbeddedStrings ()
	{
		Vector v = super.getEmbeddedStrings ();
		boolean hasFields = false;
                  
		// A non-null base result counts as having strings even when it is empty. Null is returned
		// only when the base and every field return null.
		if (v == null)
		   v = new Vector ();
		else hasFields = true;
                  
		for (int i = 0, count = m_fields.size(); i < count; i++)
		{
		   Vector atfStr = ((AlertTextFieldResource)m_fields.elementAt (i)).getEmbeddedStrings ();
		                
		   if (atfStr != null)
		   {
		      v.addAll (atfStr);
		      hasFields = true;
		   }
		}
		return hasFields ? v : null;
	}
	/*----------------------------------------------------------------------------*/
	public int getNumFields()
	{
		return m_fields.size();
	}
	/*----------------------------------------------------------------------------*/
	public AlertTextFieldResource getTextField(int whichItem)
	{
		try {
			// An index outside the list returns null instead of throwing.
			return (AlertTextFieldResource)m_fields.elementAt(whichItem);
		} catch (Exception e) {
			return null;
		}
	}
	/*----------------------------------------------------------------------------*/
	//called by non-engineer mode
	public AlertTextFieldResource getTextFieldAtPosition(int whichpos)
	{
		AlertTextFieldResource rtn = null;
		AlertTextFieldResource atr = null;
		// Returns the first field in list order at that position, or null when none matches.
		for(int i=0,c=m_fields.size();i<c;i++)
		{
			atr = (AlertTextFieldResource)m_fields.elementAt(i);
			if(atr.getPositionIndex() == whichpos)
			{
				return atr;			
			}
		}
		return rtn;
	}
	/*----------------------------------------------------------------------------*/
	@Override
	public int getRDBSize()
        {
            int total = super.getRDBSize();
            // Every field is counted, conditional or not, while outputToStream skips conditional
            // fields.
            for (int i = 0, count = m_fields.size(); i < count; i++)
                total += ((AlertTextFieldResource)m_fields.elementAt (i)).getRDBSize();
            return total;
        }
	/*----------------------------------------------------------------------------*/
	/* outputs an xml data stream to the given stream */
	/*----------------------------------------------------------------------------*/
	@Override
	public void outputToStream (PrintStream ps) 
	{
		outputAlertResource (ps, "textInputAlert");

		for (int i = 0, count = m_fields.size(); i < count; i++) {
			AlertTextFieldResource f = (AlertTextFieldResource) m_fields.elementAt (i);
			// Conditional fields are not written here. A newline goes before a field only when
			// that field has no lead-in text.
			if (!f.isConditionalResource ()) {
                if (!f.hasLeadInText ())
                	outputNewline (ps);
                f.outputToStream (ps);
            }
        }
		outputEndTag (ps, 0, "endTextInputAlert");
	}    
}
