package danger.util;

/************************************************************************

This class keeps track of statistics for a word, or for a line.
It is used for a line to determine how far forward to advance the
text, how much wrapping to do, etc.

************************************************************************/

public class WordRun
{
    public  int                  mNumChars;        // number of chars in word
    public  int                  mWidth;            // number of pixels in word
    /**
     * Pixel width with white space left out, tracked separately from mWidth.
     */
    public  int                  mWidthWithoutWhiteSpace;
    public  boolean              mHasHyphen;        // if we need to draw a hyphen

    // properties
    public static final int     END_OF_TEXT = -1;
    public static final int     FLOW        = 0;
    public static final int     END_OF_LINE = 1;

    /**
     *  r e s e t
     *
     *  description: sets our fields to zero, so we can be re-used
     */
    public void reset()
    {
        // Every field is cleared, so a reused instance carries no count, width or hyphen flag over
        // from the previous word or line.
        mNumChars = 0;
        mWidth    = 0;
        mWidthWithoutWhiteSpace = 0;
        mHasHyphen = false;
    }


    /**
     * This constructor is used only to set up our state
     */
    public WordRun()
    {
        // initialize our fields
        reset();
    }
}
