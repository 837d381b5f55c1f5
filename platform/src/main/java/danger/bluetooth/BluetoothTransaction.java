/*
 * Carries one Bluetooth request and converts it to and from a six-line text form. toString writes
 * the command, sequence ID, app class name, sender address, recipient address and Base64 data,
 * each ending in a newline, and resolves a recipient name through the DeviceList. fromString reads
 * the same six lines back in that order using getNextToken. The sender and recipient fields
 * therefore hold address text after a round trip, not the names set when sending.
 */
package danger.bluetooth;

import danger.mime.Base64;
import danger.system.Settings;
import danger.util.StringUtils;

public class BluetoothTransaction {
    public int getClassVersion()
    {
        return mVersion;
    }

    public String getAppClassName()
    {
        return mAppClassName;
    }

    public int getCommand()
    {
        return mCommand;
    }

    public int getSequenceID()
    {
        return mSequenceID;
    }

    public String getFromUsername()
    {
        return mFromUsername;
    }

    public String getToUsername()
    {
        return mToUsername;
    }

    public byte[] getBytes()
    {
        return mData;
    }

    public String getString()
    {
        // Decodes the bytes with the platform's default character set.
        return new String(mData);
    }

    public String toString()
    {
    StringBuffer    out         = new StringBuffer();
        String          data        = Base64.encode(mData);
        DeviceList      deviceList  = DeviceList.getInstance();
        String          fromAddress = Settings.getBluetoothAddress();
        String          toAddress   = "00:00:00:00:00:00"; //  An invalid BT device address.
        
        // An unset local address and an unresolvable recipient both fall back to the placeholder
        // address literal, so every line of the output is present.
        if (StringUtils.isEmpty(fromAddress)) {
            fromAddress = "00:00:00:00:00:00";
        }
        
        // Recipient resolution matches Bluetooth.getDestinationAddress: address text is used as
        // is, and otherwise a device name is looked up.
        if (Address.isValid(mToUsername)) {
            toAddress = mToUsername;
        } else {
            Device device = deviceList.findByName(mToUsername);
            
            if (device != null) {
                Address address = device.getAddress();
            
                if (address != null) {
                    toAddress = address.toString();
                }
            }
        }
        

        out.append(mCommand);
        out.append('\n');
        out.append(mSequenceID);
        out.append('\n');
        out.append(mAppClassName);
        out.append('\n');
        out.append(fromAddress);
        out.append('\n');
        out.append(toAddress);
        out.append('\n');
        out.append(data);
        out.append('\n');
        
        return out.toString();
    }

    public static BluetoothTransaction fromString(String transactionString)
    {
        BluetoothTransaction    trans    = new BluetoothTransaction();
        int                     offset   = 0;
        String                  nextItem = null;

                                          nextItem = getNextToken(transactionString, offset);
                                          trans.mCommand = Integer.parseInt(nextItem);
                                          // The +1 skips the newline ending the token. For text
                                          // starting with -804 and a newline, the first token is
                                          // -804 and the next read starts at offset 5.
                                          offset += nextItem.length() + 1;

        nextItem = getNextToken(transactionString, offset);
        trans.mSequenceID = Integer.parseInt(nextItem);
        offset += nextItem.length() + 1;

        nextItem = getNextToken(transactionString, offset);
        trans.mAppClassName = nextItem;
        offset += nextItem.length() + 1;

        nextItem = getNextToken(transactionString, offset);
        trans.mFromUsername = nextItem;
        offset += nextItem.length() + 1;

        nextItem = getNextToken(transactionString, offset);
        trans.mToUsername = nextItem;
        offset += nextItem.length() + 1;

        nextItem = getNextToken(transactionString, offset);
        // The last line is decoded from Base64 back into the raw bytes; mAppID is not carried and
        // stays null.
        trans.mData = Base64.decode(nextItem);

        return trans;
    }

    private final static String getNextToken(String transactionString, int offset)
    {
        // Returns the text from offset up to the next newline, or null when no newline follows, so
        // every field, the last included, must end in one.
        int newOffset = transactionString.indexOf('\n', offset);
        
        if (newOffset == -1) {
            return null;
        }
        
        return transactionString.substring(offset, newOffset);
    }

    private final void initialize()
    {
        // Every new transaction starts at PROTOCOL_VERSION; fromString does not read a version, so
        // parsed transactions keep it too.
        mVersion = PROTOCOL_VERSION;
    }

    public BluetoothTransaction()
    {
        initialize();
    }

    public final static int PROTOCOL_VERSION = 1;

    /**
     * Request the bluetooth protocol version.
     */
    public final static int COMMAND_VERSION_PREF = -800;

    /**
     * A request to push data to a different device.
     */
    public final static int COMMAND_PUSH_DATA = -803;

    /**
     * A request interpreted by the receiving device.
     */
    public final static int COMMAND_DEVICE_DATA = -804;

    /**
     * A request interpreted by the receiving device that is not
     * specific to one device.
     */
    public final static int COMMAND_MISCELLANEOUS = -807;

    int mCommand;

    int mSequenceID;

    String mAppID;

    String mAppClassName;

    int mResponse;

    String mResponseMessage;

    String mURL;

    String mFromUsername;

    String mToUsername;

    short mFlags;

    String mHeaders;

    byte[] mData;

    int mOffset;

    int mLength;

    int mTotal;

    int mVersion;
}
