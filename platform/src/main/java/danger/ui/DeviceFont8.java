package danger.ui;

/**
 * A device font of format 8: glyph images of eight bits per pixel (256 grey levels). See {@link DeviceFont}.
 */
public class DeviceFont8 extends DeviceFont {
    public DeviceFont8(byte[] inData, String inName, DeviceFont[] inFallbacks, String inFamily,
                       int inSize, int inStyle) {
        super(inData, inName, inFallbacks, inFamily, inSize, inStyle, 8);
    }
}
