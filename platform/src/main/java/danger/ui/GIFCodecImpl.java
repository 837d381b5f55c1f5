package danger.ui;

/**
 * The GIF decoder that {@link ImageCodec} hands its GIF work to; the
 * platform installs one with {@link ImageCodec#installGIFImpl}. Animated
 * GIFs are decoded into an {@link AnimatedBitmap}, all at once or a frame
 * at a time.
 */
public abstract class GIFCodecImpl {
    /** The GIF's first picture, or null if it can't be decoded. */
    abstract Bitmap decode(byte[] data, int offset, int length);

    /** All the GIF's frames. */
    abstract AnimatedBitmap decodeAnimation(byte[] data, int offset, int length);

    /** Adds all the GIF's frames to ab. */
    abstract void decodeAnimation(AnimatedBitmap ab, byte[] data, int offset, int length);

    /** Readies ab for frame by frame decoding with {@link #decodeAnimationFrame}. */
    abstract void decodeAnimationHeader(AnimatedBitmap ab, byte[] data, int offset, int length);

    /** Decodes and adds ab's next frame; null after the last one. */
    abstract Bitmap decodeAnimationFrame(AnimatedBitmap ab);

    /** The size of the animation's picture area. */
    abstract Point getDimensions(AnimatedBitmap ab, byte[] data, int offset, int length);
}
