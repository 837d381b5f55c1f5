package danger.parsing;

/***********************************************************************
 * Constants used when parsing WSP PDUs.
 *
 */
public interface WSPParserConstants extends BinaryPDUParserConstants
{
	/**
	 * The well-known Content-Disposition values, indexed by their code
	 * less 0x80: 0x80 form-data, 0x81 attachment, 0x82 inline.
	 */
	public static final String[] WSP_CONTENT_DISPOSITIONS =
	{
		"form-data",
		"attachment",
		"inline",
	};
}
