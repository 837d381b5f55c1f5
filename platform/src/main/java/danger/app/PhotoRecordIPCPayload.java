package danger.app;

import java.util.Vector;

/**
 * Class for sending multiple PhotoRecords in one transaction via IPCMessagePort
 * 
 */

public final class PhotoRecordIPCPayload
{   
    /**
     * Add a single PhotoRecord to this payload
     */
    public final void addRecord(PhotoRecord pr)
    {
        // Records are kept in add order, duplicates included.
        mRecords.addElement(pr);
    }
    
    /**
     * Add all the PhotoRecord's in the given Vector
     */
    public final void addRecords(Vector records)
    {
        // Elements of other types are skipped. Any exception, such as one from a null Vector, is
        // swallowed, and records added before it stay.
        try
        {
            int s = records.size();
            for (int i = 0; i < s; ++i)
            {
                Object o = records.elementAt(i);
                if (o instanceof PhotoRecord)
                {
                    addRecord((PhotoRecord)o);
                }
            }
        }
        catch (Exception e)
        {
            // Do Nothing;
        }
    }

    /*=================================
        Public Method: getRecordAt

        Return the PhotoRecord at the given index
     =================================*/
    public final PhotoRecord getRecordAt(int index)
    {
        try
        {
            // An out-of-range index gives null instead of an exception.
            return (PhotoRecord)mRecords.elementAt(index);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /*=================================
        Public Method: getPayloadByteCount

        Return the total number of bytes this message will need
        =================================*/
    public final long getPayloadByteCount()
    {
        // Summed as a long so many int sizes cannot overflow. Three records of 1,000,000 bytes
        // give 3,000,000. Only bitmap data is counted, not other record fields.
        long byteCount = 0;
        PhotoRecord pr;

        int s = mRecords.size();
        for (int i = 0; i < s; ++i)
        {
            pr = (PhotoRecord)mRecords.elementAt(i);
            // Add in photo data size
            byteCount += (long)pr.getRawBitmapDataSize();
        }
        return byteCount;
    }

    
    /*=================================
        Public Method: getRecordCount

        Return the total number of PhotoRecords in this payload
    =================================*/
    public final int getRecordCount()
    {
        // Counts every record added, including duplicates.
        return mRecords.size();
    }

    /*=================================
        Public Method: getTargetProvider

        Return the target service to pass this information to
    =================================*/
    public final String getTargetProvider()
    {
        return mTargetProvider;
    }

    /*=================================
        Public Method: setTargetProvider

        Sets the IPCPort Identifier for the target of this Payload
    =================================*/
    public final void setTargetProvider(String targetIdent)
    {
        mTargetProvider = targetIdent;
    }
    
    /*=================================
        Public Method: getRegistryRecord

        Returns the IPCRegistryRecord for the target of this Payload
    =================================*/
    public final IPCRegistryRecord getRegistryRecord()
    {
        return mIPCRegistryRecord;
    }

    /*=================================
        Public Method: setRegistryRecord

        Sets the IPCRegistryRecord for the target of this Payload
    =================================*/
    public final void setRegistryRecord(IPCRegistryRecord ipcRegistryRecord)
    {
        mIPCRegistryRecord = ipcRegistryRecord;
    }

    /*=================================
        Private Member Variables
    =================================*/
    private Vector mRecords = new Vector();
    private String mTargetProvider;
    private IPCRegistryRecord mIPCRegistryRecord;

}
