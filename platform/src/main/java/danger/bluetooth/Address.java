/*
 * Holds a six-byte Bluetooth device address built from colon-separated hex text, keeping both the
 * bytes and the text as given. The constructor runs parseAddress, which checks the format with
 * isValid before storing the bytes last-to-first. toLong reads the bytes back into one number in
 * textual order, and equals, hashCode and compareTo all work on that number.
 */
package danger.bluetooth;

import danger.util.StringUtils;

import java.util.StringTokenizer;

public class Address implements Comparable {
    /**
     * Example: "01:23:45:67:89:AB" fills address[5] with 0x01 down to address[0] with 0xAB.
     * Validation runs before any token is parsed, so parseInt only ever sees two-character tokens
     * that passed the hex check.
     */
    public static byte[] parseAddress(String inAddress) throws InvalidAddressException {
        StringTokenizer t = new StringTokenizer(inAddress, ":");
        int index = 5;
        byte[] address = new byte[6];
        
        if (!Address.isValid(inAddress)) {
            throw new InvalidAddressException("Address: " + inAddress);
        }
        
        //  Bytes are stored in reverse order of the textual form.
        while (t.hasMoreTokens()) {
            String s = t.nextToken();
            
            address[index] = (byte)(Integer.parseInt(s, 16) & 0xFF);
            --index;
        }
    
        return address;
    }

    public static boolean isValid(String inAddress) {
        // Seventeen characters is six hex pairs and five colons. Pair i sits at i*3 and i*3+1,
        // with its colon at i*3+2 except after the last pair. A null argument throws
        // NullPointerException here.
        if (inAddress.length() != 17) {
            return false;
        }
        
        for (int i = 0; i < 6; i++) {
            int index = i * 3;
            
            if ((!StringUtils.isHexDigit(inAddress.charAt(index))) || (!StringUtils.isHexDigit(inAddress.charAt(index + 1)))) {
                return false;
            }
            
            if (i < 5 && inAddress.charAt(index + 2) != ':') {
                return false;
            }
        }
        
        return true;
    }

    public final String toString() {
        return mAddressString;
    }

    public final long toLong() {
        long result = 0;
        
        // Walking from the last byte back makes the first textual pair the most significant, so
        // the example above yields 0x0123456789AB. That fits in 48 bits, so the result is never
        // negative.
        for (int i = mAddress.length - 1; i >= 0; --i) {
            result = result << 8 | (((int)mAddress[i]) & 0xFF);
        }
        
        return result;
    }

                                 public final boolean equals(Object o) {
    if (o == this) {
            return true;
        }
        
        if (!(o instanceof Address)) {
            return false;
        }
        
        return ((compareTo(o)) == 0);
    }

                                 public final int hashCode() {
    long l = toLong();
        
        return (int)(l ^ (l >>> 32));
    }

                                 public final int compareTo(Object o) {
    long us = toLong();
        long them = ((Address)o).toLong();
        
        if (us < them) {
            return -1;
        }
        
        if (us > them) {
            return 1;
        }
        
        return 0;
    }

    public Address()                         {  }

    public Address(String inAddress) throws InvalidAddressException {
        this();

        mAddress = parseAddress(inAddress);
        mAddressString = inAddress;
    }

    private byte[] mAddress = new byte[6];
    private String mAddressString = "";
}
