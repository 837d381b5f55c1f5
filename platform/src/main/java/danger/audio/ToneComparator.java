package danger.audio;

import java.util.Comparator;

/**
 * Orders Tones by resource ID, the order ToneGallery.getTones returns and Meta searches.
 */
class ToneComparator implements Comparator {
	public int compare(Object a, Object b) {
		int x = ((Tone) a).getResourceID();
		int y = ((Tone) b).getResourceID();
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}
}
