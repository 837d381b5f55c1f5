package danger.mime;

/**
 * One "name=value" parameter of a header line.
 */
public class Property
{
	public String mName;
	public String mValue;

	public Property()
	{
	}
}
