/*
 * Simulator PNG support that hands the parsing to the PNG class. allocate parses the data with a
 * null destination to fill the Bitmap's size, stride, colour space, transparent colour and palette
 * fields, and it returns a byte count. decode parses again, this time with the Bitmap's mPixels as
 * the destination. Both catch any Throwable and print it, and allocate then returns 0.
 */
package danger.ui;

public class SimPNGCodecImpl extends PNGCodecImpl {

        // access functions
        
        int allocate(byte data[], int offset, int length, Bitmap bitmap) {
                try {
                        PNG pngInfo = new PNG(data, offset, length, null);
                        bitmap.mWidth = pngInfo.width;
                        bitmap.mHeight = pngInfo.height;
                        bitmap.mStride = pngInfo.stride;
                        bitmap.mColorSpace = pngInfo.colorspace;
                        bitmap.mTransparentColor = pngInfo.transparent;
                
                        // The pixel area is rounded up to a multiple of 4: stride 30 and height 3
                        // give 90, and (90 + 3) & ~3 is 92.
                        int size = (((pngInfo.stride * pngInfo.height) + 3) & ~3);
                
                        bitmap.mPaletteFlags = pngInfo.paletteType;
                        // Two palette types add 2 bytes per entry and two add 3, so a 16-entry
                        // palette adds 32 or 48 bytes; the entry count is also ORed into
                        // mPaletteFlags. Any other type adds nothing.
                        switch (pngInfo.paletteType) {
                                case 16777216: 
                                case 67108864: 
                                        size += ( 2 * pngInfo.paletteSize );
                                        bitmap.mPaletteFlags |= pngInfo.paletteSize;
                                        break;
                
                                case 33554432:
                                case 83886080: 
                                        size += ( 3 * pngInfo.paletteSize );
                                        bitmap.mPaletteFlags |= pngInfo.paletteSize;
                                        break;
                                default: 
                        }
                
                        return size;
                } catch (Throwable e) {
                        e.printStackTrace();
                }
                
                return 0;
        }
                
        void decode(byte data[], int offset, int length, Bitmap bitmap) {
                try {
                        // The constructed PNG is not kept. bitmap.mPixels must be a byte[], or the
                        // cast throws ClassCastException, which the catch below prints.
                        new PNG(data, offset, length, (byte[]) bitmap.mPixels);
                } catch (Throwable e) {
                        e.printStackTrace();
                }
        }
}
