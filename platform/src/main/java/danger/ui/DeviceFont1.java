package danger.ui;

/**
 * A device font of format 1: glyph images of one bit per pixel (black and white). See {@link DeviceFont}.
 */
public class DeviceFont1 extends DeviceFont {
    public DeviceFont1(byte[] inData, String inName, DeviceFont[] inFallbacks, String inFamily,
                       int inSize, int inStyle) {
        super(inData, inName, inFallbacks, inFamily, inSize, inStyle, 1);
    }
}
