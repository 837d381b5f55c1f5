package tools.dre;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * Parses resource files
 */

public class DangerParser
{
    public DangerParser(InputStream stream)
    {
        this(stream, null);
    }

    public DangerParser(InputStream stream, ResourceFile file)
    {
        m_stream = stream; m_file = file;
        // Lines are numbered from 1.
        m_lineNumber = 1;
        m_currentConditional = new Conditional();
    }

    public boolean parseBOM()
    {
        try
        {
            // A UTF-8 byte order mark is the three bytes EF BB BF. Only the first is compared, and
            // the next two are consumed as the rest of the mark.
            int nBOM = m_stream.read();
            if (nBOM != 0xef)
            {
                // Any other first byte is handed back so the first real read sees it.
                putBackChar((nBOM == -1) ? 0 : nBOM);
                return false;
            }
            nextChar();
            nextChar();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    public void setSkipConditionals(boolean skipConditionals)
    {
        m_skipConditionals = skipConditionals;  // Skip #ifs that I don't need.
    }

    public void setSymbolTable(SymbolTable symbolTable)
    {
        m_symbolTable = symbolTable;
    }

    void incrementLineNumber()
    {
        m_lineNumber++;
    }

    int getLineNumber()
    {
        return m_lineNumber;
    }

    Conditional getCurrentConditional()
    {
        return m_currentConditional;
    }

    Exception parserException(String strError)
    {
        // The line is the one counted so far, so an error found after a line break was eaten
        // reports the following line.
        return new Exception("Line " + getLineNumber() + ": " + strError);
    }


    String nextUTF8Char() throws Exception
    {
        char ch = nextChar();
        if (ch < 0x80)
           return Character.toString(ch);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(ch);
        ch = nextChar();
        // This collects the lead byte and every following byte of 0x80 or above, so two adjacent
        // non-ASCII characters come back together in one string. Example: bytes C3 A9 decode to
        // "é".
        while (ch >= 0x80)
        {
            baos.write(ch);
            ch = nextChar();
        }
        // The first byte below 0x80 is not part of the sequence and is left for the next read.
        putBackChar(ch); // Last non-UTF char
        byte[] utf = baos.toByteArray();
        return new String(utf, 0, baos.size(), "UTF8");
    }
    char nextChar()
    {
        // One character of pushback. m_lastChar holds it, and 0 means the slot is empty. A second
        // putBackChar before a read overwrites the first, and putting back 0 (end of input) just
        // leaves the slot empty.
        if (m_lastChar != 0)
        {
            int lastChar = m_lastChar;
            m_lastChar = 0;
            return (char)lastChar;  // Last charcater
        }
        int nChar;
        try {
            // Bytes come back one per char (0-255) and are not decoded. A multi-byte UTF-8
            // character arrives as several chars of 0x80 or above, so callers that keep text
            // gather those bytes and decode them as UTF-8.
            nChar = m_stream.read();
        } catch (IOException e) {
            // A read failure is reported like end of input, since every caller treats 0 as "no
            // more characters".
            return 0;
        }
        if (nChar == -1)
            return 0;   // EOF
        return (char)nChar;
    }
    void putBackChar(int nChar)
    {
        m_lastChar = nChar;
    }

    void putBackWhiteSpace(String strWhiteSpace)
    {
        // An empty string is not stored, since eatWhiteSpace would otherwise return it in place of
        // the real whitespace that follows.
        if (strWhiteSpace.length() == 0)
            return;
        // There is a single slot. The next eatWhiteSpace returns this text as is, without reading
        // or counting lines again, since those lines were counted when it was first eaten.
        m_lastWhiteSpace = strWhiteSpace;
    }

    /**
     * Eats a 'EQUAL' token.
     */
    void eatAssignmentToken() throws Exception
    {
        eatCharacterToken('=');
    }
    /**
     * Eats a ':' token.
     */
    void eatColonToken() throws Exception
    {
        eatCharacterToken(':');
    }
    /**
     * Eats a character off the token stream
     */
    void eatCharacterToken(char token) throws Exception
    {
        eatWhiteSpace();

        char ch = nextChar();   // Char token
        if (ch != token)
            throw parserException("Expected '" + token + "' but got " + ch);
    }

    /**
     * Gets everything up to (but not including) the specified char.
     */
    String eatToChar(char stopChar) throws Exception
    {
        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        // The stop character is put back, not consumed.
        StringBuffer strBuff = new StringBuffer();
        while ((ch != stopChar) && (ch != 0))
        {
            strBuff.append(ch);
            ch = nextChar();
        }
        putBackChar(ch);
        return new String(strBuff);
    }
    /**
     * Eats a <STRING> token and returns the string..
     */
    String eatString() throws Exception
    {
        String strWhiteSpace = eatWhiteSpace();

        char ch = (strWhiteSpace.endsWith("/") && !strWhiteSpace.endsWith("*/")) ? '/' : nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        StringBuffer strBuff = new StringBuffer();
        // This returns "" (not null) when the first character is already a delimiter, and that
        // delimiter is put back. null only means end of input. '+' ends the token, so "A+B" reads
        // as two parts.
        while ((ch != '\0') &&
                (!Character.isWhitespace(ch)) &&
                (ch != ':') &&
                (ch != '=') &&
                (ch != '<') &&
                (ch != '>') &&
                (ch != '+')
                )
        {
            strBuff.append(ch);
            ch = nextChar();
        }
        putBackChar(ch);

        return new String(strBuff);
    }
    /**
     * Eats a <STRING> token and returns the string..
     */
    String eatPHPString() throws Exception
    {
        eatWhiteSpace();

        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        StringBuffer strBuff = new StringBuffer();
        // This matches eatString but stops at ';' and '.' instead of at '<', '>' and '+'.
        while ((ch != '\0') &&
                (!Character.isWhitespace(ch)) &&
                (ch != ':') &&
                (ch != '=') &&
                (ch != ';') &&
                (ch != '.')
                )
        {
            strBuff.append(ch);
            ch = nextChar();
        }
        putBackChar(ch);

        return new String(strBuff);
    }
    /**
     * Eats a RsrcString token and returns the RsrcString..
     */
    RsrcString eatRsrcString() throws Exception
    {
        String strWhiteSpace = eatWhiteSpace();

        char ch = (strWhiteSpace.endsWith("/") && !strWhiteSpace.endsWith("*/")) ? '/' : nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        // The conditional is captured before the token is read, so the string belongs to the
        // conditional in force where it starts.
        Conditional currentConditional = getCurrentConditional();
        StringBuffer strBuff = new StringBuffer();
        while ((ch != '\0') &&
                (!Character.isWhitespace(ch)) &&
                (ch != ':') &&
                (ch != '=')
                )
        {
            strBuff.append(ch);
            ch = nextChar();
        }
        putBackChar(ch);

        return new RsrcString(strBuff, currentConditional);
    }
    /**
     * Eats a <STRING> token and returns the string..
     */
    String eatJavaIdentifierString() throws Exception
    {
        eatWhiteSpace();

        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        StringBuffer strBuff = new StringBuffer();
        // If the first character is not an identifier character, the result is "" and that
        // character is put back.
        while (Character.isJavaIdentifierPart(ch))
        {
            strBuff.append(ch);
            ch = nextChar();
        }
        putBackChar(ch);

        return new String(strBuff);
    }
    /**
     * Eats a NUMBER token and returns its value.
     */
    int eatNumber() throws Exception
    {
        int nNumber = 0;

        eatWhiteSpace();

        char ch = nextChar();       // First char

        if (ch == 0)
            return 0;        // EOF
        boolean bNegative = false;
        // A space is allowed between the sign and the digits, so "- 5" reads as -5.
        if (ch == '-')
        {
            bNegative = true;
            eatWhiteSpace();
            ch = nextChar();       // First char
        }
        // Digits accumulate in an int with no overflow check. The character after the last digit
        // is consumed, not put back, and a number may end at end of input.
        while (Character.isDigit(ch))
        {
            nNumber = nNumber * 10;
            nNumber = nNumber + ((int)ch - (int)'0');
            ch = nextChar();   // Next char
            if (ch == 0)
                break;   // EOF
        }
        if (bNegative)
            nNumber = -nNumber;
        return nNumber;
    }
    /**
     * Eat whitespace, '=', whitespace, and then eat an integer with an optional negative sign.
     * @return string The int string.
     */
    String eatAssignedInt() throws Exception
    {
        eatAssignmentToken();
        return eatIntExpression();
    }
    /**
     * Eat whitespace, '=', whitespace, and then eat an integer with an optional negative sign.
     * @return The int RsrcString.
     */
    RsrcString eatAssignedIntWithConditional() throws Exception
    {
        eatAssignmentToken();
        return eatIntExpressionWithConditional();
    }
    /**
     * Eat an integer expression with no lead-in text.
     */
    RsrcString eatIntExpressionWithConditional() throws Exception
    {
        eatSpacesAndTabs();
        Conditional conditional = getCurrentConditional();
        String strInt = eatIntExpressionWithLeadInText();
        return new RsrcString(strInt, conditional);
    }
    /**
     * Eat an integer expression with no lead-in text.
     */
    String eatIntExpression() throws Exception
    {
        eatSpacesAndTabs();
        return eatIntExpressionWithLeadInText();
    }

    /**
     * Gobbles up an integer constant expression.
     * This is a terribly inefficient parser.
     */
    String eatIntExpressionWithLeadInText() throws Exception
    {
        // This returns the expression's text, not its value. Spacing and comments between terms
        // are kept so the text can be written back.
        StringBuffer strBuffer = new StringBuffer();
        String strExpr = eatIntTerm();
        strBuffer.append(strExpr);
        while (true)
        {
            String strWhiteSpace = eatWhiteSpace();
            char ch;
            // eatWhiteSpace consumed a '/' that did not open a comment and left it at the end of
            // the whitespace, so it is taken as the operator and removed from the whitespace.
            // Example: "4 / 2" gives whitespace " /", so ch is '/' and the kept whitespace is " ".
            if (strWhiteSpace.endsWith("/"))
            {   // "/ *" is really a comment not a divide.
                ch = '/';   // Divide followed by a comment - but I already ate the comment
                strWhiteSpace = strWhiteSpace.substring(0, strWhiteSpace.length() - 1);  // Don't include the divide slash
            }
            else
                ch = nextChar();
            if ((ch == '+') || (ch == '-') || (ch == '*')
                || (ch == '/') || (ch == '|')
                )
            {
                strBuffer.append(strWhiteSpace);
                strBuffer.append(ch);
                strExpr = eatIntTerm();
                strBuffer.append(strExpr);
            }
            else if (ch == '<')
            {
                // Only "<<" and ">>" are accepted; a lone '<' or '>' is an error.
                if (nextChar() != '<')
                    throw parserException("Illegal '<' character.  Use '<<' for shift.");
                strBuffer.append(strWhiteSpace);
                strBuffer.append("<<");
                strExpr = eatIntTerm();
                strBuffer.append(strExpr);
            }
            else if (ch == '>')
            {
                if (nextChar() != '>')
                    throw parserException("Illegal '>' character.  Use '>>' for shift.");
                strBuffer.append(strWhiteSpace);
                strBuffer.append(">>");
                strExpr = eatIntTerm();
                strBuffer.append(strExpr);
            }
            else
            {
                // Both the whitespace and the character after the expression are given back, so
                // the next token starts exactly where the expression ended.
                putBackWhiteSpace(strWhiteSpace);
                putBackChar(ch);
                return new String(strBuffer);
            }
        }
    }
    /**
     * Gobbles up an integer constant term.
     */
    String eatIntTerm() throws Exception
    {
        String strTerm = eatExprSingleton();
        // A lone "-" is a unary minus and takes the term that follows. A "(" takes a full
        // expression and then one more singleton, expected to be ")". Example: "-(1+2)" yields
        // "-", then "(", "1+2" and ")".
        if (strTerm.endsWith("-"))
        {
            strTerm += eatIntTerm();
        }
        else if (strTerm.endsWith("("))
        {
            strTerm += eatIntExpressionWithLeadInText();
            strTerm += eatExprSingleton();
        }
        return strTerm;
    }
    /**
     * Gobbles up an integer identifier or (constant, hex number, or parenthesized expression.
     */
    String eatExprSingleton() throws Exception
    {
        String strExpr = "";
        // Leading spaces and tabs belong to the returned text so spacing is kept.
        strExpr = strExpr + eatSpacesAndTabs();

        char ch = nextChar();

        if (ch == 0)
            return strExpr;             // EOF

        switch(ch)
        {
            case '(':   // Expression -- pass along.
            case ')':   // Expression -- pass along.
            case '+':
            case '-':
            case '*':
            case '/':
                strExpr = strExpr + ch;
                return strExpr;                 // Single operator
            default:
                break;      // Operand
        }

        boolean bEOE = false;   // EOE is end of expression token
        while (bEOE == false)
        {
            // '|', '<' and '>' do not end an operand, so "1|2" without spaces is a single operand.
            switch (ch)
            {
                case 0:
                case '+':
                case '-':
                case '*':
                case '/':
                case '(':
                case ')':
                case ':':
                case '=':
                    bEOE = true;
                    break;
                default:
                    if (Character.isWhitespace(ch))
                        bEOE = true;
                    break;
            }
            if (bEOE == false)
            {
                strExpr = strExpr + ch;
                ch = nextChar();
            }
            else
                putBackChar(ch);
        }
        return strExpr;
    }

    /**
     * Eat a 'char' or 'String'.
     */
    String eatStringOrQuotedChar() throws Exception
    {
        eatWhiteSpace();

        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        String strChar = null;
        if (ch == '\'')
        {
            strChar = "";
            strChar = strChar + ch;     // Tick
            ch = nextChar();       // Char token
            while ((ch != '\'') && (ch != 0))
            {
                strChar = strChar + ch;     // Char
                ch = nextChar();       // Char token
            }
            strChar = strChar + "'";     // Tick
        }
        else
        {
            putBackChar(ch);
            strChar = eatString();
        }

        return strChar;
    }
    /**
     * Eats a NUMBER token of the specified base.
     */
    int eatNumberWithBase(int base)
    {
        int nNumber = 0;

        while (true)
        {
            char ch = nextChar();   // Next char
            switch (ch)
            {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                    // Example in base 16: "1F" gives 1*16 + 15 = 31. The character that ends the
                    // number is consumed.
                    nNumber = (nNumber * base) + ((int)ch - (int)'0');
                    break;
                case '8':
                case '9':
                    if (base < 10)
                        return nNumber;
                    nNumber = (nNumber * base) + ((int)ch - (int)'0');
                    break;
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    if (base < 16)
                        return nNumber;
                    nNumber = (nNumber * base) + ((int)ch - (int)'a' + 10);
                    break;
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    if (base < 16)
                        return nNumber;
                    nNumber = (nNumber * base) + ((int)ch - (int)'A' + 10);
                    break;
                default:
                    return nNumber;
            }
        }
    }
    /**
     * Eats spaces and tabs.
     */
    String eatSpacesAndTabs() throws Exception
    {
        StringBuffer strBuffer = new StringBuffer();

        char ch;
        while (true)
        {
            ch = nextChar();
            if ((ch == ' ') || (ch == '\t'))
                strBuffer.append(ch);
            else
                break;
        }
        putBackChar(ch);

        return new String(strBuffer);
    }
    /**
     * Skips and eats white spaces and comments.
     */
    String eatWhiteSpace() throws Exception
    {
        boolean bEndOfWhiteSpace = false;
        // Whitespace given back by putBackWhiteSpace is returned first. A character pushed back
        // alongside it stays pending for the next read.
        if (m_lastWhiteSpace != null)
        {
            String strTemp = m_lastWhiteSpace;
            m_lastWhiteSpace = null;
            return strTemp;
        }
        StringBuffer strBuffer = new StringBuffer();
        boolean bLastCR = true;
        char ch = 0;
        while (!bEndOfWhiteSpace)
        {
            char chPrevious = ch;
            ch = nextChar();
            if (ch == 0)
                break;   // EOF
            // m_commentChar and m_directiveChar default to '\0', which never matches here because
            // 0 ends the loop above. Comments and directives are recognised only once a subclass
            // sets them to another character.
            if (ch == m_commentChar)
            {
                // Comments and directives are returned as part of the whitespace so callers can
                // keep the file's text unchanged.
                strBuffer.append(eatComment());
                bEndOfWhiteSpace = false;        // Reset those that I am allowed to set.
                bLastCR = false;
            }
            else if (ch == m_directiveChar)
            {
                strBuffer.append(eatPreprocessorLine());
                bEndOfWhiteSpace = false;        // Reset those that I am allowed to set.
            }
            else if (ch == '/')
            {
                String strCStyleComment = eatCStyleComment();
                if (strCStyleComment != null)
                {
                    strBuffer.append(strCStyleComment);
                    bEndOfWhiteSpace = false;        // Reset those that I am allowed to set.
                    bLastCR = false;
                }
                else
                {
                    // A '/' that does not start a comment is consumed and left at the end of the
                    // returned text. Callers that may meet a divide check for a trailing "/" and
                    // use it.
                    strBuffer.append("/");         // Just a divide character
                    bEndOfWhiteSpace = true;        // End of whitespace
                }
            }
            else if (Character.isWhitespace(ch) == false)
            {
                putBackChar(ch);
                bEndOfWhiteSpace = true;
            }
            else
            {
                strBuffer.append(ch);
                if (ch == '\n')
                {
                    // A CR-LF or LF-CR pair counts as one line. Clearing ch stops the second
                    // character of the pair from pairing with a third, so "\r\n\r" counts two
                    // lines.
                    if (chPrevious != '\r')
                        incrementLineNumber();
                    else
                        ch = 0;     // Lf-Cr don't generate extra line.
                }
                else if (ch == '\r')
                {
                    if (chPrevious != '\n')
                        incrementLineNumber();
                    else
                        ch = 0;     // Cr-LF don't generate extra line.
                }
            }
        }

        return new String(strBuffer);
    }

    /**
     * Eats a comment to the end of the line.
     */
    protected String eatComment() throws Exception
    {
        String strBuffer = "";

        // The returned text always starts with '#', whatever character opened the comment.
        // eatToEndOfLine consumes the line break and counts the line.
        strBuffer = strBuffer + '#';

        strBuffer += eatToEndOfLine();
        return strBuffer;
    }

    /**
     * Eats preprocessor directive to end of line.
     */
    protected String eatPreprocessorLine() throws Exception
    {
        String strBuffer = "";

        strBuffer = strBuffer + '@';
        strBuffer += eatWhiteSpace();     // Generally no white space, but parse this in case
        String strDirective = eatString();     // Directive
        strBuffer += strDirective;
        if (strDirective.equals("ELSE"))
        {
            char chNext = nextChar();   // White space
            // "ELSE IF", with spaces or tabs between the words on one line, is treated as ELSEIF.
            // "ELSEIF" written as one word already comes from eatString.
            while ((Character.isWhitespace(chNext) == true) && (chNext != '\n'))
            {
                strBuffer = strBuffer + chNext;
                chNext = nextChar();   // White space
            }
            if (chNext == 'I')
            {
                strBuffer = strBuffer + chNext; // 'I'
                chNext = nextChar();   // 'F'
                strBuffer = strBuffer + chNext; // 'F'
                if (chNext == 'F')
                    strDirective = "ELSEIF";
            }
            else
                putBackChar(chNext);    // It is what I thought it was
        }

        if ((strDirective.equals("IF")) || (strDirective.equals("ELSEIF")) )
        {
            // In skip mode, once a branch of this conditional was taken, later ELSEIF conditions
            // are not evaluated. The rest of the line and the branch body are read through to the
            // next directive.
            if ((m_skipConditionals) && (m_elseClauseCaught) && (strDirective.equals("ELSEIF")))
            {
                strBuffer += eatToEndOfLine();
                strBuffer += eatToNextPreprocessorLine();
                return strBuffer;
            }
            if ((m_skipConditionals) && (strDirective.equals("IF")))
            {   // A nested conditional starts with no branch taken.
                m_elseClauseStack.push(m_elseClauseCaught);
                m_elseClauseCaught = false;
            }
            strBuffer += eatWhiteSpace();       // First white space
            String strVariableName = eatString();   // Variable name
            strBuffer += strVariableName;
            strBuffer += eatWhiteSpace();       // Second white space

            int nOp = 0;
            char ch = nextChar();
            switch(ch)
            {
            case '=':
                strBuffer = strBuffer + ch;
                nOp = CHECK_EQUAL;
                break;
            case '<':
                strBuffer = strBuffer + ch;
                ch = nextChar();
                if (ch == '=')
                {
                    nOp = CHECK_LESS_THAN_OR_EQUAL;
                    strBuffer = strBuffer + ch;
                }
                else
                {
                    nOp = CHECK_LESS_THAN;
                    putBackChar(ch);
                }
                break;
            case '>':
                strBuffer = strBuffer + ch;
                ch = nextChar();
                if (ch == '=')
                {
                    nOp = CHECK_GREATER_OR_EQUAL;
                    strBuffer = strBuffer + ch;
                }
                else
                {
                    nOp = CHECK_GREATER_THAN;
                    putBackChar(ch);
                }
                break;
            case '!':
                strBuffer = strBuffer + ch;
                ch = nextChar();
                if (ch == '=')
                {
                    nOp = CHECK_NOT_EQUAL;
                    strBuffer = strBuffer + ch;
                }
                else
                {
                    throw parserException("Expected '!='");
                }
                break;
            default:
                throw parserException("Expected '=', '!=', '>', '>=', '<', or '<='");
            }

            strBuffer += eatWhiteSpace();       // Second white space
            // Comparisons below are made against this expanded value, not against the variable
            // name.
            String strVariableValue = ResourceEditor.s_editor.pathMacroExpand(strVariableName, 0, m_file);
            boolean bEqualCheck = false;
            if (nOp == CHECK_NOT_EQUAL)
                bEqualCheck = true;

            // The value is either a braced, comma-separated list or a single value. List items are
            // read as Java identifiers, so "2.5" cannot appear in a list. The single form uses
            // eatString and accepts it.
            ch = nextChar();    // Next (can be many matches inside "{...}")
            if (ch == '{')
            {
                strBuffer = strBuffer + ch;
                do
                {
                    strBuffer += eatWhiteSpace();   // Third white space
                    String strVariableValueCheck = eatJavaIdentifierString();
                    if (strVariableValueCheck == null)
                        throw parserException("Unterminated '{' list in IF directive.");
                    strBuffer += strVariableValueCheck;

                    // With "!=" the result stays true only while the value differs from every
                    // item. With any other operator it becomes true as soon as one item satisfies
                    // it. Example: value "b" with "= {a, b}" is true, and with "!= {a, b}" it is
                    // false.
                    if (nOp == CHECK_NOT_EQUAL)
                    {
                        if (bEqualCheck == true)   // Continue the loop until it is true
                            bEqualCheck = checkDirective(strVariableValue, strVariableValueCheck, nOp);
                    }
                    else
                    {
                        if (bEqualCheck == false)   // Continue the loop until it is true
                            bEqualCheck = checkDirective(strVariableValue, strVariableValueCheck, nOp);
                    }

                    strBuffer += eatWhiteSpace();   // Fourth white space
                    // Any character between items acts as a separator, and the list ends only at
                    // '}'; end of input before it is an error.
                    ch = nextChar();    // Comma or '}'
                    if (ch == 0)
                        throw parserException("Unterminated '{' list in IF directive.");
                    strBuffer = strBuffer + ch;
                } while (ch != '}');
            }
            else
            {
                putBackChar(ch);
                String strVariableValueCheck = eatString();
                strBuffer += strVariableValueCheck;
                bEqualCheck = checkDirective(strVariableValue, strVariableValueCheck, nOp);
            }

            strBuffer += eatToEndOfLine();          // End of the line

            // This is replaced by a clone rather than changed in place, because tokens read
            // earlier keep a reference to the conditional that was current when they were read.
            m_currentConditional = (Conditional)m_currentConditional.clone();   // New value
            m_currentConditional.addConditional(strDirective, strBuffer);
            if (m_skipConditionals)
            {
                // The taken branch is parsed normally, and the flag makes later ELSEIF and ELSE
                // branches be skipped. A false branch's body is appended to the returned text, so
                // callers receive it as whitespace and never parse it.
                if (bEqualCheck)
                    m_elseClauseCaught = true;      // If "skip conditionals" and the 'if' part was dumped, don't dump the 'else' part.
                else
                    strBuffer += eatToNextPreprocessorLine();
            }
            return strBuffer;
        }
        else if (strDirective.equals("ELSE"))
        {
            strBuffer += eatToEndOfLine();          // End of the line
            m_currentConditional = (Conditional)m_currentConditional.clone();   // New value
            m_currentConditional.addConditional(strDirective, strBuffer);
            // In skip mode the ELSE body is parsed only when no earlier branch of this conditional
            // was taken.
            if (m_skipConditionals)
                if (m_elseClauseCaught)
                    strBuffer += eatToNextPreprocessorLine();   // If "skip conditionals" and the 'if' part was dumped, don't dump the 'else' part.
            return strBuffer;
        }
        else if (strDirective.equals("ENDIF"))
        {
            strBuffer += eatToEndOfLine();          // End of the line
            m_currentConditional = (Conditional)m_currentConditional.clone();   // New value
            m_currentConditional.endConditionalPhrase();
            // ENDIF restores the taken-branch flag of the enclosing conditional.
            if (m_skipConditionals)
                m_elseClauseCaught = m_elseClauseStack.isEmpty() ? false : m_elseClauseStack.pop();     // This conditional is over.
            return strBuffer;
        }
        else
        {
            new Exception().printStackTrace();
            throw parserException("Illegal preprocessor directive: " + strDirective);
        }
    }
    /**
     * Eat until the next preprocessor line.
     */
    protected String eatToNextPreprocessorLine() throws Exception
    {
        String strBuffer = "";
        // This stops at '@' only at the start of a line, after optional spaces and tabs. The '@'
        // is put back so the directive that follows is read normally. Reaching end of input
        // instead means the branch was never closed.
        strBuffer += eatToCharAtStartOfLine('@');
        char chDirective = nextChar();
        if (chDirective != '@')
            throw parserException("Unterminated IF or ELSE statement.");
        putBackChar(chDirective);
        return strBuffer;
    }
    /**
     * Check this "if" directive.
     * @param strVariableValue The value of the variable.
     * @param strVariableValueCheck The value to check.
     * @param nOp The operation.
     * @return true if function should return 'true', false if checking continuing (loop case).
     */
    private static boolean checkDirective(String strVariableValue, String strVariableValueCheck, int nOp)
    {
        // For "=" and "!=" the comparison is exact text equality, case included.
        if ((nOp == CHECK_EQUAL) || (nOp == CHECK_NOT_EQUAL))
        {
            if (strVariableValue.equals(strVariableValueCheck))
            {   // They are equal
                if (nOp == CHECK_EQUAL)
                    return true;
                return false;
            }
            else
            {   // They are not equal
                if (nOp == CHECK_NOT_EQUAL)
                    return true;
                return false;
            }
        }
        else
        {   // All other operations - try to do a numeric compare
            // Ordering operators compare numerically, and if either side is not a number the test
            // is false. Example: "10" > "9" is true here, though as strings "10" sorts first.
            double dVal = 0, dValCheck = 0;
            try {
                dVal = Double.parseDouble(strVariableValue);
                dValCheck = Double.parseDouble(strVariableValueCheck);
            } catch (Exception ex) { // Don't bother to check, these are not numeric values
                return false;
            }
            switch (nOp)
            {
                case CHECK_GREATER_THAN:
                    return (dVal > dValCheck);
                case CHECK_GREATER_OR_EQUAL:
                    return (dVal >= dValCheck);
                case CHECK_LESS_THAN:
                    return (dVal < dValCheck);
                case CHECK_LESS_THAN_OR_EQUAL:
                    return (dVal <= dValCheck);
            }
        }
        return false;
    }

    /**
     * Eats a C-style comment ("//" to the end of the line, or up to the closing "*&#47;").
     * Returns null if the slash does not start a comment.
     */
    protected String eatCStyleComment() throws Exception
    {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append('/');
        char chComment = nextChar();
        if (chComment == '/')
        {
            strBuffer.append('/');
            strBuffer.append(eatToEndOfLine());
            return new String(strBuffer);
        }
        // The character after the slash is given back, and null tells the caller the slash was not
        // a comment.
        if (chComment != '*')
        {
            putBackChar(chComment);
            return null;
        }
        // Till next '*' '/'
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        strBuffer.append('*');

        char ch = 0;
        while (true)    // Look for */
        {
            // Line breaks are counted here, which keeps line numbers right across a
            // multi-line comment.
            String strWhiteSpace = eatCommentWhiteSpace();    // Skip over the whitespace.
            if (strWhiteSpace.length() > 0)
            {
                strBuffer.append(new String(baos.toByteArray(), 0, baos.size(), "UTF8"));
                baos.reset();    // Start over
                strBuffer.append(strWhiteSpace);
            }
            ch = nextChar();
            if (ch == 0)
                throw parserException("Unterminated comment");
            baos.write(ch);
            if (ch == '*')
            {
                strBuffer.append(new String(baos.toByteArray(), 0, baos.size(), "UTF8"));
                baos.reset();    // Start over
                ch = nextChar();
                if (ch == 0)
                    throw parserException("Unterminated comment");
                if (ch == '/')
                {
                    strBuffer.append(ch);
                    break;
                }
                putBackChar(ch);
            }
        }
        return new String(strBuffer);
    }
    /**
     * Eats a "xxx" token with support for escape sequences.
     */
    String eatQuotedString() throws Exception
    {
        return eatFormattedQuotedString().getValue();
    }

    /**
     * Eats spaces, tabs and line breaks only, counting each line once.
     */
    private String eatCommentWhiteSpace()
    {
        StringBuffer strBuffer = new StringBuffer();
        char chPrevious = 0;
        char ch = nextChar();
        while ((ch != 0) && Character.isWhitespace(ch))
        {
            strBuffer.append(ch);
            if (((ch == '\n') && (chPrevious != '\r')) || ((ch == '\r') && (chPrevious != '\n')))
            {
                incrementLineNumber();
                chPrevious = ch;
            }
            else
                chPrevious = 0;     // Second half of a CR-LF or LF-CR pair, or not a line break
            ch = nextChar();
        }
        putBackChar(ch);
        return new String(strBuffer);
    }

    QuotedString eatFormattedQuotedString()
            throws Exception
    {
        return eatFormattedQuotedString(false, false);
    }
    /**
     * Eats a "xxx" token with support for escape sequences.
     */
    QuotedString eatFormattedQuotedString(boolean bAllowNewline, boolean bApostrophe)
            throws Exception
    {
        ByteArrayOutputStream baBuffer = new ByteArrayOutputStream(); // Binary buffer
        ByteArrayOutputStream baFormatBuffer = new ByteArrayOutputStream(); // Formatted buffer
        String strFormattedString = "";     // Empty
        EditString editString = new EditString();
        String strSeperator = null;

        boolean bLongString = false;     // Default
        boolean bEmptyString = false;    // Default

        eatWhiteSpace();

        char chBeginString = nextChar();       // if " then let through ""..."" as a technique for long strings.
        char chEndString;

        // Three forms start with '"'. These are """...""" (a long string, newlines allowed, ending
        // at three quotes), "" (the empty string) and "...".
        if (chBeginString == '"')
        {
            chEndString = chBeginString;

            char ch = nextChar();   // If the next character is '"', then eat another '"'
            if (ch == '"')
            {
                ch = nextChar();   // If the next character is '"', then eat another '"'
                if (ch == '"')
                {
                    bLongString = true;
                    bAllowNewline = true;
                }
                else
                {
                    putBackChar(ch);
                    bEmptyString = true;
                    ch = '"';       // Empty string - set up for immediate next char return
                }
            }
            else
            {
                putBackChar(ch);
                ch = '"';       // Empty string - set up for immediate next char return
            }
        }
        else if ((bApostrophe == true) && (chBeginString == '\''))   // single quote allowed
        {
            // Single-quoted strings are accepted only when bApostrophe is set, and they end at the
            // next apostrophe.
            chEndString = chBeginString;
        }
        else
        {   // Not a quoted string -> return a simple string that looks like a quoted string
            // Anything else is read as a symbol, or a chain of symbols, and wrapped to look like a
            // quoted string.
            putBackChar(chBeginString);
            SymbolString symbolString = eatSymbolString();
            QuotedString quotedString = new QuotedString(symbolString.getRsrcString(), symbolString.getString());
            quotedString.setEditString(symbolString.getEditString());
            return quotedString;
        }

        String strValue = null, strFormattedValue = null;
        if (bEmptyString)
        {
            strValue = "";
            strFormattedString = "\"\"";
            editString = new EditString("");
        }
        else if (chBeginString == 0)
        {   // No beginning string.
            putBackChar(chBeginString);
            QuotedString quotedString = eatStringConstant();        // Eat id of local string
            strFormattedString += quotedString.getFormattedValue();
            strValue = quotedString.getValue();
            editString = new EditString(quotedString.getFormattedValue());
        }
        else
        {
            if (bLongString)
                strFormattedString += "\"\"\"";     // Beginning of long string
            else
                strFormattedString += chBeginString;     // Beginning of short string

            char ch = nextChar();       // First char

            if (ch == 0)
                return null;        // EOF

            boolean bEOS = false;
            char chLastBreak = 0;   // Unpaired line break just read
            do
            {
                if ((ch != '\n') && (ch != '\r'))
                    chLastBreak = 0;
                switch (ch)
                {
                    case '\n':
                    case '\r':          // It is okay not to have a \n if only one line
                        // A raw line break in a short string is an error unless bAllowNewline is
                        // set. The message shows the value read so far.
                        if (bAllowNewline == false)
                        {
                            String strError = new String(baBuffer.toByteArray(), 0, baBuffer.size(), "UTF8");
                            throw parserException("Illegal newline in string constant beginning with '"
                                + strError + "'.  Use '\\n' or '\\r' instead."); // Note that position of error is at end of string
                        }
                        if ((chLastBreak == 0) || (chLastBreak == ch))
                        {
                            incrementLineNumber();
                            chLastBreak = ch;
                        }
                        else
                            chLastBreak = 0;    // Second half of a CR-LF or LF-CR pair
                        break;
                    case '\"':
                        if (bLongString)
                        {
                            char chRemaining = nextChar();   // If the next character is '"', then eat another '"'
                            if (chRemaining == '"')
                            {
                                ch = nextChar();   // If the next character is '"', then eat another '"'
                                if (ch == '"')
                                    bEOS = true;    // For quotes
                                else
                                {
                                    // Inside a long string, two quotes not followed by a third are
                                    // literal. One is written here and the second below.
                                    putBackChar(ch);    // These are literal quotes inside string
                                    ch = '"';
                                    baBuffer.write(ch);
                                    baFormatBuffer.write(ch);
                                }
                            }
                            else
                            {
                                putBackChar(chRemaining);
                                ch = '"';
                            }
                        }
                        else
                        {
                            if (ch == chEndString)
                                bEOS = true;
                        }
                        break;
                    case '\'':
                        if (ch == chEndString)
                            bEOS = true;
                        break;
                    case '\\':
                        // Only \n and \r become real line breaks in the value; any other escape
                        // stays as backslash plus character. The formatted text always keeps the
                        // escape as written. Example: "a\tb" has the value a\tb, backslash
                        // included.
                        String strEscSeq= eatEscapeSequence();
                        String strFormattedEscSeq = strEscSeq; // Same
                        if (strEscSeq.equals("\\n"))
                        { strEscSeq = "\n"; }
                        else if (strEscSeq.equals("\\r"))
                        { strEscSeq = "\r"; }
                        byte[] rgEscSeq = strEscSeq.getBytes();
                        baBuffer.write(rgEscSeq, 0, rgEscSeq.length);
                        byte[] rgFormattedEscSeq = strFormattedEscSeq.getBytes();
                        baFormatBuffer.write(rgFormattedEscSeq, 0, rgFormattedEscSeq.length);
                        ch = nextChar();
                        if (ch == 0)
                            return null;    // EOF
                        continue;
                }
                if (bEOS == false)
                {
                    baBuffer.write(ch);
                    baFormatBuffer.write(ch);
                    ch = nextChar();
                    if (ch == 0)
                        return null;    // EOF
                }
            } while (bEOS == false);
            strValue = new String(baBuffer.toByteArray(), 0, baBuffer.size(), "UTF8");
            strFormattedValue = new String(baFormatBuffer.toByteArray(), 0, baFormatBuffer.size(), "UTF8");
            strFormattedString += strFormattedValue; // String body
            if (bLongString)
                strFormattedString += "\"\"\"";     // End of long string
            else
                strFormattedString += chEndString;     // End of short string
            editString = new EditString(strValue);
        }

        strSeperator = eatWhiteSpace();     // Seperator

        // A '+' after the string appends the next symbol or quoted string, which may chain
        // further, as in "A" + B + "C".
        char chPlus = nextChar();
        if (chPlus == '+')
        {
            strFormattedString += strSeperator;
            strFormattedString += chPlus;
            strFormattedString += eatWhiteSpace();
            SymbolString symbolString = eatSymbolString();
            QuotedString quotedString = new QuotedString(symbolString.getRsrcString(), symbolString.getString());
            strFormattedString += quotedString.getFormattedValue();
            strValue += quotedString.getValue();
            editString.append(symbolString.getEditString());
        }
        else
        {
            // Both the character and the whitespace are given back so the next token sees them
            // unchanged.
            putBackChar(chPlus);    // A + B + C is okay.
            putBackWhiteSpace(strSeperator);    // Put this back for next eat string.
        }

        QuotedString quotedString = new QuotedString(strFormattedString, strValue);
        quotedString.setEditString(editString);
        return quotedString;
    }
    /**
     * Eats a "xxx" token.
     */
    public SymbolString eatSymbolString() throws Exception
    {
        SymbolString symbolString = null;
        eatWhiteSpace();    // Skip any white space

        // The first character is only peeked. It is put back either way and decides between a
        // symbol and a quoted string.
        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF
        putBackChar(ch);    // Always

        Conditional conditional = getCurrentConditional();

        if (ch != '"')
        {
            String strEvaluate = eatString();
            String strNext = strEvaluate;
            EditString editString = new EditString(strEvaluate);
            editString.defineSymbol(strEvaluate);
            // A symbol needs a symbol table; without one only quoted strings are allowed.
            if (m_symbolTable == null)
                throw parserException("Expected a quoted string, not a symbol.");
            symbolString = m_symbolTable.lookup(strEvaluate);
            // An unknown symbol becomes a read-only string whose value is its own name.
            if (symbolString == null)
            {   // Most likely a system string -> return a simple string that looks like a quoted string
                symbolString = new SymbolString(strEvaluate, strNext);
                symbolString.setEditString(editString);
                symbolString.setReadOnly(true);
            }
            else
            {
                symbolString.setEditString(editString);
                strEvaluate = symbolString.getString();
            }
            String strSeperator = eatWhiteSpace();
            char chPlus = nextChar();
            if (chPlus == '+')
            {
                String strFormattedString = strNext;     // Create one string
                strFormattedString += strSeperator;
                strFormattedString += chPlus;
                strFormattedString += eatWhiteSpace();
                symbolString = eatSymbolString();
                editString.append(symbolString.getEditString());
                strFormattedString += symbolString.getRsrcString();
                strEvaluate += symbolString.getString();
                QuotedString quotedString = new QuotedString(strFormattedString, strEvaluate);
                symbolString = new SymbolString(quotedString);
                symbolString.setEditString(editString);
            }
            else
            {
                putBackChar(chPlus);    // A or A + B or A + B + C is okay.
                putBackWhiteSpace(strSeperator);    // Put this back for next eat string.
            }
        }
        if (symbolString == null)
        {   // Normal string
            QuotedString quotedString = eatFormattedQuotedString();
            symbolString = new SymbolString(quotedString);
        }
        // This is set last, so the whole result, including concatenated parts, carries the
        // conditional in force where it began.
        symbolString.setConditional(conditional);
        return symbolString;
    }
    /**
     * Eats to the end of the line, continuing onto the following lines while a line ends with '\'.
     */
    String eatExtendedString() throws Exception
    {
        String strString = "";
        int startingLineNumber = getLineNumber();
        String strWhiteSpace = eatWhiteSpace();
        // Leading whitespace that crossed a line break means the value is missing on this line.
        // The whitespace is given back and "" returned so the next line is not taken as this
        // value.
        if (getLineNumber() > startingLineNumber)
        {   // Don't accidently read a string on another line
            putBackWhiteSpace(strWhiteSpace);
            return strString;
        }
        // The value began with a '/' that eatWhiteSpace took as a lone slash, and here it is
        // restored.
        if (strWhiteSpace.endsWith("/"))    // May be divide "1/10"
            strString = strString + "/";
        boolean bExtended = false;
        while (bExtended == false)
        {
            // Each line is read with its line break, so a continued line keeps its break. A line
            // holding only whitespace also continues.
            String strExtension = eatToEndOfLine();
            strString = strString + strExtension;
            bExtended = (strExtension.length() == 0);   // End of input ends the value
            for (int i = strExtension.length() - 1; i >= 0; i--)
            {
                char ch = strExtension.charAt(i);
                if (!Character.isWhitespace(ch))
                {
                    bExtended = (ch != '\\');   // Lines ending with '\' continue
                    break;
                }
            }
        }
        int chCount = strString.length() - 1;
        // If the text ends in a line break, the break is removed and put back for the caller,
        // with the whitespace after it, as the next lead-in text. The one-character pushback may
        // already hold the character read after the break.
        char chEnd = (chCount < 0) ? 0 : strString.charAt(chCount);   // Remove the trailing newline
        if ((chEnd == '\n') || (chEnd == '\r'))
        {
            if ((chCount > 0) && (strString.charAt(chCount - 1) == ((chEnd == '\n') ? '\r' : '\n')))
                chCount--;      // CR-LF or LF-CR pair
            putBackWhiteSpace(strString.substring(chCount) + eatWhiteSpace());
            strString = strString.substring(0, chCount);
        }
        return strString;
    }

    /**
     * Eats a string and gets the corresponding string resource string.
     */
    public QuotedString eatStringConstant() throws Exception
    {
        String strEvaluate = eatJavaIdentifierString();

        if (strEvaluate == null)
            throw parserException("Expected string resource id or quoted string.");
        // m_symbolTable must be set before this is called. An unknown id gets "<Sys String: id>"
        // as its value.
        SymbolString symbolString = m_symbolTable.lookup(strEvaluate);
        if (symbolString == null)
        {   // Most likely a system string -> return a simple string that looks like a quoted string
            symbolString = new SymbolString(strEvaluate, "<Sys String: " + strEvaluate + ">");
            symbolString.setReadOnly(true);
        }
        QuotedString quotedString = new QuotedString(strEvaluate, symbolString.getString());
        return quotedString;
    }
    /**
     * Eats an escape sequence.
     */
    public String eatEscapeSequence() throws Exception
    {
        String strSequence = "\\";  // First char;
        strSequence += nextUTF8Char();        // Next char
        return strSequence;
    }
    /**
     * Eats until a character at the beginning of the line.
     */
    public String eatToCharAtStartOfLine(char chStop)
            throws Exception
    {
        StringBuffer strBuffer = new StringBuffer();

        boolean bStarting;
        char ch;
        do      // Read lines
        {
            bStarting = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            do  // Read characters
            {
                ch = nextChar();
                if (bStarting == true)
                {
                    // The stop character is put back and its line is not counted, since that line
                    // has not been consumed yet.
                    if (ch == chStop)
                    {
                        putBackChar(chStop);
                        break;
                    }
                    if ((ch != ' ') && (ch != '\t'))
                        bStarting = false;
                }
                baos.write(ch);
            } while ((ch != '\n') && (ch != 0) && (ch != '\r'));
            // Each fully read line is counted once here, whichever line ending it has.
            if ((ch != chStop) || (bStarting == false))
                incrementLineNumber();
            // The partner of a CR-LF or LF-CR pair is taken into the same line, and any other
            // character is put back.
            if (ch == '\n')
            {
                ch = nextChar();
                if (ch == '\r')
                    baos.write(ch);
                else
                    putBackChar(ch);
            }
            else if (ch == '\r')
            {
                ch = nextChar();
                if (ch == '\n')
                    baos.write(ch);
                else
                    putBackChar(ch);
            }
            strBuffer.append(new String(baos.toByteArray(), 0, baos.size(), "UTF8"));
        } while (((ch != chStop) || (bStarting == false)) && (ch != 0));
        return new String(strBuffer);
    }
    /**
     * Eats a string to end of line.
     */
    public String eatToEndOfLine()
            throws Exception
    {
        return eatToEndOfLine(true);
    }
    /**
     * Eats a string to end of line.
     */
    public String eatToEndOfLine(boolean bIncludeCRLF)
            throws Exception
    {
        char ch;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        do
        {
            ch = nextChar();
            baos.write(ch);
        } while ((ch != '\n') && (ch != 0) && (ch != '\r'));
        // Each call counts one line, even when it stops at end of input.
        incrementLineNumber();

        // The 0 that marks end of input is not part of the text.
        int nLen = (ch == 0) ? baos.size() - 1 : baos.size();
        if (ch == '\n')
        {
            // With bIncludeCRLF the partner of a CR-LF or LF-CR pair is consumed and kept. Without
            // it the line break is dropped from the result, and its partner, if any, is left
            // unread.
            if (bIncludeCRLF)
            {
                ch = nextChar();
                if (ch == '\r')
                { baos.write(ch); nLen++; }
                else
                    putBackChar(ch);
            }
            else
                nLen--;
        }
        else if (ch == '\r')
        {
            if (bIncludeCRLF)
            {
                ch = nextChar();
                if (ch == '\n')
                { baos.write(ch); nLen++; }
                else
                    putBackChar(ch);
            }
            else
                nLen--;
        }
        String strBuffer = new String(baos.toByteArray(), 0, nLen, "UTF8");
        return strBuffer;
    }
    /**
     * Remove the preceding cr or lf chars.
     */
    public String removeLeadingNewlines(String strEditLine)
    {
        if (strEditLine == null)
            return null;
        int iMac = strEditLine.length();
        int i = 0;
        for (i = 0; i < iMac; i++)
        {
            if ((strEditLine.charAt(i) != '\n') && (strEditLine.charAt(i) != '\r'))
                break;
        }
        // Every leading CR and LF is stripped, and null stays null.
        strEditLine = strEditLine.substring(i, iMac);
        return strEditLine;
    }
    /**
     * Remove one leading newline (LF, CR, LF-CR or CR-LF).
     */
    public String removeOneLeadingNewline(String strLine)
    {
        if (strLine == null)
            return null;
        int iMac = strLine.length();
        if (iMac == 0)
            return strLine;
        int size = 0;
        char first = strLine.charAt(0);
        // Example: "\r\nabc" gives "abc", while "\n\nabc" gives "\nabc".
        switch (first)
        {
        case '\n': size = 1 + ((iMac != 1) && (strLine.charAt(1) == '\r') ? 1 : 0);
            break;      // LF or LF-CR
        case '\r': size = 1 + ((iMac != 1) && (strLine.charAt(1) == '\n') ? 1 : 0);
            break;      // CR or CR-LF
        default:
            break;
        }
        strLine = strLine.substring(size, iMac);
        return strLine;
    }
    /**
     * Eats a string or quoted string.
     */
    String eatStringOrQuotedString() throws Exception
    {
        eatWhiteSpace();    // Skip any white space

        char ch = nextChar();       // First char

        if (ch == 0)
            return null;        // EOF

        String strNext;     // Return this
        if (ch == '\"')
        {
            strNext = "";
            putBackChar(ch);
            strNext = strNext + "\"";
            // The quotes are added back around the value, in which \n and \r escapes are already
            // real line breaks. The result is therefore not always the text as written.
            strNext = strNext + eatQuotedString();
            strNext = strNext + "\"";
        }
        else
        {   // Normal string
            putBackChar(ch);
            strNext = eatString();
        }
        return strNext;
    }

    /**
     * 0 means no character is pushed back.
     */
    protected int m_lastChar = 0;
    protected String m_lastWhiteSpace = null;
    protected InputStream m_stream;
    protected ResourceFile m_file;
    /**
     * '\0' never matches a read character, since 0 marks end of input, so the feature stays off
     * until it is set.
     */
    protected char m_commentChar = '\0';      // Override
    protected char m_directiveChar = '\0';      // Override
    protected int m_lineNumber;
    protected boolean m_elseClauseCaught;
    private Stack<Boolean> m_elseClauseStack = new Stack<Boolean>();
    private Conditional m_currentConditional;
    private boolean m_skipConditionals;

    protected SymbolTable m_symbolTable;

    private static final int CHECK_EQUAL = 0;
    private static final int CHECK_NOT_EQUAL = 1;
    private static final int CHECK_GREATER_THAN = 2;
    private static final int CHECK_LESS_THAN = 3;
    private static final int CHECK_GREATER_OR_EQUAL = 4;
    private static final int CHECK_LESS_THAN_OR_EQUAL = 5;

}
