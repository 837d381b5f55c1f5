/*
 * Holds the title, text, optional details and expiration time of a dialog. It is filled either
 * from a stored object stream or by setData(), and the getters expose it. Stream class ID 74,
 * version 1.
 */
package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class SystemDialogFromNetwork implements Storable
{
    int m_expirationTime;
    String m_title;
    String m_text;
    String m_detailsTitle;
    String m_detailsText;

    public void writeToStream(ObjectOutputStream s) throws IOException
    {
    }

    /**
     * Fields are read in a fixed order, one int followed by four strings, which must match the
     * layout of the stored data.
     */
    public void readFromStream(ObjectInputStream s, int version) throws IOException
    {
	m_expirationTime = s.readInt();
	m_title = s.readString();
	m_text = s.readString();
	m_detailsTitle = s.readString();
	m_detailsText = s.readString();
    }

    public void setData(int time, String title, String text, String detailsTitle, String detailsText)
    {
	m_expirationTime = time;
	m_title = title;
	m_text = text;
	m_detailsTitle = detailsTitle;
	m_detailsText = detailsText;
    }

    public int getClassID()
    {
	return 74;
    }

    public int getClassVersion()
    {
	return 1;
    }

    public int getExpirationTime()
    {
	return m_expirationTime;
    }

    public String getTitle()
    {
	return m_title;
    }

    public String getText()
    {
	return m_text;
    }

    public String getDetailsTitle()
    {
	return m_detailsTitle;
    }

    public String getDetailsText()
    {
	return m_detailsText;
    }

    public boolean hasMoreDetails()
    {
	// True only when details text exists and is non-empty; the details title is not checked.
	boolean result = false;
	if (m_detailsText != null && m_detailsText.length() != 0)
	    result = true;
	return result;
    }
}
