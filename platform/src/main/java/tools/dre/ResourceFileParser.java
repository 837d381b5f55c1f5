/*
 * Reads a resource text stream and adds the DangerResource objects it finds to a ResourceFile, in
 * one of three modes chosen by file type: PHP assignment lines, service key=value lines, or the
 * default keyword-driven resource format. parse() first handles the byte order mark, then loops
 * over the chosen per-item parser until it returns null at end of input, adding each result to
 * m_resFile. eatToken keeps the whitespace before each token as lead-in text, so the layout of the
 * source can be kept. A one-token pushback slot, m_currToken, lets a parser look ahead and hand a
 * token back. Menus, alerts, dialogs, screens, containers and ring tone arrays are parsed by
 * sub-parsers built on the same stream and this parser, and they share its symbol table.
 */
package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;

public class ResourceFileParser
extends DangerParser
{
	/**
	 * Selects the mode in parse(): FILE_TYPE_PHP and FILE_TYPE_SERVICE get their own loops, and
	 * any other value uses the keyword resource format.
	 */
	private int m_fileType;
	/**
	 * Receives every parsed resource and supplies the base path given to file-based resources such
	 * as bitmaps, sounds, sequences and data.
	 */
	private ResourceFile m_resFile;

    /**
     * Builds a parser over another stream that feeds the same ResourceFile as rfp, with file type
     * 0 and the same comment and directive characters as the main constructor.
     */
    public ResourceFileParser(InputStream is, ResourceFileParser rfp)
    {
    	this(is, rfp.m_resFile, 0);
    }

    public ResourceFileParser(InputStream is,
    						  ResourceFile resFile,
							  int fileType)
    {
		super(is, resFile);
    	// Set for the inherited reading code: '#' as the comment character and '@' as the
    	// directive character.
    	m_commentChar = '#';
    	m_directiveChar = '@';
		m_fileType      = fileType;
		m_resFile       = resFile;
    }

    public void parse()
    	throws Exception
    {
		// The byte order mark is consumed before any mode reads tokens, so it never becomes part
		// of the first key or keyword.
		eatBOM();
		
    	if (m_fileType == ResourceFile.FILE_TYPE_PHP)
    	{
    		parsePHPFile();
    		return;
    	}

    	if (m_fileType == ResourceFile.FILE_TYPE_SERVICE)
    	{
    		parseServiceFile();
    		return;
    	}

    	// Each pass reads one top-level resource; a null result means input is exhausted and ends
    	// the loop.
    	for (;;)
    	{
    		DangerResource res;
    		try
    		{
    			res = parseResource();
    		}
    		catch (Exception e)
    		{
    			// An exception without a message has its trace printed and is replaced by a parser
    			// exception reading "[see stack trace]", so callers always get a message;
    			// exceptions with a message are rethrown unchanged.
    			String em = e.getMessage();
                if (em == null)
                {
                    e.printStackTrace();
                    throw parserException("[see stack trace]");
                }
                else
                    throw e;
    		}

			if (res == null)
				break;

			// The base resource is added before its conditional variants, so the file holds the
			// base and then each variant in order.
			m_resFile.addResource(res);
			
			// Now check to see if the resource has any conditional resources.
			Enumeration e = res.getConditionalResources();
			while (e.hasMoreElements())
			{
				DangerResource cres = (DangerResource)e.nextElement();

				// Conditional resources share the key and compress tag of the base resource.
				cres.setKey(res.getKey());
				// Each variant also takes the base's key lead-in text, so all of them render the
				// key the same way.
				cres.setKeyLeadInText(res.getKeyLeadInText());
				cres.setCompressTag(res.getCompressTag(),
									res.getCompressLeadInText());
				m_resFile.addResource(cres);
			}
    	}
    }

	/**
	 * Same loop and error handling as the keyword format, but each item is one key=value line and
	 * there are no conditional variants.
	 */
	public void parseServiceFile()
		throws Exception
	{
    	for (;;)
    	{
    		DangerResource res;
    		try
    		{
    			res = parseServiceLine();
    		}
    		catch (Exception e)
    		{
    			String em = e.getMessage();
                if (em == null)
                {
                    e.printStackTrace();
                    throw parserException("[see stack trace]");
                }
                else
                    throw e;
    		}

			if (res == null)
				break;

			m_resFile.addResource(res);
    	}
	}

	private DangerResource parseServiceLine()
		throws Exception
	{
		// Whitespace before the key becomes the entry's lead-in text; if no key precedes '=' (null
		// or empty), that whitespace is saved as trailing text and null ends the loop.
		String lit = eatWhiteSpace();

		String key = eatToChar('=');
		if (key == null || key.length() == 0)
		{
			m_trailingText = lit;
			return null;
		}

		ServiceStringResource ssr = new ServiceStringResource();
		ssr.setLeadInText(lit);
		ssr.setKey(key);
		// The assignment token is consumed, then the rest of the value is read with
		// eatExtendedString.
		eatAssignmentToken();
		ssr.setString(eatExtendedString());
		return ssr;
	}

	/**
	 * The PHP header token is skipped once, then assignments are read until parsePHPLine returns
	 * null.
	 */
	public void parsePHPFile()
		throws Exception
	{
		parsePHPHeader();
    	for (;;)
    	{
    		DangerResource res;
    		try
    		{
    			res = parsePHPLine();
    		}
    		catch (Exception e)
    		{
    			String em = e.getMessage();
                if (em == null)
                {
                    e.printStackTrace();
                    throw parserException("[see stack trace]");
                }
                else
                    throw e;
    		}

			if (res == null)
				break;

			m_resFile.addResource(res);
    	}
	}

	private DangerResource parsePHPLine()
		throws Exception
	{
		// Look for the opening '$'.
		String lit = eatWhiteSpace();
		// A "?>" token ends the file: the whitespace before it plus the tag are saved as trailing
		// text and null ends the loop.
		String key = eatPHPString();
		if (key.equals("?>"))
		{
			m_trailingText = lit + key;
			return null;
		}

		// Once a skipped token starting with "if" has been seen, the lead-in is marked for
		// preservation on this resource.
		boolean preserveLit = false;
		// Tokens not starting with '$' are folded, together with the rest of their line and the
		// following whitespace, into the lead-in text, so non-assignment lines stay attached to
		// the next variable.
		while (!(key.startsWith("$")))
		{
			// Everything before the '$' is kept as lead-in text.
			lit += key;
			lit += eatToEndOfLine();
			lit += eatWhiteSpace();
			key = eatPHPString();
			if (key.equals("?>"))
			{
				m_trailingText = lit + key;
				return null;
			}
			
			// Is it an "if"?
			if (key.startsWith("if"))
			{
				preserveLit = true;
			}
		}

		PHPStringResource ssr = new PHPStringResource();
		ssr.setLeadInText(lit);
		ssr.setPreserveLeadIn(preserveLit);
		ssr.setKey(key);
		// Whitespace between the variable and '=' is stored separately as the assignment lead-in.
		lit = eatWhiteSpace();
		eatAssignmentToken();
		ssr.setAssignmentLeadInText(lit);

		boolean done = false;
		QuotedString qs = null;
		// The value is a chain of parts joined by '.' and ended by ';'. For $a = "Hi " . $name;
		// the quoted "Hi " starts qs, '.' continues, $name is appended, and ';' sets done.
		while (!done)
		{
			// We should have either a PHP variable name or a quoted string.
			// If PHP variable name, we can simply eat the thing and append
			// to existing string (or use it as a starter). 
			lit = eatWhiteSpace();
			char n = nextChar();
			// A '$' is put back so eatPHPString reads the whole variable name; that name with its
			// leading whitespace serves as both text and format.
			if (n == '$')
			{
				putBackChar(n);
				String phpVar = lit + eatPHPString();
				QuotedString nqs = new QuotedString(phpVar, phpVar);
				if (qs == null)
					qs = nqs;
				else
					qs.append(nqs);
			}
			else if (n == '0' || n == '1')
			{
				// A 0 or 1 digit is taken as a one-character value, with the whitespace before it
				// kept only in the format text.
				String nstr = Character.toString(n);
				QuotedString nqs = new QuotedString(lit + nstr, nstr);
				qs = nqs;
			}
			else
			{
				putBackChar(n);
				// Anything else is read as a quoted string, and the whitespace before it is
				// prepended to its format so the layout is kept.
				QuotedString nqs = eatFormattedQuotedString(true, true);
				nqs.prependFormat(lit);
				if (qs == null)
					qs = nqs;
				else
					qs.append(nqs);
			}

			// Check for '.' or ';'.
			lit = eatWhiteSpace();
			n = nextChar();
			switch (n)
			{
				case '.' :
					// The '.' and the whitespace before it are kept in the format text, and " " is
					// appended to qs before the next part.
					qs.appendFormat(lit + n);
					qs.append(" ");
					break;
				case ';' :
					// Whitespace before ';' is kept in the format text; the ';' itself ends the
					// value.
					qs.appendFormat(lit);
					done = true;
					break;
				default :
					// Any other character after a part is a syntax error naming that character.
					throw parserException("Expected ';' or '.' but got " +
							n + " instead.");
			}
		}

		ssr.setString(qs);
		return ssr;
	}

	protected void eatBOM()
		throws Exception
	{
		// The BOM is always read from the stream, even when it is not recorded.
		parseBOM();

		// The BOM is only preserved for non-PHP resource files.
		if (m_fileType != ResourceFile.FILE_TYPE_PHP)
			m_resFile.addBOM();
	}

	protected void parsePHPHeader()
		throws Exception
	{
		// The header is read and discarded.
		eatWhiteSpace();
		// Reads one token after any whitespace, so the first PHP line starts after it.
		eatPHPString();
	}

    public DangerResource parseResource()
    	throws Exception
    {
    	// Reads one keyword token; null means end of input, and the parse loop stops.
    	// File-reference kinds (package, interface, events, include, import, source dir, Java
    	// resources) are handled without a key, while the remaining kinds go to
    	// parseResource(tok), which reads one. Every result takes the keyword's lead-in text.
    	ResFileToken tok = eatKeywordToken();
    	if (tok == null)
    		return null;

        DangerResource res;

        switch (tok.getType())
        {
            case ResFileToken.kTokenType_Bitmap:
            case ResFileToken.kTokenType_String:
            case ResFileToken.kTokenType_BitmapArray:
            case ResFileToken.kTokenType_StringArray:
            case ResFileToken.kTokenType_Menu:
            case ResFileToken.kTokenType_Alert:
            case ResFileToken.kTokenType_TextInputAlert:
            case ResFileToken.kTokenType_Sequence:
            case ResFileToken.kTokenType_Sound:
            case ResFileToken.kTokenType_RingToneArray:
            case ResFileToken.kTokenType_Dialog:
            case ResFileToken.kTokenType_Screen:
            case ResFileToken.kTokenType_Int:
            case ResFileToken.kTokenType_SplashScreen:
            case ResFileToken.kTokenType_Constant:
            case ResFileToken.kTokenType_Data:
            case ResFileToken.kTokenType_Event:
            case ResFileToken.kTokenType_Container:
                res = parseResource(tok);
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_Package:
                res = parsePackage();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_Interface:
                res = parseInterface();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_Events:
                res = parseEventInterface();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_Include:
                res = parseInclude();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_Import:
                res = parseImport();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_SourceDir:
                res = parseSourceDir();
                res.setLeadInText(tok.getLeadInText());
                break;

            case ResFileToken.kTokenType_JavaResources:
                res = parseJavaResources();
                res.setLeadInText(tok.getLeadInText());
                break;

            default:
            	// Unknown keywords are reported with the token's text.
            	throw parserException("Unknown resource type: " + tok.getString());
        }

		return res;
    }

    public DangerResource parseResource(ResFileToken tok)
    	throws Exception
    {
    	// Reads the key after the keyword, with at most one prefix: "compress" or "bloat" as a
    	// compress tag, or "dontAutoTranslate". For example, string compress kTitle "x" gives
    	// cmpTag "compress" and key "kTitle". Null at end of input is passed back.
    	int type = tok.getType();
    	// The keyword token is kept because tok is reused for the key, and the container parser
    	// needs the keyword token.
    	ResFileToken typeTok = tok;

		// Check for the compress tag. If not present, continue on to normal
		// processing.
		boolean dat = false;
		String datLit = null;
		String cmpTag = null;
		String cmpLit = null;
    	tok = eatToken();
    	if (tok == null)
    		return null;

		String key = tok.getString();
		if (key.equals("compress") || key.equals("bloat"))
		{
			cmpTag = key;
			cmpLit = tok.getLeadInText();
			tok = eatToken();
	    	if (tok == null)
	    		return null;
			key = tok.getString();
		}
		else if (key.equals("dontAutoTranslate"))
		{
			dat = true;
			datLit = tok.getLeadInText();
			tok = eatToken();
	    	if (tok == null)
	    		return null;
			key = tok.getString();
		}
		
		// The conditional is taken after the key and before the body, so the resource is tied to
		// the condition active where it starts.
		Conditional cond = getCurrentConditional();
        DangerResource res;

        switch (type)
        {
            case ResFileToken.kTokenType_Bitmap:
                res = parseBitmapResource();
                break;

            case ResFileToken.kTokenType_String:
                res = parseStringResource();
                break;

            case ResFileToken.kTokenType_BitmapArray:
                res = parseBitmapArrayResource();
                break;

            case ResFileToken.kTokenType_StringArray:
                res = parseStringArrayResource();
                break;

            case ResFileToken.kTokenType_Menu:
            {
            	// Sub-parsers read from the same stream and get this parser and its symbol table,
            	// so reading continues where this parser stopped.
            	MenuResourceParser mrp = new MenuResourceParser(m_stream, this);
            	mrp.setSymbolTable(m_symbolTable);
            	res = mrp.parseMenuResource(cond);
            }
            break;

            case ResFileToken.kTokenType_Alert:
            {
            	AlertResourceParser arp = new AlertResourceParser(m_stream, this);
            	arp.setSymbolTable(m_symbolTable);
            	res = arp.parseAlertResource();
            }
            break;

            case ResFileToken.kTokenType_TextInputAlert:
            {
            	TextInputAlertResourceParser tiarp = new TextInputAlertResourceParser(m_stream, this);
            	tiarp.setSymbolTable(m_symbolTable);
            	res = tiarp.parseTextInputAlertResource();
            }
            break;

            case ResFileToken.kTokenType_Sequence:
                res = parseSequenceResource();
                break;

            case ResFileToken.kTokenType_Sound:
                res = parseSoundResource();
                break;

            case ResFileToken.kTokenType_RingToneArray:
            {
				RingToneArrayParser rtap = new RingToneArrayParser(m_stream, this);
				rtap.setSymbolTable(m_symbolTable);
				res = rtap.parseRingToneArray();
            }
            break;

            case ResFileToken.kTokenType_Dialog:
            {
	            DialogResourceParser drp = new DialogResourceParser(m_stream, this);
	            drp.setSymbolTable(m_symbolTable);
				res = drp.parseDialogResource();
            }
            break;

            case ResFileToken.kTokenType_Screen:
            {
	            DialogResourceParser drp = new DialogResourceParser(m_stream, this);
	            drp.setSymbolTable(m_symbolTable);
				res = drp.parseScreenResource();
            }
            break;

            case ResFileToken.kTokenType_SplashScreen:
            {
	            DialogResourceParser drp = new DialogResourceParser(m_stream, this);
	            drp.setSymbolTable(m_symbolTable);
				res = drp.parseSplashScreenResource();
            }
            break;

           case ResFileToken.kTokenType_Container:
            {
	            DialogResourceParser drp = new DialogResourceParser(m_stream, this);
	            drp.setSymbolTable(m_symbolTable);
				res = drp.parseContainerResource(typeTok);
            }
            break;

			case ResFileToken.kTokenType_Int :
				res = parseIntResource();
				break;

			case ResFileToken.kTokenType_Constant:
				// For constants, "private" may follow the key position and "dontAutoTranslate" may
				// follow "private", e.g. constant private dontAutoTranslate kName 5.
				// dontAutoTranslate without "private", whether before it or after, is rejected.
				boolean privConst = key.equals("private");
				if (privConst)
				{
		        	tok = eatToken();
					key = tok.getString();
				}

				if (dat && !privConst)
					throw parserException("dontAutoTranslateConstant is only valid for private constants");

				boolean datConst = key.equals("dontAutoTranslate");
				if (datConst)
				{
					if (!privConst)
						throw parserException("dontAutoTranslateConstant is only valid for private constants");

		        	tok = eatToken();
					key = tok.getString();
				}
				res = parseConstant(privConst, datConst);
				break;

			case ResFileToken.kTokenType_Data :
				res = parseDataResource();
				break;

			case ResFileToken.kTokenType_Event :
				res = parseEvent();
				break;

            default:
                res = null;
        }

		// After the body is read, the conditional, key, compress tag and optional
		// dontAutoTranslate lead-in are applied; tok is the key token here, so the key lead-in is
		// the whitespace before the key.
		res.initConditional(cond);
        res.setKey(key);
        res.setKeyLeadInText(tok.getLeadInText());
        res.setCompressTag(cmpTag, cmpLit);
		if (dat)
			res.setDontAutoTranslate(datLit);
		
        return res;
    }

    private DangerResource parseDataResource()
        throws Exception
    {
        // A data resource may have an integer data type expression before its file name.
        DataResource res = new DataResource(m_resFile.getBasePath());
        
		// Now get the data type in raw int format.
		String wsl = eatWhiteSpace();

		// Check to make sure that there is not a string expected next.
      	char quoteOrValue = nextChar();
		// One character is peeked and put back: a '"' means the file name comes next and no data
		// type is given.
		boolean isString = (quoteOrValue == '"');
		putBackChar(quoteOrValue);
      	if (!isString)
      	{
	        String dataType = eatIntExpression();
			res.setDataType(dataType);
		}
		else
			putBackWhiteSpace(wsl);
		
		// When no data type was given, the whitespace read earlier has been pushed back, so
		// parseFileName takes it as the file name's lead-in.
		parseFileName(res);
		return res;
    }

    private DangerResource parseBitmapResource()
        throws Exception
    {
        BitmapResource res = new BitmapResource(m_resFile.getBasePath());
		parseFileName(res);
        return res;
    }

    private DangerResource parseStringResource()
        throws Exception
    {
        StringResource res = new StringResource();
		// Whitespace before the string is stored apart from the string itself.
		res.setStringLeadInText(eatWhiteSpace());
		res.setString(eatFormattedQuotedString());

        return res;
    }

    private DangerResource parseIntResource()
        throws Exception
    {
        IntResource res = new IntResource();
		// Only spaces and tabs are taken as lead-in before the integer expression.
		res.setValueLeadInText(eatSpacesAndTabs());
		res.setValue(eatIntExpression() );

        return res;
    }

    private DangerResource parseSequenceResource()
        throws Exception
    {
		SequenceResource seq = new SequenceResource(m_resFile.getBasePath());
		parseFileName(seq);
		return seq;
    }

    private DangerResource parseSoundResource()
        throws Exception
    {
		SoundResource snd = new SoundResource(m_resFile.getBasePath());
		parseFileName(snd);
		return snd;
    }

    private DangerResource parseBitmapArrayResource()
        throws Exception
    {
    	// Reads tokens until "endBitmapArray", e.g. bitmapArray kIcons "a.png" "b.png"
    	// endBitmapArray; the end tag's lead-in becomes trailing text, and every other token must
    	// be quoted.
    	BitmapArrayResource bar = new BitmapArrayResource(m_resFile.getBasePath());

    	String endTag = "endBitmapArray";
		for (;;)
		{
			// We should either have the bitmap name or the end of
			// bitmap array tag.
			ResFileToken tok = eatToken();
			if (tok.getString().equals(endTag))
			{
				bar.setTrailingText(tok.getLeadInText());
				break;
			}

			// We should have a bitmap name.
			if (tok.getType() != ResFileToken.kTokenType_QuotedString)
				throw parserException("Expected quoted file name or 'endBitmapArray'.");

			// Only the string text of each quoted token is kept, with its lead-in.
			bar.addBitmap(tok.getString(), tok.getLeadInText());
		}

        return bar;
    }

    private DangerResource parseStringArrayResource()
        throws Exception
    {
        StringArrayResource sar = new StringArrayResource();

    	String endTag = "endStringArray";
		for (;;)
		{
			// We should either have the string name or the end of
			// string array tag.
			ResFileToken tok = eatToken();
			// Same pattern as the bitmap array: the end tag first, then only quoted tokens (type
			// kTokenType_QuotedString) are accepted.
			if (tok.getString().equals(endTag))
			{
				sar.setTrailingText(tok.getLeadInText());
				break;
			}

			// We should have a string name.
			if (tok.getType() != ResFileToken.kTokenType_QuotedString)
				throw parserException("Expected quoted file name or 'endStringArray'.");

			// Unlike bitmap arrays, the whole QuotedString is stored, not just its string text.
			sar.addString(tok.getQuotedString(), tok.getLeadInText());
		}

        return sar;
    }

	private DangerResource parseConstant(boolean flag, boolean dat)
       	throws Exception
	{
	    // flag is the "private" setting and dat the "dontAutoTranslate" setting read in
	    // parseResource(tok).
	    Constant con = new Constant(flag, dat);
		con.setValueLeadInText(eatSpacesAndTabs());
		con.setValue(eatIntExpression() );
        return con;
    }

    // Event types do not parse anything in the resource file.
    private DangerResource parseEvent()
       	throws Exception
	{
        return new Event();
    }

	private DangerResource parseJavaResources()
        throws Exception
    {
        JavaResources res = new JavaResources();
		parseFileName(res);
		return res;
    }

	private DangerResource parsePackage()
        throws Exception
    {
        Package pkg = new Package();
		parseFileName(pkg);
		return pkg;
    }

	private DangerResource parseInterface()
        throws Exception
    {
        // After the file name comes either "dontAutoGenerate" or "range = A to B", then up to two
        // flag keywords: sort order first (1 by value, 2 by key), then 4 for internal or 8 for
        // deprecated.
        Interface inter = new Interface();
		parseFileName(inter);

		// Get auto generate flag.
		ResFileToken tok = eatToken();
		if (tok == null)
		{
			// When input ends right after the file name, auto generation defaults to on.
			inter.setAutoGenerate(true);
			return inter;
		}

		if (tok.getString().equals("dontAutoGenerate"))
			inter.setAutoGenerate(false);
		else if (tok.getString().equals("range"))
		{
			// Parse the range
			eatAssignmentToken();
			// For range = 100 to 200, the values "100" and "200" are read with eatString; any word
			// other than "to" between them is an error.
			inter.setRangeFrom(eatString());

			String ntok = eatToken().getString();

			if(!ntok.equals("to"))
				throw parserException("Error parsing interface range");

			inter.setRangeTo(eatString());
		}
		else
		{
			// Assume the token is for the interface flags.
			putBackToken(tok);
			inter.setAutoGenerate(true);
		}

		// Start to parse the flags
		tok = eatKeywordToken();
		if (tok == null)
			return inter;

		switch ( tok.getType() )
		{
			case ResFileToken.kTokenType_SortByValue:
				inter.setFlag ( 1 );
				break;

			case ResFileToken.kTokenType_SortByKey:
				inter.setFlag ( 2 );
				break;

			default:
				// A token that is not a flag is put back; it starts the next resource, which the
				// parse loop reads next.
				putBackToken(tok);
				break;
		}

		// only read the second flag if it is present
		tok = eatKeywordToken();
		if (tok == null)
			return inter;

		switch ( tok.getType() )
		{
			case ResFileToken.kTokenType_Internal:
				inter.setFlag ( 4 );
				break;


			case ResFileToken.kTokenType_Deprecated:
				inter.setFlag ( 8 );
				break;


			default:
				putBackToken(tok);
				break;
		}
		return inter;
    }

	private DangerResource parseEventInterface()
        throws Exception
    {
        // Same grammar and flag values as parseInterface, with event-specific error text.
        EventInterface event = new EventInterface();
		parseFileName(event);

		// Get auto generate flag.
		ResFileToken tok = eatToken();
		if (tok == null)
		{
			event.setAutoGenerate(true);
			return event;
		}

		if (tok.getString().equals("dontAutoGenerate"))
			event.setAutoGenerate(false);
		else if (tok.getString().equals("range"))
		{
			// Parse the range
			eatAssignmentToken();
			event.setRangeFrom(eatString());

			String ntok = eatToken().getString();

			if(!ntok.equals("to"))
				throw parserException("Error parsing event range");

			event.setRangeTo(eatString());
		}
		else
		{
			// Assume the token is for the eventInterface flags.
			putBackToken(tok);
			event.setAutoGenerate(true);
		}

		// Start to parse the flags
		tok = eatKeywordToken();
		if (tok == null)
			return event;

		switch ( tok.getType() )
		{
			case ResFileToken.kTokenType_SortByValue:
				event.setFlag ( 1 );
				break;

			case ResFileToken.kTokenType_SortByKey:
				event.setFlag ( 2 );
				break;

			default:
				putBackToken(tok);
				break;
		}

		// only read the second flag if it is present
		tok = eatKeywordToken();
		if (tok == null)
			return event;

		switch ( tok.getType() )
		{
			case ResFileToken.kTokenType_Internal:
				event.setFlag ( 4 );
				break;


			case ResFileToken.kTokenType_Deprecated:
				event.setFlag ( 8 );
				break;


			default:
				putBackToken(tok);
				break;
		}
		return event;
    }

	private DangerResource parseInclude()
        throws Exception
    {
        IncludeFile inc = new IncludeFile();
		parseFileName(inc);
		return inc;
    }

	private DangerResource parseImport()
        throws Exception
    {
        ImportFile imp = new ImportFile();
		parseFileName(imp);
		return imp;
    }

	private DangerResource parseSourceDir()
        throws Exception
    {
        SourceDir src = new SourceDir();
		parseFileName(src);
		// The source directory is also registered on the ResourceFile, besides being returned as a
		// resource.
		m_resFile.setSourceDir(src);
		return src;
    }

	private void parseFileName(DangerResource res)
		throws Exception
	{
		ResFileToken tok = eatToken();

		// dontAutoTranslate may come before the quoted file name. Only a quoted token (type
		// kTokenType_QuotedString) is accepted as the name.
		if (tok.getString().equals("dontAutoTranslate"))
		{
			res.setDontAutoTranslate(tok.getLeadInText());
			tok = eatToken();
		}

		if (tok.getType() != ResFileToken.kTokenType_QuotedString)
			throw parserException("Expected quoted string");
		// The lead-in before the quoted token and its value are recorded; a non-quoted token is an
		// error.
		res.setFileNameLeadInText(tok.getLeadInText());
		res.setFileName(tok.getQuotedString().getValue());
	}

    protected void parseShortcut(DangerResource res)
        throws Exception
    {
        // Modifier keywords menu, shift, alt and nonMenu are recorded as flags until a
        // non-modifier token arrives, which is the shortcut key and ends the loop. For menu shift
        // X, two flags are set, then X becomes the shortcut.
        boolean done = false;

        while (!done)
        {
            // The conditional is read again on each pass, so each flag and the key carry the
            // condition active where they appear.
            Conditional cond = getCurrentConditional();
            ResFileToken tok = eatShortcutOptionToken();
            String litText = tok.getLeadInText();

            switch (tok.getType())
            {
                case ResFileToken.kTokenType_Menu:
            		res.setShortcutFlag("menu",
            							litText, cond);
                    break;

                case ResFileToken.kTokenType_Shift:
            		res.setShortcutFlag("shift",
            							litText, cond);
                    break;

            	case ResFileToken.kTokenType_Alt:
	            		res.setShortcutFlag("alt",
	            							litText, cond);
	            	break;
	
            	case ResFileToken.kTokenType_NonMenu:
	            		res.setShortcutFlag("nonMenu",
	            							litText, cond);
	            	break;

                default:
            		res.setShortcut(tok.getString(), litText, cond);
                    done = true;
            }
        }
    }

	void putBackToken(ResFileToken tok)
	{
		// There is a single slot: a second put-back before eatToken replaces the first token.
		m_currToken = tok;
	}

	ResFileToken eatToken()
		throws Exception
	{
		ResFileToken tok = null;
		// A put-back token is returned before anything is read from the stream.
		if (m_currToken != null)
		{
			tok = m_currToken;
			m_currToken = null;
			return tok;
		}

		// Eat all the whitespace up to the token text (string).
		String lit = eatWhiteSpace();

		char peekChar = nextChar();
		// '\0' marks end of input: the whitespace read is saved as trailing text and null is
		// returned.
		if (peekChar == '\0')
		{
			m_trailingText = lit;
			return null;
		}

		if (peekChar == '\"')
		{
			// Mark that it is a quoted string.
			putBackChar(peekChar);
			// Only quoted strings get a type here (kTokenType_QuotedString). Other tokens stay
			// untyped until eatKeywordToken looks them up in KeywordTable.
			QuotedString qs = eatFormattedQuotedString();
			if (qs != null)
			{
				tok = new ResFileToken();
				tok.setType( ResFileToken.kTokenType_QuotedString );
				tok.setQuotedString(qs);
				tok.setLeadInText(lit);
				return tok;
			}
			// If no quoted string could be read, null is returned as at end of input.
			return null;
		}

		// First set the lit text.
		putBackChar(peekChar);
		tok = new ResFileToken();
		tok.setLeadInText(lit);

		String key = eatString();
		tok.setString(key);

		return tok;
	}

	ResFileToken eatKeywordToken()
		throws Exception
	{
		// Same as eatToken, but the token's type is set from KeywordTable, so callers can switch
		// on it.
		ResFileToken tok = eatToken();
		if (tok != null)
			KeywordTable.setTokenType(tok);
		return tok;
	}

	public String getTrailingText()
	{
		// The text after the last item, set when a loop reached end of input or a closing token.
		return m_trailingText;
	}

	ResFileToken eatShortcutOptionToken()
		throws Exception
	{
		ResFileToken tok = eatToken();
        if ( tok == null )
            return null;

		String key = tok.getString();

		// Keywords are typed; other tokens keep their raw text and no keyword type.
		boolean isKeyword = KeywordTable.setTokenType ( tok );

		if ( !isKeyword )
		{
			// A space shortcut is written as ' ': after a "'" token, a space then a closing quote
			// are consumed and the token string becomes "' '".
			if (key.equals("'") && nextChar() == ' ')
			{
				if (nextChar() != '\'')
					throw parserException("Unknown shortcut format.");
				
				// Use a quoted string to represent a space shortcut.
				tok.setString("' '");
			}
		}

		return tok;
	}

	/**
	 * One-token pushback slot filled by putBackToken and emptied by the next eatToken.
	 */
	protected ResFileToken m_currToken = null;
	private String m_trailingText      = null;
}
