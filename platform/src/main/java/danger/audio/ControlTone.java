/*
 * Pairs a Tone with playback settings for volume, mute-after-play, sync and a started flag; the
 * two-argument constructors run the one-argument one first, then change a single setting.
 */
package danger.audio;

/**
	Defines a ringtone that is playable.
*/
class ControlTone
{
// Attributes
	Tone mTone;
	int mVolume;
	boolean mMuteAfterPlay;
	boolean mSync;	
	boolean mStarted;

//	Methods
//-------------------------------------------------------------------------
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		ControlTone c = (ControlTone) obj;
		// Equality rests only on the tone's runtime ID, so instances with different volume or sync
		// settings still compare equal; a null mTone throws here.
		return (mTone.getRuntimeID() == c.mTone.getRuntimeID());
	}
//-------------------------------------------------------------------------
	public int hashCode() {
		// Uses the same runtime ID as equals, which keeps hashing consistent with equality.
		return mTone.getRuntimeID();
	}
//-------------------------------------------------------------------------
	ControlTone(Tone tone) {
		mTone = tone;
		mMuteAfterPlay = false; //dont mute.
		mVolume = -1; //dont change.
		mSync = false;		
		mStarted = false;
	}
//-------------------------------------------------------------------------
	ControlTone(Tone tone, int volume) {
		this(tone);
		mVolume = volume;
	}
//-------------------------------------------------------------------------
	ControlTone(Tone tone, boolean sync) {
		this(tone);
		mSync = sync;
	}
}
