package danger.ui;

/**
 * A device font of format 2: glyph images of two bits per pixel (four grey levels). See {@link DeviceFont}.
 */
public class DeviceFont2 extends DeviceFont {
    public DeviceFont2(byte[] inData, String inName, DeviceFont[] inFallbacks, String inFamily,
                       int inSize, int inStyle) {
        super(inData, inName, inFallbacks, inFamily, inSize, inStyle, 2);
    }
}
