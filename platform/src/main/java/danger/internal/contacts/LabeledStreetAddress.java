/*
 * Holds a labeled postal address as five strings (street, city, state, zip, country) next to the
 * UID and shared label index inherited from the base class. Instances can be copied, compared
 * field by field and streamed in a fixed order. BuildLookupURL turns the non-empty fields into an
 * encoded query string, one urlAppendParam call per field. Each constructor first blanks the
 * fields, then sets the type to kDataType_StreetAddress.
 */
package danger.internal.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LabeledStreetAddress extends LabeledContactData {

	static final String CHAR_ENCODING_ISO8859_1 = "iso-8859-1";
	
	//SERIALIZED
	String mStreet;
	String mCity;
	String mState;
	String mZip;
	String mCountry;

//---------------------------------------------------------------------
//	methods
//---------------------------------------------------------------------
	void copy(LabeledStreetAddress inSource) {
		// mDataType is not copied here; the copy constructor sets it to kDataType_StreetAddress
		// before calling this.
		mUID = inSource.mUID;
		mLabelIndex = inSource.mLabelIndex;

		mStreet = inSource.mStreet;
		mCity = inSource.mCity;
		mState = inSource.mState;
		mZip = inSource.mZip;
		mCountry = inSource.mCountry;
	}

	/** For internal sdk use */
	boolean equals(LabeledStreetAddress inSource) {
		// mUID is ignored. Comparing label indexes matches equal label strings, because setLabel
		// reuses the existing table index for an equal string.
		return (mLabelIndex == inSource.mLabelIndex) &&
				((mStreet.compareTo(inSource.mStreet) == 0) &&
				(mCity.compareTo(inSource.mCity) == 0) &&
				(mState.compareTo(inSource.mState) == 0) &&
				(mZip.compareTo(inSource.mZip) == 0) &&
				(mCountry.compareTo(inSource.mCountry) == 0));
	}

//---------------------------------------------------------------------
//	stream operations
//---------------------------------------------------------------------
	public void readFromStream(ObjectInputStream inStream, int inVersion) throws IOException {
		// The order must match writeToStream exactly: UID, label, then the five address fields.
		// inVersion does not change the layout.
		mUID = inStream.readInt();
		setLabel( inStream.readString() );

		mStreet = inStream.readString();
		mCity = inStream.readString();
		mState = inStream.readString();
		mZip = inStream.readString();
		mCountry = inStream.readString();
	}
	public void writeToStream(ObjectOutputStream inStream, int inVersion) throws IOException {
		inStream.writeInt(mUID);
		inStream.writeString( getLabel() );

		inStream.writeString(mStreet);
		inStream.writeString(mCity);
		inStream.writeString(mState);
		inStream.writeString(mZip);
		inStream.writeString(mCountry);
	}

	/**
	 * Constructs a url suitable for displaying a map of this address in a popup.
	 * @return the url string, or null if there are no parameters
	 */
	String BuildLookupURL() {
		String retVal = null;
		StringBuffer buffer = new StringBuffer();
		// The locale parameter always comes first. Each later parameter is added only if its field
		// is non-empty.
		urlAppendParam( buffer, "locale", Settings.getLocale().toString());
		urlAppendParam( buffer, "street", mStreet);
		urlAppendParam( buffer, "city", mCity);
		urlAppendParam( buffer, "state", mState);
		urlAppendParam( buffer, "zip", mZip);
		urlAppendParam( buffer, "country", mCountry);
		
		// The buffer is empty only if every value, locale included, was empty; in that case null
		// is returned. Otherwise the collected query, such as "locale=en_US&city=San+Jose", is
		// moved behind the redirect host and "/address?".
		if ( buffer.length() > 0 ) {
			String tmp = buffer.toString();
			buffer.setLength(0);
			buffer.append("http://");
			buffer.append(ServiceInfo.getSearchRedirectURL());
			buffer.append("/address?");
			buffer.append(tmp);
			retVal = buffer.toString();
		}
		
		return retVal;
	}
	
	private final void urlAppendParam(StringBuffer buffer, String name, String value){
		
		// An empty or null value adds nothing at all, not even a bare "name=".
		if ( StringUtils.isEmpty(value) ) {
			return;
		}
		try {
			// Encodes with ISO-8859-1, so "San Jose" becomes "San+Jose". If the charset is
			// unsupported, the raw value is appended instead.
			value = URLEncoder.encode(value, CHAR_ENCODING_ISO8859_1);
		} catch (UnsupportedEncodingException exc) {
			//value is appended unencoded
		}
		
		// An '&' goes in only when a parameter is already present, so the query never starts with
		// one.
		if ( buffer.length() > 0 ) {
			buffer.append('&');
		}
		buffer.append(name);
		buffer.append('=');
		buffer.append(value);
	}

	private final void initialize(){
		// A new object gets empty strings rather than null, which the compareTo calls in equals
		// rely on.
		mStreet = mCity = mState = mZip = mCountry = "";
	}

//---------------------------------------------------------------------
//	constructors
//---------------------------------------------------------------------
	/** Constructs a street address object.
	  */
	public LabeledStreetAddress() {
		super();

		initialize();

		mDataType = LabeledContactData.kDataType_StreetAddress;
	}

	/**
	 * inDummy is ignored; this behaves the same as the no-argument constructor.
	 */
	public LabeledStreetAddress(int inDummy) {
		super();

		initialize();

		mDataType = LabeledContactData.kDataType_StreetAddress;
	}

	public LabeledStreetAddress(LabeledStreetAddress inSource) {
		super();

		initialize();

		mDataType = LabeledContactData.kDataType_StreetAddress;

		this.copy(inSource);
	}
}
