/*
 * Holds one call record (caller name, number, incoming, outgoing or missed type, timestamp and
 * duration), fixed at construction, and defines how records order and compare. The constructor
 * wraps the raw number string in a PhoneNumber. compareTo reads that number in canonical form so
 * that records for the same number sort together, newest first. equals and hashCode instead look
 * at type, number and timestamp.
 */
package danger.telephony;

import danger.internal.Date;

public class CallLogEntry
    implements Comparable
{
    public final static int TYPE_INCOMING       = 0; // Call was incoming
    public final static int TYPE_OUTGOING       = 1; // Call was outgoing
    public final static int TYPE_MISSED        = 2; // Call was missed

    private String mName;
    private PhoneNumber mNumber;
    private int mType;
    private Date mTimestamp;
    private int mDuration;

    public String getName() { return mName; }
    public String getFormattedNumber() { return mNumber.getFormattedNumber(); }
    public PhoneNumber getNumber() { return mNumber; }
    public int getType() { return mType; }
    public Date getTimestamp() { return mTimestamp; }
    public int getDuration() { return mDuration; }

    public int compareTo(Object obj)
    {
        // First compare by number.
        if( !( obj instanceof CallLogEntry ) )
        {
            // Any object that is not a CallLogEntry makes this entry compare as the smaller one.
            return -1;
        }
        CallLogEntry that = (CallLogEntry) obj;
        String thisNumber = getNumber().getCanonicalNumber();
        String thatNumber = that.getNumber().getCanonicalNumber();
        int result = thisNumber.compareTo( thatNumber );
        // Then compare by date and time, with *most recent first*.
        if ( result == 0 )
        {
            // Equal canonical numbers fall through to time ordering, which is inverted: an entry
            // at time 200 compared with one at 100 yields -1, so it sorts ahead of the older one.
            int thisTime = getTimestamp().getDangerTimeGMT();
            int thatTime = that.getTimestamp().getDangerTimeGMT();

            // Backwards; most recent first.
            if ( thisTime < thatTime )
            {
                result = 1;
            }
            else if ( thisTime > thatTime )
            {
                result = -1;
            }
            else
            {
                result = 0;
            }
        }

        return result;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        CallLogEntry that = (CallLogEntry) o;
        // Name and duration are not compared, so two entries that differ only in those count as
        // equal.
        if( mType != that.mType )
        {
            return false;
        }
        if( mNumber != null ? !mNumber.equals( that.mNumber ) : that.mNumber != null )
        {
            return false;
        }
        else if( mTimestamp != null ? !mTimestamp.equals( that.mTimestamp ) : that.mTimestamp != null )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;
        // Mixes the same three fields that equals checks, with a null field contributing 0, so
        // equal entries always hash alike.
        result = ( mNumber != null ? mNumber.hashCode() : 0 );
        result = 31 * result + mType;
        result = 31 * result + ( mTimestamp != null ? mTimestamp.hashCode() : 0 );
        return result;
    }

    public CallLogEntry( String name, String number, int type, Date timestamp, int duration )
    {
        mName = name;
        // mNumber is always assigned here, and getFormattedNumber and compareTo dereference it
        // without a null check.
        mNumber = new PhoneNumber( number );
        mType = type;
        mTimestamp = timestamp;
        mDuration = duration;
    }
}
