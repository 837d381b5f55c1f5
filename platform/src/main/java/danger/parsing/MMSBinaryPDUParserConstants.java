package danger.parsing;

/***********************************************************************
 * Constants used when parsing MMS PDUs, which are encoded with the WSP
 * header encodings.
 *
 */
public interface MMSBinaryPDUParserConstants extends WSPParserConstants
{
}
