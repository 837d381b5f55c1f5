/*
 * Keeps one string resource: its text as a QuotedString, and optionally the resource it was pulled
 * out of plus a description. These feed labels such as "description [conditional]". All setString
 * overloads funnel into the QuotedString version. That version reports whether the stored value
 * changed and carries any existing edit string onto the new value. outputToStream writes the
 * header, then either the lead-in text or two tabs, then the value. exportGetLine instead prints
 * one Java line that fetches or formats the string by its id.
 */
package tools.dre;

import java.io.PrintStream;

public class StringResource extends DangerResource
{
    ///////////////////////////////////////////////////////////////////////////
    // constructor
    public StringResource()
        { setType( kResType_String ); }
    /**
     * Calls this() first so the type is set before the key and text; the text goes through
     * setString(String), so m_value is set from the start.
     */
    public StringResource( String stringID, String string )
    {
        this();
        setKey( stringID );
        setString( string );
    }

   ///////////////////////////////////////////////////////////////////////////
   // manage where this was extracted from
   public void setSource( DangerResource fromRsrc, String description )
   {
       // getFromType and getFromKey read the source resource, and getConditionalDesc reads the
       // description; either may be left null.
       this.m_resource = fromRsrc;
       this.m_description = description;
   }
   public String getFromType()
   {
        if ( m_resource == null )
        {
            return null;
        }

        // Maps the source's type to a display name; any type not listed here, like a missing
        // source, gives null.
        switch ( m_resource.getType() )
        {
            case kResType_Alert:             { return "Alert"; }
            case kResType_Dialog:          	{ return "Dialog";}
            case kResType_Menu:             { return "Menu"; }
            case kResType_RingToneArray:             { return "Ring Tone Array";}
            case kResType_Screen:		        { return "Screen"; }
            case kResType_SplashScreen:		    { return "Splash Screen"; }
            case kResType_TextInputAlert:		    { return "Text Input Alert"; }
            case kResType_Container:	        { return "Container"; }
        }

        return null;
   }
   public String getFromKey()
   {
        if ( m_resource != null )
        {
            return m_resource.getKey();
        }
        return null;
   }
   public DangerResource getFromResource() { return m_resource; }
   public String getDescription()           { return m_description; }
   public String getConditionalInBrackets()
   {
        // is this:  [ shortConditional ]
        String sc = getShortConditional();
        // Wraps a non-empty short conditional in brackets, e.g. "x" becomes "[x]"; an empty one
        // stays empty so callers can test for it.
        if ( !sc.equals("") )
        {
            sc = "[" + sc + "]";
        }
        return sc;
   }
   public String getConditionalDesc()
   {
        // is this: text [shortConditional]
        String conditionalDesc = getConditionalInBrackets();
        // With no conditional the bare description is returned, with no trailing space; otherwise
        // e.g. "Menu title" and "[x]" give "Menu title [x]".
        if ( conditionalDesc.equals( "") )
        {
            return m_description;
        }

        return m_description + " " + conditionalDesc;
   }

    ///////////////////////////////////////////////////////////////////////////
    // find out about the string
    public boolean setString( String string ) { return setString( new QuotedString( string ) ); }
    public boolean setString( SymbolString symbolString ) { return setString( symbolString.getQuotedString() ); }
    /**
     * Returns true when the value was set or changed, and false when the new text is equivalent to
     * the current one. The first value is stored as given, with no edit-string handling.
     */
    public boolean setString( QuotedString string )
    {
		if ( m_value == null )
		{
			m_value = string;
		}
		else
		{
			// Asks the current value for the edited form of the incoming string; when that form is
			// null, the steps below keep the incoming string itself.
			SymbolString s = m_value.getEditedString( string );
            if ( m_value.isEquivalent( s ) )
            {
				return false;
            }

            // keep the existing edit string, updated to the new value
			string = s == null ? string : s.getQuotedString();
			// The edit string is read from the current value before it is replaced. If there is one,
			// the same edit string object is then carried onto the new value with the new text.
			EditString editString = m_value.getEditString();
			if ( editString != null )
			{
				editString.setValue( string.getValue() );
				string.setEditString( editString );
			}

			m_value = string;
		}
		return true;
    }

    public void setStringLeadInText( String leadInText )
    {
        this.m_stringLeadInText = leadInText;
    }
    public boolean hasStringLeadInText()
    {
        // Null and empty lead-in text both count as absent.
        if ( m_stringLeadInText == null || m_stringLeadInText.length() <= 0 )
        {
            return false;
        }
        return true;
    }


    /**
     * Prints one Java line that reads this string by string_id, leaving <app> and <argN> as
     * placeholders; ids ending in any listed suffix print nothing.
     */
    public void exportGetLine( PrintStream fp, String string_id )
    {
        // these ids get no Java line
        if (   ( string_id.endsWith( "ID_APP_FLAGS" ) )
            || ( string_id.endsWith( "ID_APP_CLASS" ) )
            || ( string_id.endsWith( "ID_APP_NAME" ) )
            || ( string_id.endsWith( "ID_CHOOSER_CATEGORY" ) )
            || ( string_id.endsWith( "-1015" ) )
            || ( string_id.endsWith( "ID_LOCALE" ) )
            || ( string_id.endsWith( "ID_APP_CAPABILITIES" ) )
            || ( string_id.endsWith( "ID_APP_HELP" ) )
            || ( string_id.endsWith( "-1013" ) )
           )
        {
          return;
        }

        // normal String, make it fit the Java then
        boolean needsFormat = false;
        String string = getString();

        // Text containing ^0 is treated as a format string. One placeholder is added for each of
        // ^1 to ^3 found, each checked on its own. For example, "a ^0 b ^2" gives <arg0>, <arg2>.
        // Markers past ^3 get no placeholder.
        if ( string.indexOf( "^0" ) != -1 )
        {
            needsFormat = true;
            fp.print( "\tString string = StringFormat.fromRsrc(" + string_id + ", <arg0>" );

            if ( string.indexOf( "^1" ) != -1 )
            {
                fp.print(", <arg1>");
            }
            if ( string.indexOf( "^2" ) != -1 )
            {
                fp.print(", <arg2>");
            }
            if ( string.indexOf( "^3" ) != -1 )
            {
                fp.print(", <arg3>");
            }
            fp.println( ");");
        }

        // needsFormat makes sure only one of the two forms is printed.
        if ( !needsFormat )
        {
            fp.println( "\tString string = <app>.getString(" + string_id + ");");
        }

    }


    /**
     * The result tells outputToStream whether to pad with two tabs instead.
     */
    public boolean outputStringLeadInText( PrintStream fp )
    {
        if ( hasStringLeadInText() )
        {
            output( fp, m_stringLeadInText);
            return true;
        }
        return false;
    }

    public boolean matchesText( String searchText, boolean matchCase )
    {
        // The base resource's own fields are matched first, then the string value; with no value
        // only the base match counts.
        if ( super.matchesText( searchText, matchCase ) )
            return true;

        if ( m_value != null )
            return m_value.matchesText( searchText, matchCase );

        return false;
    }
    public String getString()
    {
        if ( m_value != null )
        {
            return m_value.getValue();
        }
        return null;
    }
    public String getEditString()
    {
        // Gives the edit string's text, or null when there is no value or no edit string.
        if ( m_value != null )
        {
			EditString edit = m_value.getEditString();
			if ( edit != null )
				return edit.getValue();
		}
		return null;
    }
    public QuotedString getQuotedString()            { return m_value;   }
    public int getRDBSize()
    {
        if ( m_value != null )
        {
            return m_value.getRDBSize();
        }

        // With no value the size counts as 1.
        return 1;
    }

    // output handles comments and the lead in text
    public void outputToStream( PrintStream fp )
    {
        // The base class writes its part first; the string header, lead-in or padding, and value
        // follow.
        super.outputToStream( fp );

        outputHeader( fp, "string" );
        if ( !outputStringLeadInText( fp ) )
        {
            outputTab( fp );
            outputTab( fp );
        }

        // The ID_DEFAULT_SHORTCUTS key is written through the auto-text shortcut writer from the
        // raw value text, not through the value's own output.
        if ( m_key.equals( "ID_DEFAULT_SHORTCUTS" ) )
        {
            outputAutoTextShortcut( fp, m_value.getValue() );
        }
        else
        {
            // output the string
            m_value.outputToStream( fp, this );
        }
    }

    /**
     * setString replaces this reference rather than changing its text in place.
     */
    protected QuotedString m_value;

    // Information about who has this string as well as the description.
    private DangerResource	m_resource = null;
    /**
     * Optional text written in place of the two tabs before the value.
     */
    private String 		m_stringLeadInText;
    private String 		m_description;
}
