/*
 * Static front end for image work: it recognises PNG, GIF and JPEG data by their leading signature
 * bytes, decodes WBMP itself, and passes most other operations to one of three codec
 * implementations held in static fields. Each implementation must be installed through its install
 * method before any call that uses it, and the first non-null one installed stays for the life of
 * the class. Overloads taking an input array without offset and length forward 0 and its length.
 * decodeImage ties the checks and decoders together by sniffing the format and falling back to
 * WBMP.
 */
package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ImageCodec
{
	/*************************************************************************
	 * Supported image manipulation functions.
	 * Functions are supported by delegating them to implementation-specific
	 * classes and thus enabling these functions consist of very small pieces
	 * of code.
	 *************************************************************************/

	//
	// Dispatch functions for import
	//

	public static boolean isPNG(byte[] data)
	{
		return isPNG(data, 0, data.length);
	}

	public static boolean isPNG(byte[] data, int offset, int len)
	{
		// Compares the first 8 bytes with the PNG file signature; len must exceed 8, so a shorter
		// slice returns false without reading.
		if ((len > 8)
		&& (data[offset  ] == (byte)0x89)
		&& (data[offset+1] == 'P')
		&& (data[offset+2] == 'N')
		&& (data[offset+3] == 'G')
		&& (data[offset+4] == 0x0d)
		&& (data[offset+5] == 0x0a)
		&& (data[offset+6] == 0x1a)
		&& (data[offset+7] == 0x0a))
			return true;

		return false;
	}

	public static boolean isGIF(byte[] data)
	{
		return isGIF(data, 0, data.length);
	}

	public static boolean isGIF(byte[] data, int offset, int len)
	{
		// Matches the GIF87a or GIF89a header; len must exceed 6.
		if ((len > 6)
		&& (data[offset  ] == 'G')
		&& (data[offset+1] == 'I')
		&& (data[offset+2] == 'F')
		&& (data[offset+3] == '8')
		&& ((data[offset+4] == '7') || (data[offset+4] == '9'))
		&& (data[offset+5] == 'a'))
			return true;

		return false;
	}

	public static boolean isJPEG(byte[] data)
	{
		return isJPEG(data, 0, data.length);
	}

	public static boolean isJPEG(byte[] data, int offset, int len)
	{
		// Needs at least 12 bytes. Both accepted forms start with the JPEG start-of-image marker
		// then an APP0 (JFIF) or APP1 (Exif) marker; bytes 4 and 5, the segment length, are not
		// checked, and the identifier must be followed by a zero byte.
		if (len > 11)
		{
			// check for JFIF format
			if ((data[offset  ] == (byte)0xff)
			 && (data[offset+1] == (byte)0xd8)
			 && (data[offset+2] == (byte)0xff)
			 && (data[offset+3] == (byte)0xe0)

			// check for JFIF format specifier
			 && (data[offset+6] == 'J')
			 && (data[offset+7] == 'F')
			 && (data[offset+8] == 'I')
			 && (data[offset+9] == 'F')
			 && (data[offset+10]== 0))
					return(true);

			// check for EXIF format
			if ((data[offset  ] == (byte)0xff)
			 && (data[offset+1] == (byte)0xd8)
			 && (data[offset+2] == (byte)0xff)
			 && (data[offset+3] == (byte)0xe1)

			// check for EXIF format specifier
			 && (data[offset+6] == 'E')
			 && (data[offset+7] == 'x')
			 && (data[offset+8] == 'i')
			 && (data[offset+9] == 'f')
			 && (data[offset+10]== 0))
					return(true);
		}
		return false;
	}

	public static boolean isJPEG(InputStream data)
		throws java.io.IOException
	{
		// Makes one read of 12 bytes, the minimum isJPEG needs; since read may return fewer bytes
		// before the end, or -1 at the end, any short read gives false. The bytes read are
		// consumed from the stream.
		byte[] bytes = new byte[12];

		boolean testedTrue = false;
		int bytesRead = data.read(bytes);

		if (bytesRead == bytes.length)
			testedTrue = isJPEG(bytes,0,bytesRead);

		return testedTrue;

	}

	public static Bitmap decodePNG(byte[] inPNG)
	{
		// Delegates to the installed PNG implementation; before installPNGImpl has run, sPNGImpl
		// is null and the call throws NullPointerException.
		return sPNGImpl.decode(inPNG, 0, inPNG.length);
	}
	public static Bitmap decodePNG(byte[] inPNG,
		int offset, int len)
	{
		return sPNGImpl.decode(inPNG, offset, len);
	}

	/**
	 * Decodes an uncompressed WBMP spanning the whole array into a Bitmap, painting 0 bits in
	 * color2 over a color1 background. Any exception, such as running off the array in a truncated
	 * header, returns null.
	 */
	public static Bitmap decodeWBMP(byte[] inWBMP, int color1, int color2)
	{
	    int     iFileLen    =  inWBMP.length;

	    int     iDummyFlag1,iDummyFlag2;

	    int     iScan       = 0;
	    int     iTemp       = 0;
	    int     iRows       = 0;
	    int     iCols       = 0;
	    int     iWidth      = 0;
	    int     iHeight     = 0;
		Bitmap bitmap;
		Pen pen;

		byte bFileData[] = inWBMP;

	    try
	    {
	    	// The first two header bytes are read and ignored.
	    	iDummyFlag1 = bFileData[iScan++];
	    	iDummyFlag2 = bFileData[iScan++];

	    	// head APPEND W-DATA
	    	iWidth = bFileData[iScan++];
	    	// Width is a multi-byte integer: while a byte's top bit is set, its low 7 bits are
	    	// shifted in and another byte follows. Bytes are signed, so masking with 0x7F also
	    	// drops the sign extension; bytes 0x81 0x10 give (1<<7)|0x10 = 144.
	    	if ((iWidth&0x80) >0)
	    	{
	    		iWidth &=0x7F;
		      	do
		      	{
		      		iTemp = bFileData[iScan++];
		      		iWidth=(iWidth << 7) | (iTemp &0x7F);
		      	}
		      	while ((iTemp & 0x80) >0);
	    	}

			// head APPEND H-DATA
	    	iHeight = bFileData[iScan++];
	    	// Height uses the same encoding.
	    	if ((iHeight&0x80)>0)
	    	{
	    		iHeight &=0x7F;
	        	do
	        	{
	        		iTemp = bFileData[iScan++];
	        		iHeight=(iHeight << 7) | (iTemp &0x7F);
	        	}
				while ((iTemp &0x80)>0);
	    	}

			// Rows are padded to whole bytes, so a 10-pixel row takes 2 bytes.
			iCols  = ((iWidth)/8);

			if ( (iWidth) % 8 >0)
				iCols++;

			// Returns null when neither dimension is positive.
			if ( iWidth <=0 && iHeight<=0 )
				return null;

			// Rejects sizes that overflowed to negative in the shifts, and any image whose rows
			// need more bytes than remain after the header; the product is taken in long so a
			// large width times height cannot wrap past the check.
			if (iWidth < 0 || iHeight < 0
				|| (long)iCols * (long)iHeight > (long)(iFileLen - iScan))
				return null;

			bitmap = new Bitmap(iWidth, iHeight);
			pen = bitmap.createPen(0, 0);

			// The whole bitmap is filled with color1 first, so only 0 bits need drawing.
			pen.setColor(color1);

			//fill bimap background with color 1
			pen.fillRect(0, 0, iWidth, iHeight);

			pen.setColor(color2);

			for (iRows = 0; iRows < iHeight; ++iRows)
			{
				// Bits run from the most significant bit of each byte: pixel x is in row byte x/8
				// at bit 7 - x%8, so x=10 tests byte 1 with mask 0x20. A one-point line sets a
				// single pixel.
				for(int x=0; x<iWidth; x++)
					if ( (bFileData[iScan+iRows*iCols+ x / 8] & (0x01 << (7 - x % 8))) == 0 )
						//set a point with color 2
						pen.drawLine(x, iRows, x, iRows);
					else
						//leave the point in color 1
						continue;
			}
		}
	    catch (Exception e)
	    {
            return null;
        }
		return bitmap;
	}
	public static AnimatedBitmap decodeAnimatedBitmap(byte[] inData, int decodeFlags)
	{
		// Leaves detection and decoding to AnimatedBitmap.create, bypassing the installed
		// implementations.
		return AnimatedBitmap.create(inData, decodeFlags);
	}
	public static Bitmap decodeGIF(byte[] inGIF)
	{
		// Goes through the installed GIF implementation, which also serves the animation, header,
		// frame and dimension calls below.
		return sGIFImpl.decode(inGIF, 0, inGIF.length);
	}

	public static Bitmap decodeGIF(byte[] inGIF, int offset, int len)
	{
		return sGIFImpl.decode(inGIF, offset, len);
	}

	public static AnimatedBitmap decodeAnimatedGIF(byte[] inGIF)
	{
		return sGIFImpl.decodeAnimation(inGIF, 0, inGIF.length);
	}
	public static void decodeAnimatedGIFHeader(AnimatedBitmap ab,byte[] inGIF)
	{
		sGIFImpl.decodeAnimationHeader(ab,  inGIF, 0, inGIF.length );
	}
	public static Bitmap decodeAnimatedGIFFrame(AnimatedBitmap ab)
	{
		return sGIFImpl.decodeAnimationFrame(ab);
	}
	public static AnimatedBitmap decodeAnimatedGIF(byte[] inGIF,
		int offset, int len)
	{
		return sGIFImpl.decodeAnimation(inGIF, offset, len);
	}

	public static void decodeAnimatedGIF (
		AnimatedBitmap inAnimatedGIF, byte[] inData)
	{
		sGIFImpl.decodeAnimation(inAnimatedGIF, inData, 0, inData.length);
	}

	public static Point getAnimationDimensions(AnimatedBitmap inAnimatedGIF, byte[] inData)
	{
		return sGIFImpl.getDimensions(inAnimatedGIF, inData, 0, inData.length);
	}

	public static void encodeJPEG(Bitmap inImage,
		FileOutputStream outJPEG, int quality)
		throws IOException
	{
		// JPEG encoding, decoding, thumbnails, dates, rotation and dimensions all go straight to
		// the installed JPEG implementation; the byte-array output overloads return its int
		// result.
		sJPEGImpl.encode(inImage, outJPEG, quality);
	}

	public static void encodeJPEG(Bitmap inImage,
		Bitmap inThumbnail, String userComment,
		FileOutputStream outJPEG, int quality)
		throws IOException
	{
		sJPEGImpl.encode(inImage, inThumbnail, userComment, outJPEG, quality);
	}

	public static int encodeJPEG(Bitmap inImage, byte[] outJPEG, int quality)
	{
		return sJPEGImpl.encode(inImage, outJPEG, quality);
	}

	public static int encodeJPEG(Bitmap inImage, Bitmap inThumbnail,
		String userComment, byte[] outJPEG, int quality)
	{
		return sJPEGImpl.encode(inImage,inThumbnail,userComment,outJPEG,quality);
	}

	/**
	 * Without an explicit color space, decoding uses Screen.getColorSpace() and -1 for both size
	 * hints, as do the shorter byte-array overloads.
	 */
	public static Bitmap decodeJPEG(FileInputStream inJPEG) throws IOException
	{
		return sJPEGImpl.decode(inJPEG, Screen.getColorSpace(),
			-1, -1);
	}

	public static Bitmap decodeJPEG(FileInputStream inJPEG,
		int colorspace, int width_hint, int height_hint)
		throws IOException
	{
		return sJPEGImpl.decode(inJPEG, colorspace, width_hint, height_hint);
	}

	public static Bitmap decodeJPEG(byte[] inJPEG)
	{
		int colorspace=Screen.getColorSpace();
		return sJPEGImpl.decode(inJPEG, 0, inJPEG.length, colorspace, -1, -1);
	}

	public static Bitmap decodeJPEG(byte[] inJPEG, int offset, int len)
	{
		return sJPEGImpl.decode(inJPEG, offset, len,
			Screen.getColorSpace(),
			-1,
			-1);
	}

	public static Bitmap decodeJPEG(byte[] inJPEG,
		int offset, int len, int colorspace,
		int width_hint, int height_hint)
	{
		return sJPEGImpl.decode(inJPEG, offset, len,
			colorspace,
			width_hint,
			height_hint);
	}

	public static Bitmap decodeJPEGThumbnail(byte[] inJPEG,
		int offset, int len, int width_hint, int height_hint)
	{
		return sJPEGImpl.decodeThumbnail(inJPEG, offset, len,
			width_hint, height_hint);
	}

	public static Bitmap decodeJPEGThumbnail(FileInputStream inJPEG,
		int width_hint, int height_hint)
		throws IOException
	{
		return sJPEGImpl.decodeThumbnail(inJPEG, width_hint, height_hint);
	}

	public static Date getJPEGDateTime(byte[] inJPEG)
	{
		return getJPEGDateTime(inJPEG, 0, inJPEG.length);
	}

	public static Date getJPEGDateTime(byte[] inJPEG, int offset, int len)
	{
		return sJPEGImpl.getDateTime(inJPEG,offset, len);
	}

	public static Date getJPEGDateTime(FileInputStream inJPEG)
		throws IOException
	{
		return sJPEGImpl.getDateTime(inJPEG);
	}

	public static void rotateJPEG(
		FileInputStream inJPEG, FileOutputStream outJPEG, int degrees)
		throws IOException
	{
		sJPEGImpl.rotate(inJPEG, outJPEG, degrees);
	}

	public static int rotateJPEG(byte[] inJPEG,
		int offset, int len, byte[] outJPEG, int degrees)
	{
		return sJPEGImpl.rotate(inJPEG, offset, len, outJPEG, degrees);
	}

	public static void setJPEGThumbnail(FileInputStream inJPEG,
		FileOutputStream outJPEG, Bitmap Thumbnail, int quality)
		throws IOException
	{
		sJPEGImpl.setThumbnail( inJPEG, outJPEG, Thumbnail, quality);
	}

	public static int setJPEGThumbnail( byte[] inJPEG, int offset, int len,
		byte[] outJPEG, Bitmap Thumbnail, int quality)
	{
		return sJPEGImpl.setThumbnail(
			inJPEG, offset, len, outJPEG, Thumbnail, quality);
	}

	public static Rect getJPEGDimensions(FileInputStream inJPEG)
		throws IOException
	{
		return sJPEGImpl.getDimensions(inJPEG);
	}

	public static Rect getJPEGDimensions(byte[] inJPEG)
	{
		return getJPEGDimensions(inJPEG, 0, inJPEG.length);
	}

	public static Rect getJPEGDimensions(byte[] inJPEG,
		int offset, int len)
	{
		return sJPEGImpl.getDimensions(inJPEG, offset, len);
	}

	public static Bitmap decodeImage(byte[] inData)
	{
		return decodeImage(inData, 0, inData.length);
	}

	/**
	 * Checks signatures in the order PNG, JPEG, GIF and treats anything else as WBMP, so
	 * unrecognised data is never rejected here.
	 */
	public static Bitmap decodeImage(byte[] inData, int offset, int len)
	{
		// PNG
		if (isPNG(inData, offset, len))
		{
			return decodePNG(inData, offset, len);
		}
		// Baseline JPEG
		else if (isJPEG(inData, offset, len))
		{
			return decodeJPEG(inData, offset, len);
		}
		// GIF
		else if (isGIF(inData, offset, len))
		{
			return decodeGIF(inData, offset, len);
		}
		else
    	// WBMP
		{
			// decodeWBMP reads from index 0 to the array's end, so the slice is copied into its
			// own array first; 0xFFFFFF is the background colour and 0 bits are painted with 0.
			byte[] wbmpData = new byte[len];
			System.arraycopy(inData, offset, wbmpData, 0, len);
			return decodeWBMP(wbmpData,0xFFFFFF,0);
		}
	}

	/**
	 * Keeps only the first non-null implementation; later calls are ignored, so it cannot be
	 * replaced once set.
	 */
	public static void installPNGImpl(PNGCodecImpl inImpl)
	{
		if (sPNGImpl == null)
			sPNGImpl = inImpl;
	}

	public static void installJPEGImpl(JPEGCodecImpl inImpl)
	{
		if (sJPEGImpl == null)
			sJPEGImpl = inImpl;
	}

	public static void installGIFImpl(GIFCodecImpl inImpl)
	{
		if (sGIFImpl == null)
			sGIFImpl = inImpl;
	}

	private ImageCodec()
	{
		super();
	} // you can't instantiate me

	/**
	 * Set by the install methods and read by the dispatch methods; null until installed.
	 */
	private static PNGCodecImpl sPNGImpl;
	private static JPEGCodecImpl sJPEGImpl;
	private static GIFCodecImpl sGIFImpl;

}
