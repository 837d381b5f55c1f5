package javax.microedition.media;

import danger.audio.Format;
import danger.util.Arrays;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates Players for a locator or for an input stream of media data.
 */
public final class Manager {

	/** The locator of the tone player, which is driven through its ToneControl. */
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	/**
	 * Every content type a Player accepts, sorted case-insensitively so AbstractPlayer can binary
	 * search it: the audio system's codec types plus the tone sequence type.
	 */
	static final String[] sAllContentTypes = buildContentTypes();

	private Manager() {
	}

	/**
	 * Creates a Player for the locator: the tone device, or any URL the platform can open.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null)
			throw new IllegalArgumentException("null locator");
		if (locator.equals(TONE_DEVICE_LOCATOR))
			return new TonePlayer();
		InputStream stream;
		try {
			stream = new URL(locator).openStream();
		} catch (MalformedURLException e) {
			throw new MediaException("unsupported locator " + locator);
		}
		return new StreamPlayer(stream, null);
	}

	/**
	 * Creates a Player that reads its media from the stream when it is realized. A null type lets
	 * the Player find the type from the data.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new IllegalArgumentException("null stream");
		return new StreamPlayer(stream, type);
	}

	private static String[] buildContentTypes() {
		String[] codecTypes = null;
		try {
			codecTypes = Format.getMimeTypes();
		} catch (RuntimeException e) {
			// the audio system is not installed: only the tone sequence type is known
		}
		int count = (codecTypes == null) ? 0 : codecTypes.length;
		String[] types = new String[count + 1];
		for (int i = 0; i < count; i++)
			types[i] = codecTypes[i];
		types[count] = TonePlayer.CONTENT_TYPE;
		Arrays.sort(types, String.CASE_INSENSITIVE_ORDER);
		return types;
	}
}
