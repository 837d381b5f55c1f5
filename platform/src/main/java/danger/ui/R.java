package danger.ui;

import danger.app.ResourceIDs;

/**
 * The ids of the system resources that the toolkit's own windows load, by
 * kind, under the names the windows use. Each is the system resource of
 * {@link ResourceIDs} that holds it.
 */
public final class R {
    private R() {
    }

    /** Dialog layouts. */
    public static final class layout {
        private layout() {
        }

        public static final int AudioPreviewWindow = ResourceIDs.ID_AUDIO_PREVIEW_WINDOW;
    }

    /** Strings. */
    public static final class strings {
        private strings() {
        }

        /** Format of the audio preview's info line, given the seconds played. */
        public static final int audioPreviewWindowAudio = ResourceIDs.ID_RECORD_AUDIO_TIME_ELAPSED;
    }

    /** System alerts. */
    public static final class sysalerts {
        private sysalerts() {
        }

        public static final int AudioPlaybackError = ResourceIDs.ID_AUDIOPREVIEW_INVALID_DATA_ALERT;
    }

    /** Bitmaps and bitmap arrays. */
    public static final class bitmaps {
        private bitmaps() {
        }

        /** The digit images, 0 to 9, of the recording time display. */
        public static final int Numbers = ResourceIDs.ID_RECORD_TIMER_BITMAP;
    }
}
