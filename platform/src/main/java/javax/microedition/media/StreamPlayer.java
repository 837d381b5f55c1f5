package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Player whose media is read from an input stream when it is realized.
 */
final class StreamPlayer extends AbstractPlayer {

	private InputStream mStream;

	StreamPlayer(InputStream stream, String contentType) throws MediaException {
		super(contentType);
		mStream = stream;
	}

	public void realize() throws MediaException {
		ensureNotClosed();
		if (getState() != Player.UNREALIZED)
			return;
		registerRealizingThread();
		try {
			realize(mStream, null);	// keeps the type given at creation
		} catch (IOException e) {
			throw new MediaException("unable to read media: " + e.getMessage());
		} finally {
			deregisterRealizingThread();
		}
		try {
			mStream.close();
		} catch (IOException e) {
			// the data is read; a failed close loses nothing
		}
		mStream = null;
	}
}
