/*
 * Builds a storable log entry that holds a category, a message and a creation time, and passes it
 * to danger.io.Service.send. On the wire the entry is an int time followed by two strings, written
 * and read in the same order. Only class version 1 can be read back.
 */
package danger.internal;

import java.util.Date;

/**
  * Storable log entry that is sent to the service.
  */
public class ServiceEventLogger
	implements danger.io.Storable
{
	public static void log(String category, String log)
	{
		final ServiceEventLogger se = new ServiceEventLogger(category, log);
		danger.io.Service.send(se);

		Date feedbackTime = new Date(se.mDate);
		danger.util.LocaleUtils.getDateTimePattern();

		String dateTimeStr = danger.util.format.DateFormat.withFormat(danger.util.LocaleUtils.getShortTimeFormat(), feedbackTime);
                dateTimeStr = danger.util.format.DateFormat.withFormat( danger.util.LocaleUtils.getLongDateFormat(), feedbackTime);
	}

	/**
	 * Seconds since the epoch, cast to int, set when the entry is constructed.
	 */
	private int mDate = (int)(System.currentTimeMillis() / 1000);
	private String mCategory;
    private String mMessage;

	public void writeToStream(danger.io.ObjectOutputStream os) throws java.io.IOException
	{
		os.writeInt( mDate );
		os.writeString( mCategory );
		os.writeString( mMessage);
	}

	/**
	 * Fields must be read in the order writeToStream writes them; any version other than 1 throws
	 * ObjectFormatException.
	 */
	public void readFromStream(danger.io.ObjectInputStream is, int version) throws java.io.IOException, danger.io.ObjectFormatException
	{
		if (version == 1) {
			mDate      = is.readInt();
			mCategory  = is.readString();
			mMessage   = is.readString();
		}
		else {
			throw new danger.io.ObjectFormatException("unsupported version");
		}
	}

	public int getClassID() { return 57; }
	public int getClassVersion() { return 1; }


	public ServiceEventLogger(java.lang.String category, java.lang.String log)
	{
		// Null arguments become empty strings, so the constructor never stores null.
		mCategory = category == null ? "" : category;
		mMessage  = log      == null ? "" : log;
	}

}
