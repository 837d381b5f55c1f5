package danger.parsing;

import danger.util.StringUtils;

import java.io.StringReader;
import java.io.StringWriter;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
* Utility class for dealing with XML
*/
public final class XMLUtils
{
    /**
     * Check if the XML element has an attribute with the given value.
     * If inValue is null, then method will return true if only the key
     * is present
     * @param inParser the parser object
     * @param inKey the key name of the attribute we are searching for
     * @param inValue if not null, check if the value of attribute matches
     */
    public static final boolean hasXMLAttribute(XmlPullParser inParser,
                                                String inKey,
                                                String inValue)
    {
        // Only the first attribute named inKey is examined. If its value differs, the result is
        // false even when a later attribute has the same name. A null inKey throws
        // NullPointerException.
        String value, key;
        int len = inParser.getAttributeCount();
        for (int i = 0; i < len; i++)
        {
            key   = inParser.getAttributeName(i);
            value = inParser.getAttributeValue(i);
            if (inKey.equals(key))
            {
                if (inValue == null)
                    return true;
                if (inValue.equals(value))
                    return true;
                // The first attribute whose name matches decides the result, so the loop stops
                // here.
                return false;
            }
        }
        return false;
    }

    /**
     * Retrieves the value of the specified XML attribute. Returns an empty
     * string if the attribute is missing.
     * @param inParser the parser object
     * @param inKey the key name of the value we wish to retrieve
     * @return the value of the attribute, or an empty string if missing
     */
    public static final String getXMLAttribute(XmlPullParser inParser,
                                               String inKey)
    {
        // A missing attribute and an attribute with an empty value both return "". Use
        // hasXMLAttribute with a null value to tell them apart. A null inKey throws
        // NullPointerException.
        String value, key;
        int len = inParser.getAttributeCount();
        for (int i = 0; i < len; i++)
        {
            key   = inParser.getAttributeName(i);
            value = inParser.getAttributeValue(i);
            if (inKey.equals(key))
            {
                return value;
            }
        }
        return "";
    }

    /**
     * Check if the XML element has an attribute with the given value.
     * If inValue is null, then method will return true if only the key
     * is present
     * @param inElement the element object
     * @param inKey the key name of the attribute we are searching for
     * @param inValue if not null, check if the value of attribute matches
     */
    public static final boolean hasXMLAttribute(Element inElement,
                                                String inKey,
                                                String inValue)
    {
        // Same rules as the parser version: the first attribute with a matching name decides, and
        // a null inKey throws.
        String value, key;
        int len = inElement.getAttributeCount();
        for (int i = 0; i < len; i++)
        {
            key   = inElement.getAttributeName(i);
            value = inElement.getAttributeValue(i);
            if (inKey.equals(key))
            {
                if (inValue == null)
                    return true;
                if (inValue.equals(value))
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * Retrieves the value of the specified XML attribute. Returns an empty
     * string if the attribute is missing.
     * @param inElement the element object
     * @param inKey the key name of the value we wish to retrieve
     * @return the value of the attribute, or an empty string if missing
     */
    public static final String getXMLAttribute(Element inElement,
                                               String inKey)
    {
        // As with the parser version, a missing attribute and an empty value give the same ""
        // result.
        String value, key;
        int len = inElement.getAttributeCount();
        for (int i = 0; i < len; i++)
        {
            key   = inElement.getAttributeName(i);
            value = inElement.getAttributeValue(i);
            if (inKey.equals(key))
            {
                return value;
            }
        }
        return "";
    }

    /**
     * Scans all children of an XML element and returns a string of all the found contents
     * @param inElement The Element object
     * @return String of all found content
     */
    public static final String getAllText(Element inElement)
    {
        // Text children are appended as they are, and element children are serialized back into
        // markup, so the result mixes text and XML. Whitespace is trimmed only at the two ends of
        // the whole result.
        StringBuffer out = new StringBuffer();
        String s;
        int len = inElement.getChildCount();

        for(int i=0; i<len; i++) {

            if(inElement.isText(i)) {
                s = inElement.getText(i);
                out.append(s);
            } else {
                // A child that fails to serialize is logged and left out, and the remaining
                // children are still processed.
                try {
                    Element e = (Element)inElement.getChild(i);
                    // Each child element gets its own serializer and writer, so one failure cannot
                    // leave partial output in a shared buffer.
                    XmlSerializer serializer = newXMLSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    e.write(serializer);
                    out.append(writer.getBuffer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return StringUtils.trimWhitespace(out.toString());
    }

    /**
     * Create a new XML parser
     * @return The XML Parser
     */
    public static final XmlPullParser newXMLParser(String inSource, boolean inNamespaceAware)
    {
        XmlPullParserFactory factory;
        XmlPullParser parser = null;
        try {
            // The factory is given the kXML parser and serializer classes by name. Any failure
            // here returns null, so callers must check for null.
            factory = XmlPullParserFactory.newInstance("org.kxml2.io.KXmlParser,org.kxml2.io.KXmlSerializer", null);
            // A null inSource throws at this point, before a parser exists, so the method returns
            // null.
            StringReader stream = new StringReader(inSource);
            // Namespace awareness has to be set on the factory before newPullParser, because the
            // setting only affects parsers created after it.
            factory.setNamespaceAware(inNamespaceAware);
            parser = factory.newPullParser();
            parser.setInput(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * Helper function to get a new XML Serializer
     */
    private static final XmlSerializer newXMLSerializer()
    {
        XmlPullParserFactory factory;
        XmlSerializer serializer = null;
        try{
            // Uses the same kXML class names as newXMLParser. Any failure returns null.
            factory = XmlPullParserFactory.newInstance("org.kxml2.io.KXmlParser,org.kxml2.io.KXmlSerializer", null);
            serializer = factory.newSerializer();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return serializer;
    }
}
