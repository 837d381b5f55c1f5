package tools.dre;

import java.io.PrintStream;

/**
 * An ActiveListViewResource holds an active list view control resource.
 */
class ActiveListViewResource extends ControlResource implements Cloneable
{
	/**
	 * Creates a ActiveListViewResource for the standard ActiveListView.
	 * \return The newly created ActiveListViewResource.
	 */
	public static ActiveListViewResource create()
	{
		ActiveListViewResource resource = new ActiveListViewResource();

		// New active list views start with fill-to-bottom set to "0".
		resource.setFillToBottom( "0", null );

		return resource;
	}

	/**
	 * Default constructor.
	 */
	public ActiveListViewResource()
	{
		super();
		
		// control type of an active list view
		setControlType( kControlType_ActiveListView );

		// The header starts at 4 and only grows; getRDBSize adds it to the base size.
		m_headerSize = 4;
	}

	/**
	 * Sets the item height and its associated comment.
	 * \param height The value of the item height.
	 * \param comment The comment associated with item height.
	 * \return true if the value changed, false if there was no change in the text.
	 */
	public boolean setItemHeight( String height, String comment )
	{
		return setItemHeight( new RsrcString(height), comment );
	}

	/**
	 * Sets the item height and its associated comment.
	 * \param height The value of the item height.
	 * \param comment The comment associated with item height.
	 * \return true if the value changed, false if there was no change in the text.
	 */
	public boolean setItemHeight( RsrcString height, String comment )
	{
		// Setting the item height grows the header to 8; it never shrinks back, even if the value
		// is later emptied.
		if ( m_headerSize < 8 )
		{
			m_headerSize = 8;
		}
		return setAttribute( kAttribute_ItemHeight, height, comment );
	}

	public void setFlag( String flagName, String comment )
	{
		// Setting a flag through this overload also grows the header to 8.
		if ( m_headerSize < 8 )
		{
			m_headerSize = 8;
		}
		super.setFlag( flagName, comment );
	}

	public int getItemHeight()
	{
		String value = getItemHeightString();
		if ( value != null && value.length() > 0 )
		{
			// An empty or unset height yields 1; a non-numeric value throws NumberFormatException.
			return ( new Integer( value ) ).intValue();
		}
		return 1;
	}

	/**
	 * Gets the item height as a string.
	 * \return The item height string.
	 */
	public String getItemHeightString()
	{
		return getAttribute(kAttribute_ItemHeight);
	}

	/**
	 * Returns the total size of this thing.
	 * \return The count.
	 */
	public int getRDBSize()
	{
		// With a grown header this is 8 plus the base size, otherwise 4 plus it.
		return m_headerSize + super.getRDBSize();
	}

	/**
	 * Outputs the resource item to an output stream.
	 */
	public void outputToStream( PrintStream output, int indent )
	{
		outputItemName( output, indent, "activeListView" );
		super.outputToStream( output, indent );
	}

	/**
	 * Item Height
	 */
	private static final String kAttribute_ItemHeight = "itemHeight";

	/**
	 * Flag: no scroll bar
	 */
	public static final String kFlag_DoesNotHaveScrollBar = "doesNotHaveScrollBar";

	/**
	 * The size of the header. Grows to 8 once the item height or a flag is set.
	 */
	private int		m_headerSize;
}
