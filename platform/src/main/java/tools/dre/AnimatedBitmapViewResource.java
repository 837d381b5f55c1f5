/*
 * Holds the data of an animated bitmap view control. Its bitmap is stored as an attribute, either
 * a single string or an array index paired with a bitmap. Three flag names are exposed for the
 * editor. getRDBSize adds a fixed header to the base size, and outputToStream writes the item name
 * before the inherited fields.
 */
package tools.dre;

import java.io.PrintStream;

/**
	The AnimatedBitmapView resource builds upon ControlResource.
*/

class AnimatedBitmapViewResource extends ControlResource
{
/**
	Constructor.
*/
public AnimatedBitmapViewResource()
	{
		setControlType( kControlType_AnimatedBitmapView );
		// Counted by getRDBSize on top of whatever the base class reports.
		m_headerSize = 8;
	}

/**
 * @param bmp
 * @param refAttribute
*/
public boolean setBitmap( String bmp, String refAttribute  )
	{
		// Wraps the text and delegates, so both overloads store under the same "bitmap" attribute
		// that getBitmap reads.
		RsrcString rs = new RsrcString( bmp );
		return setBitmap( rs, refAttribute );
	}

/**
 * @param bmp
 * @param refAttribute
*/
public boolean setBitmap( RsrcString bmp, String refAttribute  )
	{
		return setAttribute( kAttribute_Bitmap, bmp, refAttribute );
	}

/**
 * @param arrayIndex
 * @param bmp
 * @param refAttribute
*/
public boolean setBitmapFromArray( RsrcString arrayIndex, RsrcString bmp, String refAttribute  )
	{
		// The index and bitmap are stored together as a pair and come back as an array from
		// getBitmapFromArray.
		return setAttributePair( kAttribute_BitmapFromArray, arrayIndex, bmp, refAttribute );
	}

public int getRDBSize()
	{
		return m_headerSize + super.getRDBSize();
	}

public String getBitmap() { return getAttribute( kAttribute_Bitmap ); }
public String[] getBitmapFromArray() { return getAttributeValues( kAttribute_BitmapFromArray ); }

/**
 * Flag names passed to getFlagIsSet and setFlag by the editor's checkboxes.
 */
public final static String kFlag_Loop = "loop";
public final static String kFlag_ConserveMem = "conserveMem";
public final static String kFlag_PreDecode = "preDecode";

public void outputToStream( PrintStream out, int viewLevel )
	{
		// The item name must precede the inherited output so the fields that follow belong to this
		// item.
		outputItemName( out, viewLevel, "animatedBitmapView" );
		super.outputToStream( out, viewLevel );
	}

private int m_headerSize;

private final static String kAttribute_Bitmap = "bitmap";
private final static String kAttribute_BitmapFromArray = "bitmapFromArray";

} // class AnimatedBitmapViewResource
