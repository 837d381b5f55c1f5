package danger.util;

/**
 * The editing operations that a TextBuffer offers and that text controls offer on their
 * contents, so that editing code can work on either. Offsets count characters; the insertion
 * point is where insert and delete work.
 */
public interface TextBufferLike
{
	public int length();

	public int getInsertionPoint();

	public void setInsertionPoint(int point);

	/** Inserts text, running it through the input filter, and moves the point past it. */
	public void insert(CharSequence text);

	/** Inserts one character, running it through the input filter. */
	public void insertChar(char c);

	/** Deletes count characters before the insertion point. */
	public void delete(int count);

	/** Removes all the text. */
	public void clear();

	/** Sets the filter for new inserts; null removes it. */
	public void setInputFilter(TextInputFilter filter);
}
