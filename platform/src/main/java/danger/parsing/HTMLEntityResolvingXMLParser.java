package danger.parsing;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * HTML-friendly subclass of {@link org.kxml2.io.KXmlParser} implementing
 * {@link #getEntityReplacement}.
 * <p>
 *   {@link #instance} obtains this parser through
 *   {@link org.xmlpull.v1.XmlPullParserFactory}, naming this class (along with
 *   {@link org.kxml2.io.KXmlSerializer}) as
 *   <code>danger.parsing.HTMLEntityResolvingXMLParser,org.kxml2.io.KXmlSerializer</code>.
 * </p>
*/
public final
class HTMLEntityResolvingXMLParser
    extends KXmlParser
{
    /** Handles HTML entity replacement */
    public final
    String getEntityReplacement(String code)
    {
	return String.valueOf(HTMLEntityDecoder.getEntityReplacement(code));
    }

    public static final
    XmlPullParser instance(String source, boolean isNamespaceAware)
    {
	XmlPullParser parser = null;

	try {
	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance("danger.parsing.HTMLEntityResolvingXMLParser,org.kxml2.io.KXmlSerializer", null);
	    StringReader         str     = new StringReader(source);

	    factory.setNamespaceAware(isNamespaceAware);

	    parser = factory.newPullParser();

	    parser.setInput(str);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}

	return parser;
    }
}
