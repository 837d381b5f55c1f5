package danger.ui;

/**
 * A device font of format 3: glyph images of four bits per pixel (16 grey levels). See {@link DeviceFont}.
 */
public class DeviceFont3 extends DeviceFont {
    public DeviceFont3(byte[] inData, String inName, DeviceFont[] inFallbacks, String inFamily,
                       int inSize, int inStyle) {
        super(inData, inName, inFallbacks, inFamily, inSize, inStyle, 4);
    }
}
