package tools.dre;

class StringAttribute extends RsrcAttribute implements Cloneable {
    private String m_value;

    /**
     * The value goes only to the superclass; m_value stays null until setValue is called.
     */
    public StringAttribute(String type, String string) {
	super(type, string);
    }

    // if the value is different, then returns true, and sets the value to the new value
    public boolean setValue(String newValue) {
	if(!DangerResource.stringsAreEquivalent(newValue, m_value)) {
	    m_value = newValue;
	    return true;
	} else {
	    return false;
	}
    }

    public String getValue() {
	return m_value;
    }

    public EditString getEditString() {	
	return new EditString(m_value);
    }
}
