/*
 * Keeps simulator settings in memory as strings in a static Hashtable and mirrors the whole table
 * to a settings file. Each setter and remover marks the table dirty and rewrites the file at once
 * through save. Each entry is written as key:=value ended by ;; and a newline, with one extra
 * separator at the end, and restore reads that format back. Integers are stored as decimal text,
 * byte arrays as uppercase hex, and encoded strings as Base64 of an exported transform. initialize
 * must run before any get or set, since the table is created there.
 */
package danger.system;

import danger.app.SimLoader;
import danger.mime.Base64;
import danger.security.obfuscation.InvalidTransformException;
import danger.security.obfuscation.ObfuscatedArray;
import danger.security.obfuscation.ObfuscationFactory;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** the sim version of settings
 */
public class SimSettingsImpl extends SettingsImpl {
    /**
     * Records this instance in sMe so the static RESTORE can reach it.
     */
    public SimSettingsImpl() {
	sMe = this;
    }

    public void initialize() {
	if (sHashtable == null)
	    sHashtable = new Hashtable(kDefaultHashTableSize);
    }

    /**
     * A missing key returns def; a present value is parsed with StringUtils.toInt.
     */
    public int getIntValue(String key, int def) {
	int rc = def;
	String i = (String)sHashtable.get(key);
	if (i != null)
	    rc = StringUtils.toInt(i);
	return rc;
    }

    public void setIntValue(String key, int value) {
	sHashtable.put(key, Integer.toString(value));
	sDirty = true;
	save();
    }

    /**
     * Decodes the stored hex, so "3C0A" gives the two bytes 60 and 10; a missing key gives null.
     */
    byte[] getByteValue(String key) {
	String i = (String)sHashtable.get(key);
	if (i != null)
	    return hexStringToByteArray(i, 0, i.length());
	return null;
    }

    void setByteValue(String key, byte[] data) {
	sHashtable.put(key, byteArrayToHexString(data));
	sDirty = true;
	save();
    }

    public String getStringValue(String key) {
	return (String)sHashtable.get(key);
    }

    public void setStringValue(String key, String value) {
	sHashtable.put(key, value);
	sDirty = true;
	save();
    }

    /**
     * Returns null for a missing or empty value. Otherwise the Base64 text is decoded, imported as
     * a transform and recovered to bytes; if the transform is rejected, the stored text itself is
     * returned.
     */
    public String getObfuscatedStringValue(String key) {
	String enc = getStringValue(key);
	if (enc == null) {
	    return null;
	}
	if (enc.equals("")) {
	    return null;
	}
	byte[] b = Base64.decode(enc);
	String clear;
	try {
	    ObfuscatedArray oa = ObfuscationFactory.getFactory().createObfuscatedArray(b.getClass());
	    oa.importTransform(b);
	    b = oa.recoverByteArray();
	    clear = new String(b);
	} catch (InvalidTransformException ite) {
	    clear = enc; // fall back to the stored value
	}
	return clear;
    }

    public void setObfuscatedStringValue(String key, String value) {
	// An empty value is stored as is, and the getter reads it back as null. Any other value is
	// transformed at complexity 2, Base64-encoded and stripped of CRLF breaks before it is stored.
	if (value.equals("")) {
	    setStringValue(key, value);
	} else {
	    ObfuscatedArray oa = ObfuscationFactory.getFactory().createObfuscatedArray(value.getBytes(), xformComplexity);
	    byte[] xform = oa.exportTransform();
	    String encoded = Base64.encode(xform);
	    String encoded_nonl = encoded.replaceAll("\\r\\n", "");
	    setStringValue(key, encoded_nonl);
	}
    }

    /**
     * Characters outside 0-9, a-f and A-F become 0.
     */
    static byte hexCharToByte(char c) {
	if (c >= '0' && c <= '9')
	    return (byte) (c - '0');
	else if (c >= 'a' && c <= 'f')
	    return (byte) (c - 'a' + 10);
	else if (c >= 'A' && c <= 'F')
	    return (byte) (c - 'A' + 10);
	else
	    return 0;
    }
    
    static char nibbleToHexChar(byte b) {
	// Only the low four bits count, so the sign-extending shift in byteArrayToHexString still
	// yields one digit: byte 0xAB shifted gives 0xFA, whose low nibble prints as 'A'.
	if ((b & (byte) 0x0f) >= 10)
	    return (char) ('A' + ((b & (byte) 0x0f) - 10));
	else
	    return (char) ('0' + (b & (byte) 0x0f));
    }

    public static byte[] hexStringToByteArray(String hex,int start_offset,int len)
    {
	// len counts characters from start_offset, two per byte.
	byte[] ret = new byte[len/2];
	int i;
	for (i = start_offset; i-start_offset < len; i+=2) {
	    ret[(i-start_offset)/2] = (byte) (hexCharToByte(hex.charAt(i)) << 4 | hexCharToByte(hex.charAt(i+1)));
	}
	return ret;
    }
    
    public static String byteArrayToHexString(byte[] b)
    {
	StringBuilder sb = new StringBuilder(2*b.length);
	for (int i = 0; i < b.length; i++) {
	    sb.append(nibbleToHexChar((byte)(b[i] >> 4)));
	    sb.append(nibbleToHexChar(b[i]));
	}
	return sb.toString();
    }

    /* package */
    void save() {
	// Nothing is written unless a change is pending. On any exception the stack trace is printed
	// and sDirty stays true, so the next save tries again.
	if (!sDirty) {
	    return;
	}
	try {
	    FileOutputStream f = new FileOutputStream(sSettingsFileName);
	    try {
	    // Each key is written with the value at the same position in the parallel elements
	    // enumeration.
	    Enumeration keys = sHashtable.keys();
	    Enumeration values = sHashtable.elements();
	    while (keys.hasMoreElements()) {
		String key = (String)keys.nextElement();
		String val = (String)values.nextElement();
		String line = key + kSeparator + val + kLineSeparator ;
		f.write(line.getBytes("utf-8"));
	    }
	    // An extra line separator marks the end of the file.
	    f.write(kLineSeparator.getBytes());
	    } finally {
	    f.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	sDirty = false;
    }

    public static
    void RESTORE(InputStream strm) {
	SimSettingsImpl.sMe.restore(strm);
    }

    /* package */
    void restore() {
        try {
	    FileInputStream ff = new FileInputStream(sSettingsFileName); 
	    restore(ff);
	} catch (Exception e) {
	    DEBUG.p(e.toString());
	}
    }

    /* package */
    void restore(InputStream is) {
        try {
            byte[] ba;
	    try {
		ba = SimLoader.getStreamBytes(is);
	    } finally {
		is.close();
	    }
	    // All but the final byte of the stream are decoded as UTF-8.
	    String  s = new String(ba,0,ba.length-1,"utf-8");
	    int pos = 0;
	    int oldpos = 0;
	    while (pos != -1) {
		// A line may end with either separator; both are three characters long, so skipping
		// kLineSeparator's length moves past whichever one matched.
		pos = s.indexOf(kLineSeparator, oldpos);
		if (pos == -1) {
		    pos = s.indexOf(kLineSeparator2, oldpos);
		}
		if (pos != -1) {
		    String line = s.substring(oldpos, pos);
		    int keyseppos = line.indexOf(kSeparator);
		    // Text without := is skipped. Parsed pairs overwrite matching keys in the table and
		    // leave other entries in place, and sDirty is not set.
		    if (keyseppos != -1) {
			String key = line.substring(0, keyseppos);
			String val = line.substring(keyseppos + kSeparator.length());
			sHashtable.put(key, val);
		    }
		    oldpos = pos + kLineSeparator.length();
		}
	    }
        } catch (Exception e) {
	    DEBUG.p(e.toString());
	}
    }

    /* package */
    void clear() {
	// clear the settings file and the settings hashtable
	new File(sSettingsFileName).delete();
	sHashtable.clear();
	// With the file deleted and the table empty, save writes a fresh file holding only the end
	// separator.
	sDirty = true;
	save();
    }

    /* package */
    void remove(String key) {
	sHashtable.remove(key);
	sDirty = true;
	save();
    }

    String[] getSimKeymap() {
	return SimKeymap.KEYMAP;
    }

    static Hashtable sHashtable;
    static boolean sDirty = false;
    /**
     * The file path comes from a system property, with a relative default name.
     */
    static String sSettingsFileName = System.getProperties().getProperty("com.ixrador.flash.settings_file", //$NON-NLS-1$
									 "FLASH.Settings.out"); //$NON-NLS-1$
    static final int kDefaultHashTableSize = 20;
    static final String kSeparator = ":="; //$NON-NLS-1$
    static final String kLineSeparator = ";;\n"; //$NON-NLS-1$
    static final String kLineSeparator2 = ";;\r"; //$NON-NLS-1$
    private final static int xformComplexity = 2;

    public static SimSettingsImpl sMe;
}
