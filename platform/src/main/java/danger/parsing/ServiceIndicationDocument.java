/*
 * Reads the fields of a parsed Service Indication from the WBXML element tree. The constructor
 * searches depth-first from the root for an element with tag token 6. It copies that element's
 * text content and its href, action, si-id, created and si-expires attributes into fields that the
 * getters return. The two date attributes arrive as opaque packed BCD bytes and go through
 * convertOpaqueDataToDate. Any item that is absent leaves its field null.
 */
package danger.parsing;

import danger.internal.Date;
import danger.internal.TimeZone;

import java.util.Vector;

/***********************************************************************
 * Danger IndicationDocument class is a subclass of 
 * WBXMLDocument. It reads the fields of a parsed
 * Service Indication document.
 * 
 */
public final class ServiceIndicationDocument extends WBXMLDocument
{
	private String mIndicationContent;
	private String mHref;
	private String mID;
	private Date mCreationDate;
	private Date mExpirationDate;
	private String mAction;

	public final String getIndicationContent() { return mIndicationContent; }
	public final String getHref() { return mHref; }
	public final String getID() { return mID; }
	public final Date getCreationDate() { return mCreationDate; }
	public final Date getExpirationDate() { return mExpirationDate; }
	public final String getAction() { return mAction; }

	/**
	 * Each byte holds two decimal digits, high nibble first; a byte of 0x47 gives 4 * 10 + 7 = 47.
	 * The first two bytes join into the year, so 0x12 0x34 gives 12 * 100 + 34 = 1234.
	 */
	private final static Date convertOpaqueDataToDate(WBXMLAttribute attribute)
	{
		byte[] data = attribute.getOpaqueValue();
		int year = 0, month = 0, day = 0, hours = 0, minutes = 0, seconds = 0;

		// If the value is null or shorter than seven bytes, the exception is swallowed and every
		// field not yet assigned keeps 0, so a Date is still built.
		try
		{
			/* Parse packed BCD data */
			int temp = ((data[0] & 0xff) / 0x10) * 10 + ((data[0] & 0xff) % 0x10);
			year = temp * 100 + ((data[1] & 0xff) / 0x10) * 10 + ((data[1] & 0xff) % 0x10);
			month = ((data[2] & 0xff) / 0x10) * 10 + ((data[2] & 0xff) % 0x10);
			day = ((data[3] & 0xff) / 0x10) * 10 + ((data[3] & 0xff) % 0x10);
			hours = ((data[4] & 0xff) / 0x10) * 10 + ((data[4] & 0xff) % 0x10);
			minutes = ((data[5] & 0xff) / 0x10) * 10 + ((data[5] & 0xff) % 0x10);
			seconds = ((data[6] & 0xff) / 0x10) * 10 + ((data[6] & 0xff) % 0x10);
		}
		catch (Exception e)
		{
		}

		/*	Create and return a fully formatted Date object. Note that
			the specification does not seem to allow for a time zone,
			so a fixed time zone is assumed.
		*/
		Date date = new Date(year, month, day);
		date.setHours(hours); date.setMinutes(minutes); date.setSeconds(seconds);
		date.setTimeZone(TimeZone.getTimeZone(24));
		
		return date;
	}
	
	/**
	 * ServiceIndicationDocument constructor.
	 */
	public ServiceIndicationDocument(WBXMLParser parser)
	{
		super(parser);
		
		// The search matches tag tokens only and checks the root before its children. The first
		// matching element in a depth-first walk is used, and later matches are ignored.
		WBXMLElement indicationElement = findChildElementWithToken(6);
		
		if (indicationElement != null)
		{
			if (indicationElement.hasContent() == true)
			{
				Vector contentParts = indicationElement.getContentParts();
				// Only the first content part is read. If it is not a string, such as an entity or
				// a nested element, mIndicationContent stays null.
				WBXMLContent content = (WBXMLContent) contentParts.elementAt(0);
				
				if (content.getType() == WBXMLContent.STRING_TYPE)
					mIndicationContent = content.getString();
			}
			
			// getAttribute compares names with equals, so matching is case-sensitive and the first
			// attribute with that name wins.
			WBXMLAttribute attribute = getAttribute("href", indicationElement);
			
			if (attribute != null)
				mHref = attribute.getStringValue();
			
			attribute = getAttribute("action", indicationElement);
			
			if (attribute != null)
				mAction = attribute.getStringValue();

			attribute = getAttribute("si-id", indicationElement);
			
			if (attribute != null)
				mID = attribute.getStringValue();
			
			attribute = getAttribute("created", indicationElement);
			
			if (attribute != null)
				mCreationDate = convertOpaqueDataToDate(attribute);
			
			attribute = getAttribute("si-expires", indicationElement);
			
			if (attribute != null)
				mExpirationDate = convertOpaqueDataToDate(attribute);
		}
	}
}
