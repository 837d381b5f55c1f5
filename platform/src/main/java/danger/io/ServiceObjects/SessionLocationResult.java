/*
 * Reads a list of server location records from the service. The list is a short count followed by,
 * for each record, an address string, a port short, a retry count short and an encryption flag
 * short. Writing emits nothing. GetPrimaryLocationRecord returns the first record, or null when
 * none was ever read.
 */
package danger.io.ServiceObjects;

import danger.io.LocationRecord;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class SessionLocationResult implements Storable {
	private short	mIPAddrCount;
	private  LocationRecord mLocationRecords[];
	
	@Override
	public int getClassID() {

		return NetworkObject.TYPE_SESSION_LOCATION_RESULT;
	}

	@Override
	public int getClassVersion() 
	{
		return 1;
	}

	@Override
	public void readFromStream(ObjectInputStream s, int ver) throws IOException 
	{
		mIPAddrCount = s.readShort();
		
		// A count of zero or below leaves mLocationRecords as it was, which is null on a new
		// object.
		if (mIPAddrCount > 0)
		{
			mLocationRecords = new LocationRecord[mIPAddrCount];

			for (int loop_num = 0; loop_num < mIPAddrCount; loop_num++)
			{
				mLocationRecords[loop_num] = new LocationRecord();
				mLocationRecords[loop_num].mIPAddr = s.readString();
				// Masking keeps the port unsigned; a stored short of -1 becomes port 65535.
				mLocationRecords[loop_num].mPort = 
					(char)(s.readShort() & 0xFFFF);
				
				mLocationRecords[loop_num].mRetryCount = s.readShort(); 
				// Any non-zero value turns encryption on.
				mLocationRecords[loop_num].mUseEncryption =
					(0 != (s.readShort())) ? true : false;
				
			}
			
		}
		
		
	}

	@Override
	public void writeToStream(ObjectOutputStream stream) throws IOException {

	}
	
	public LocationRecord	GetPrimaryLocationRecord()
	{
		LocationRecord result =	null;
		
		
		if (mLocationRecords != null)
		{
			// Reached only when a positive count has filled the array, so index 0 exists.
			result = mLocationRecords[0]; // default to first entry;
			
		}
		
		return result;
	}

}
