package danger.audio;

/**
 * The properties of sampled sound data, filled in by Format.getSoundProperties.
 */
public class SoundProperties {
	/** The Format.Type of the data. */
	public int mFormatType;
	public int mLengthInFrames;
	public int mSampleRate;
	public int mBitSize;
	public int mChannels;
	/** The length of the decoded samples. */
	public int mLengthInBytes;

	public SoundProperties() {
	}
}
