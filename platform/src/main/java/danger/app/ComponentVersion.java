/*
 * Holds a named component's published and required version numbers, origin, build timestamp and
 * flag bits, and renders them as text. satisfies() checks this component's published version
 * against another's requirements. getVersionString() unpacks mPubMajor and mPubMinor in a layout
 * chosen by mName, and getDescription() and toString() build on it and getTimeStamp().
 */
package danger.app;

import danger.internal.Date;
import danger.system.Config;
import danger.util.format.DateFormat;

public class ComponentVersion {
    public static final int FLAG_TINA = 0x00000001;
    public static final int FLAG_DEVELOPER = 0x00010000;
    public static final int FLAG_STICKY = 0x00020000;
    
    public String mName;
    public String mOrigin;
    public int mTimestamp;
    public int mBuildNumber;

    public int mPubFlags;
    public int mPubPartner;
    public int mPubMajor;
    public int mPubMinor;

    public int mReqFlags;
    public int mReqPartner;
    public int mReqMajor;
    public int mReqMinor;

    public ComponentVersion(String name) {
	mName = name;
    }

    /* Return true if this version satisfies the requirements of 
       some other version.
       */
    public boolean satisfies(ComponentVersion child) {
	// A published partner of 0 matches any required partner; the major must match exactly and the
	// published minor may exceed the required one. Example: published 2.5 against required 2.3
	// gives true, against required 3.0 gives false.
	if ((mPubPartner != child.mReqPartner && mPubPartner != 0) ||
		mPubMajor != child.mReqMajor ||
		mPubMinor < child.mReqMinor)
	    return false;
	else
	    return true;
    }

    public String getTimeStamp() {
	if (mTimestamp != 0) {
	    Date d = new Date();
	    d.setDangerTimeGMT(mTimestamp);
	    return DateFormat.fromRsrc(-2059, d);
	}
	else
	    return "(unknown)";
    }
    
    public String getDescription() {
	return getVersionString(false) + ' ' + mOrigin + ' ' + 
	    getTimeStamp();
    }

    /**
     * A null cv throws on the first read, which is caught, so nothing is copied and this object
     * keeps its old values.
     */
    public void set(ComponentVersion cv) {
	try {
	    mPubFlags = cv.mPubFlags;
	    mPubPartner = cv.mPubPartner;
	    mPubMajor = cv.mPubMajor;
	    mPubMinor = cv.mPubMinor;
	    mReqFlags = cv.mReqFlags;
	    mReqPartner = cv.mReqPartner;
	    mReqMajor = cv.mReqMajor;
	    mReqMinor = cv.mReqMinor;
	    mTimestamp = cv.mTimestamp;
	    mBuildNumber = cv.mBuildNumber;
	    mName = cv.mName;
	    mOrigin = cv.mOrigin;
	} catch (NullPointerException ex) {}
    }

    public String getVersionString(boolean full) {
	int bld, maj, min;
	String r;

	if (mName.equals("radio")) {
	    // Short radio form: the low 16 bits of mPubMajor are read as decimal digits in reverse
	    // order. Example: low half 123 gives major 3, minor 2, nano 1, so the result is "v1.2.3".
	    if (!full && (mPubMajor>>16) >= 5) {
		int v = mPubMajor & 0xFFFF;
		int major = v % 10;
		v /= 10;
		int minor = v % 10;
		v /= 10;
		int nano = v;
		r = new StringBuffer("v").append(nano).append('.').
		    append(minor).append('.').append(major).toString();
	    } else {
		// The build is zero-padded to three digits. Example: mPubMajor (2<<16)|7 with mPubMinor 4
		// gives "2.007.4".
		bld = mPubMajor & 0xFFFF;
		r = (bld < 100) ? "0" : "";
		r += (bld < 10) ? "0" : "";
		r += bld;
		r = new StringBuffer().append(mPubMajor>>16).append('.').
		    append(r).append('.').append(mPubMinor).toString();
	    }
	} else if (mName.equals("libs") && ((mPubFlags & FLAG_DEVELOPER) != 0)) {
	    return new StringBuffer("(custom, uid ").append(mPubMajor).append(
		')').toString();
	} else {
	    // mPubMajor holds the major in its high 16 bits and the build in its low 16 bits.
	    // mPubMinor holds the minor in its top 8 bits and the patch in its low 24 bits. Example:
	    // major 1, build 20, minor 3, patch 0 gives "v1:20.3".
	    bld = mPubMajor & 0xFFFF;
	    maj = mPubMajor >> 16;
	    min = (mPubMinor >> 24) & 0xFF;
	    int patch = mPubMinor & 0xFFFFFF;
	    // For recovery with build 1 and minor 0, the patch value is shown as the minor.
	    if (mName.equals("recovery") && bld == 1 && min == 0) {
		min = patch;
		patch = 0;
	    }
	    if (maj > 0)
		r = new StringBuffer("v").append(maj).append(':').append(
			bld).append('.').toString();
	    else
		r = new StringBuffer("v").append(bld).append('.').toString();
	    // The "minor/patch" form appears only in full mode or when the "external" option is
	    // absent.
	    if (patch > 0 && (full || !Config.hasOption("external")))
		r += new StringBuffer().
		    append(min).append('/').append(patch).toString();
	    else
		r += min;
	    if ((mPubFlags & FLAG_DEVELOPER) != 0)
		r += 'D';
	    if (full) {
		if ((mPubFlags & FLAG_STICKY) != 0)
		    r += 'S';
		if ((mPubFlags & FLAG_TINA) != 0)
		    r += "-tina";
	    }
	}
	return r;
    }
    
    public String toString() {
	return new StringBuffer().
	    append(mName).append(": ").
	    append(getDescription()).
	    append(" Pub ").
	    append(mPubPartner).append('.').
	    append(mPubMajor).append('.').
	    append(mPubMinor).append(' ').
	    append(mPubFlags).append(" Req ").
	    append(mReqPartner).append('.').
	    append(mReqMajor).append('.').
	    append(mReqMinor).append(' ').
	    append(mReqFlags).toString();
    }
}
