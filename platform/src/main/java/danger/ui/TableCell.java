/*
 * Holds one table cell's content, either an int or a character sequence, together with its size,
 * spans, colours, alignment and optional font, and paints it with a pen. The setElementTo methods
 * record both the value and mElementType, and paint switches on that type to choose what to draw.
 * Drawable and empty cells draw only the background. setSize reports to the owning Table through
 * sizeChanged once a parent has been set by setParent or the constructor.
 */
package danger.ui;

import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

public class TableCell {

    public static final int TYPE_NONE		=	0;
    public static final int TYPE_INT		=	1;
    public static final int TYPE_STRING		=	2;
    public static final int TYPE_DRAWABLE	=	3;

	/**
	 * paint uses these as the drawing extent, measured from the rectangle's left and top, instead
	 * of the rectangle's right and bottom.
	 */
	private int		mWidth,  mHeight;
	private int		mColSpan			= 1;
	private int		mRowSpan			= 1;
	private int		mForegroundColor	;
	/**
	 * -1 means paint fills no background.
	 */
	private int		mBackgroundColor	= -1;
	private int		mAlignFlag			;				// 0 = left, 1 = right, otherwise centered
	private int		mElementType		;
	private int		mIntValue			;
    private CharSequence		mStringValue		;        
    private Font    mFont;
	private Table	mParent;


	public void setParent( Table table )
	{
		mParent = table;
	}

	public void setSize( int width, int height )
	{
		mWidth = width;
		mHeight = height;
		// Cells with no parent only store the size.
		if( mParent != null )
			mParent.sizeChanged();
	}
	
	public int getWidth ( )
	{
		return mWidth;
	}
	
	public int getHeight ( )
	{
		return mHeight;
	}
	
	public void setColSpan( int inSpan )
	{
		mColSpan = inSpan;
	}
	
	public int getColSpan( )
	{
		return mColSpan;
	}
	
	public void setRowSpan( int inSpan )
	{
		mRowSpan = inSpan;
	}
	
	public int getRowSpan( )
	{
		return mRowSpan;
	}
	
	public void setAlignment( int inAlignmentFlag )
	{
		mAlignFlag = inAlignmentFlag;
	}
	
	public int getAlignment( )
	{
		return mAlignFlag;
	}
    
    public void setFont(Font f){
        // Null is ignored, so a font once set cannot be cleared back to the pen's font.
        if(f!=null){
            mFont=f;
        }
    }
	
	public final void setForegroundColor( int inColor )
    {
        mForegroundColor = inColor;
    }

    public final int getForegroundColor( )
    {
        return mForegroundColor;
    }

    public final void setBackgroundColor( int inColor )
    {
        mBackgroundColor = inColor;
    }

    public final int getBackgroundColor( )
    {
        return mBackgroundColor;
    }

    public int getElementType ()
    {
        return mElementType;
    }
    
    public int getElementAsInt ()
    {
        return mIntValue;
    }
    
    public void setElementToInt ( int value  )
    {
        mIntValue 		=	value;
        // The previous string value is kept, but paint overwrites it while the type is TYPE_INT.
        mElementType 	= 	TYPE_INT;
    }
    
    public String getElementAsString ()
    {
        if ( mStringValue != null ) {
            return mStringValue.toString();
        }
        else {
            return null;
        }
    }
    
    public CharSequence getElementAsSequence ()
    {
        return mStringValue;
    }

    public void setElementToString ( String value  )
    {
        setElementToSequence(value);
    }
    
    public void setElementToSequence ( CharSequence value  ) {
        value = StringUtils.stringOrSpannedString(value);

        mStringValue 	=	value;
        mElementType	=	TYPE_STRING;
    }
    
    public void paint( Pen inPen, Rect lastRect )
    {
        if ( mBackgroundColor != -1 )
        {
            inPen.setColor(mBackgroundColor);
            inPen.fillRect( lastRect.left, lastRect.top, 
                            lastRect.left + getWidth(), lastRect.top + getHeight() );
        }
        
        inPen.setColor( mForegroundColor );
        
        // Use the cell's font if set, else the pen's, else the system font.
        Font f = mFont!=null? mFont : inPen.getFont();
        if(f==null) { f = Font.findSystemFont(); }
        
        int xoffset = 0;
    	// The text is drawn at top plus ascent, so its glyphs start at the cell's top edge.
    	int horizontalCenter = f.getAscent();


        switch( mElementType )
        {
            // With no break, this falls through to TYPE_STRING and draws the converted number. The
            // type stays TYPE_INT, so the conversion repeats on every paint.
            case TYPE_INT:
                // int values are converted to their string counterparts and drawn as strings.
                mStringValue = new StringBuffer().append(mIntValue).toString();
            case TYPE_STRING:
                if (mStringValue != null)
                    {    
		
                        int	strWidth = 0;
                        
                        if( mAlignFlag == 0 )
                        {
                            // Left alignment insets the text by 1.
                            xoffset = lastRect.left+1;
                        }
                        else if( mAlignFlag == 1 )
                        {
                            strWidth = CharacterSpan.Series.getWidth(f, mStringValue);
                            // For left 10, cell width 50 and text width 20, x is 10 + 50 - 20 - 1
                            // = 39, which leaves a 1 margin on the right.
                            xoffset = lastRect.left + getWidth() - strWidth -1;
                        }
                        else
                        {
                            strWidth = CharacterSpan.Series.getWidth(f, mStringValue);
                            // The same numbers give 10 + (50 - 20) / 2 = 25. Integer division
                            // rounds the centre down.
                            xoffset = lastRect.left + (getWidth() - strWidth )/2 ;
                        }
            
                        inPen.setFont(f);
                        CharacterSpan.Series.drawText(inPen, xoffset, lastRect.top + horizontalCenter, mStringValue);
    
                    }
                break;
    
            case TYPE_NONE:
            case TYPE_DRAWABLE:
            default:
                break;
        }

        
    }   // end paint ... TableCell
	
	
	public TableCell( )
	{
        // Black by default, while the background starts at -1, meaning no fill.
        mForegroundColor	= 	0;
	}

	public TableCell( Table inParent)
	{
	    this( );
	    
	    mParent = inParent;
	}
    
}    // end class TableCell
