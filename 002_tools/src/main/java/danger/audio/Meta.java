package danger.audio;

import danger.app.Event;
import danger.util.Arrays;
import danger.util.DEBUG;

/**
 * Handles meta information about sound. Clients needing effects
 * should use this interface
 *
 */
public class Meta {
//
// - Private Constants
//
    private static final int BASE = 0x70000000;

    /**
     * Every meta ID is FIRST plus an offset; that offset indexes sCacheMetaToneIndex directly.
     */
    private static final int FIRST = BASE;
//
// Notes:
//
// Keep user definable sounds in a contiguous block.
//
    public static final int INVALID = 0;
//
//
// Connectivity noises
//
    public static final int BEEP_COMMAND_ACCEPTED = FIRST + 1;
    public static final int BEEP_COMMAND_REJECTED = FIRST + 2;
    public static final int BEEP_ACTION_SUCCESS = FIRST + 3;
    public static final int BEEP_ACTION_FAIL = FIRST + 4;
//
// Scroll Limit
//
    public static final int SCROLL_LIMIT = FIRST + 10;
    public static final int SCROLL_WHEEL_UP = FIRST + 11;
    public static final int SCROLL_WHEEL_DOWN = FIRST + 12;
//
// Feedback noises
//
    public static final int FEEDBACK_WHEEL_BUTTON = FIRST + 20;
    public static final int FEEDBACK_MENU_BUTTON = FIRST + 21;
    public static final int FEEDBACK_JUMP_BUTTON = FIRST + 22;
    public static final int FEEDBACK_BACK_BUTTON = FIRST + 23;
    public static final int FEEDBACK_KEY_ONCE = FIRST + 24;
    public static final int FEEDBACK_KEY_REPEAT = FIRST + 25;
    public static final int FEEDBACK_DELETE_KEY_ONCE = FIRST + 26;
    public static final int FEEDBACK_DELETE_KEY_REPEAT = FIRST + 27;
    public static final int FEEDBACK_RETURN_KEY_ONCE = FIRST + 28;
    public static final int FEEDBACK_RETURN_KEY_REPEAT = FIRST + 29;
    public static final int FEEDBACK_SPACE_KEY_ONCE = FIRST + 30;
    public static final int FEEDBACK_SPACE_KEY_REPEAT = FIRST + 31;
    public static final int FEEDBACK_DONE_BUTTON = FIRST + 23;
    public static final int FEEDBACK_CANCEL_BUTTON = FIRST + 32;
    public static final int FEEDBACK_PAGE_UP = FIRST + 40;
    public static final int FEEDBACK_PAGE_DOWN = FIRST + 41;
    public static final int FEEDBACK_AUTO_REPLACE = FIRST + 42;
    public static final int FEEDBACK_AUTO_CAP = FIRST + 43;
    public static final int FEEDBACK_PROFILE_VOL = FIRST + 44;
    public static final int FEEDBACK_SEND_BUTTON = FIRST + 45;
    public static final int FEEDBACK_END_BUTTON = FIRST + 46;
    public static final int FEEDBACK_LEFT_SHOULDER_BUTTON = FIRST + 47;
    public static final int FEEDBACK_RIGHT_SHOULDER_BUTTON = FIRST + 48;
    public static final int FEEDBACK_POWER_SWITCH_BUTTON = FIRST + 49;
    public static final int FEEDBACK_HEADSET_BUTTON = FIRST + 53;

    public static final int ZOOM_IN = FIRST + 50;
    public static final int ZOOM_OUT = FIRST + 51;
    public static final int ZOOM_OUT_FURTHER = FIRST + 52;

    public static final int ENTER_SUB_CHOOSER = FIRST + 54;
    public static final int JUMP_TO_CHOOSER = FIRST + 55;
    public static final int JUMP_SHORTCUT = FIRST + 56;

    public static final int CHARGER_CONNECTED = FIRST + 60;
    public static final int CHARGER_DISCONNECTED = FIRST + 61;
    public static final int LOW_BATTERY = FIRST + 68;
    public static final int BATTERY_FAILURE_IMMINENT = FIRST + 69;
    public static final int LOW_BATTERY_ON_PHONE = FIRST + 57;
//
// Lid and keyguard noises
//
    public static final int BATTERY_COVER_REMOVED = FIRST + 72;
    public static final int ENTER_KEYGUARD = FIRST + 73;
    public static final int LID_OPEN = FIRST + 70;
    public static final int LID_CLOSE = FIRST + 71;
//
// Phone noises
//
    public static final int CALL_BUSY = FIRST + 74;
    public static final int CALL_WAITING = FIRST + 75;
    public static final int CALL_ENDED = FIRST + 76;
    public static final int CALL_DROPPED = FIRST + 78;
    public static final int CALL_REORDER = FIRST + 79;
//
// Misc noises
//
    public static final int MENU_ACTIVATION = FIRST + 80;
    public static final int MENU_DISMISS = FIRST + 81;
    public static final int MENU_SHORTCUT = FIRST + 82;

    public static final int DIALOG_OPEN = FIRST + 90;
    public static final int DELETE_ITEM = FIRST + 91;
    public static final int DELETE_TRASH = FIRST + 92;
//
// Network feedback sounds
//
    public static final int FEEDBACK_NETWORK_X = FIRST + 100;
    public static final int FEEDBACK_NETWORK_PHONEONLY = FIRST + 101;
    public static final int FEEDBACK_NETWORK_1 = FIRST + 102;
    public static final int FEEDBACK_NETWORK_2 = FIRST + 103;
    public static final int FEEDBACK_NETWORK_3 = FIRST + 104;
    public static final int FEEDBACK_NETWORK_G = FIRST + 105;
//
// Default Tones
    public static final int DEFAULT_FOREGROUND = FIRST + 200;
    public static final int DEFAULT_BACKGROUND = FIRST + 201;
//
// System Tones
    public static final int SYSTEM_FOREGROUND = FIRST + 202;
    public static final int SYSTEM_BACKGROUND = FIRST + 203;
//
// App Tones
    public static final int APP_SMS_RECEIVED = FIRST + 210;
    public static final int APP_PHONE_RING = FIRST + 211;
    public static final int APP_PHONE_NEW_VOICE_MAIL = FIRST + 212;
    public static final int APP_MMS_RECEIVED = FIRST + 213;
    public static final int APP_WEB_DONE = FIRST + 214;
    public static final int APP_WAP_DONE = FIRST + 215;
    public static final int APP_EMAIL_RECEIVED = FIRST + 216;
    public static final int APP_CALENDAR_EVENT = FIRST + 217;

    /**
     * Exclusive upper bound. New IDs need an offset below 250, since isMetaID rejects LAST and the
     * cache has LAST - FIRST slots.
     */
    private static final int LAST = FIRST + 250;

    /**** NO ENTRIES HERE PLEASE */


//
// Private Variables
//
    private static boolean sInitialized = false;
    private static int sMetaTonesMax;

    // Initial tone cache:
    private static int[] sCacheMetaToneIndex = new int[LAST - FIRST];

    /**** NO ENTRIES HERE PLEASE */

//
// - Public API
//

    /**
     *  Meta cannot be instantiated.
     */
    private Meta() {
    }

    /**
     * Builds the cache from meta ID to MetaTone entry and binds each entry to its original tone.
     * It must run before any lookup through pGetMetaTone.
     */
    public static void initialize() {

        // Marks every slot as unmapped before filling, so a meta ID with no entry in
        // MetaTone.mMetaNoise resolves to no MetaTone.
        for (int i = 0; i < sCacheMetaToneIndex.length; i++) {
            sCacheMetaToneIndex[i] = -1;
        }

        Tone[] mTones = ToneGallery.getTones();
        // Reusable search key: only its resource ID is changed per entry, so one object serves
        // every binary search.
        Tone toneKey = new Tone(0, false, false, 0, 0, 0, 0, 0, 0, "", "");

        ToneComparator comp = new ToneComparator();

        int i = 0;
        // Walks MetaTone.mMetaNoise up to its first null entry, so that table must end with a
        // null; the count includes entries whose tone was not found.
        while (MetaTone.mMetaNoise[i] != null) {

            toneKey.setResourceID(MetaTone.mMetaNoise[i].mOriginalToneID);
            // Binary search needs ToneGallery.getTones() sorted by resource ID in the order
            // ToneComparator uses; otherwise existing tones can be missed.
            int foundIndex = Arrays.binarySearch(mTones, toneKey, comp);
            Tone foundTone = null;

            if (foundIndex >= 0) {
                foundTone = mTones[foundIndex];
            }

            if (foundTone != null) {
                MetaTone.mMetaNoise[i].mTone = foundTone;
                // Only entries whose tone was found get a cache slot; for the rest the slot stays
                // -1 and getToneFromID falls back to ToneGallery for that meta ID.
                sCacheMetaToneIndex[MetaTone.mMetaNoise[i].mID - FIRST] = i;
            }
            i++;
        }

        // Number of table entries walked, found or not; displayState iterates this many entries.
        sMetaTonesMax = i;

        DEBUG.p("AUDIO: " + sMetaTonesMax + " Meta sounds installed");
        sInitialized = true;
    }

    /**
     * Determine if the audio player subsystem has been initialized
     *
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Display that state of the audio player
     *
     */
    public static void displayState() {
        DEBUG.p("#### Meta state ####");

        int i;
        DEBUG.p("\tMetaTones installed:");
        // Only valid after initialize; before that sMetaTonesMax is 0 and nothing is listed.
        for (i = 0; i < sMetaTonesMax; i++) {
            int t = MetaTone.mMetaNoise[i].mID;
            DEBUG.p("\t\tID:" + t
                    + " ToneID: " + MetaTone.mMetaNoise[i].mToneID
                    + " mOriginalToneID: " + MetaTone.mMetaNoise[i].mOriginalToneID
                    + " Name: " + getNameFromID(t)
                    + " Group:" + getGroupNameFromID(t)
                    + " Muted:" + (isIDMuted(t) ? "TRUE" : "FALSE"));
        }
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param filter what property of the tone to change
     * @param playbackClass hint about the source of the sound
     * @param block if true, play synchronously
     */
    public static void play(int toneID, int volume, int filter, int playbackClass, boolean block) {

        // Muting is checked before any lookup, so a muted ID never reaches the fallback tones.
        if (toneID == INVALID || isIDMuted(toneID)) {
            return;
        }

        Tone tone = getToneFromID(toneID);

        // Muted meta IDs return above, and a meta ID with no tone plays nothing. Only IDs outside
        // the meta range with no tone in the gallery fall back to a default tone.
        if (tone == null && !isMetaID(toneID)) {
            DEBUG.p("AUDIO:Meta.play can't find tone " + toneID + ", playing default");

            // if we didn't specify what kind of sound this is, look up
            // what class it should be from toneID
            if (playbackClass == -1) {
                // For a non-meta ID this lookup yields 0, so a caller passing -1 ends up with
                // SYSTEM_BACKGROUND.
                playbackClass = getMetaClassFromID(toneID);
            }

            DEBUG.p("AUDIO:playbackClass " + playbackClass);

            if (playbackClass != 0) {
                toneID = createDefaultToneID(playbackClass);
            } else {
                toneID = SYSTEM_BACKGROUND;
            }

            // createDefaultToneID returns 0 when no known class bit is set, e.g. class 4; in that
            // case nothing plays.
            if (toneID != 0) {
                tone = getToneFromID(toneID);
            }
        }

        if (tone != null) {
            if (AudioManager.getDebugLevel() > 0) {
                DEBUG.p("AUDIO::Play " + toneID + " (" + (toneID - FIRST) + ") " + " Vol " + volume);
            }
            // Without built-in audio the call is silently ignored after lookup.
            if (AudioManager.isBuiltIn()) {
                if (block) {
                    tone.playSync(volume, filter, playbackClass);
                } else {
                    tone.play(volume, filter, playbackClass);
                }
            }
        }
    }

    /**
     * Maps class bits to one of the four default meta tones, or 0 when none match. Example: 0x180
     * gives DEFAULT_FOREGROUND, and 0x101 gives SYSTEM_FOREGROUND.
     */
    public static int createDefaultToneID(int playbackClass) {

        int toneID = 0;
        if (playbackClass != 0) {

            // later checks take precedence over earlier ones
            if ((playbackClass & 0x80) != 0) {
                toneID = DEFAULT_BACKGROUND;
            }

            if ((playbackClass & 0x100) != 0) {
                toneID = DEFAULT_FOREGROUND;
            }

            if ((playbackClass & 2) != 0) {
                toneID = SYSTEM_BACKGROUND;
            }

            if ((playbackClass & 1) != 0) {
                toneID = SYSTEM_FOREGROUND;
            }
        }

        return toneID;
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     */
    public static void play(int toneID) {
        // Defaults shared by every overload without those arguments: volume -1, filter 7, class -1
        // (resolved from the ID when a fallback is needed).
        Meta.play(toneID, -1, 7, -1, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     */
    public static void play(int toneID, int volume) {
        Meta.play(toneID, volume, 7, -1, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param filter what property of the tone to change
     */
    public static void play(int toneID, int volume, int filter) {
        Meta.play(toneID, volume, filter, -1, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     */
    public static void playSync(int toneID) {
        Meta.play(toneID, -1, 7, -1, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     */
    public static void playSync(int toneID, int volume) {
        Meta.play(toneID, volume, 7, -1, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param toneID sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param filter what property of the tone to change
     */
    public static void playSync(int toneID, int volume, int filter) {
        Meta.play(toneID, volume, filter, -1, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     */
    public static void play(RingToneObject ringTone) {
        // Uses the ring tone's own filter; the four-argument overloads take an explicit filter
        // instead.
        Meta.play(ringTone.getID(), -1, ringTone.mFilter, -1, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     */
    public static void play(RingToneObject ringTone, int volume) {
        Meta.play(ringTone.getID(), volume, ringTone.mFilter, -1, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param playbackClass hint about the source of the sound
     */
    public static void play(RingToneObject ringTone, int volume, int playbackClass) {
        Meta.play(ringTone.getID(), volume, ringTone.mFilter, playbackClass, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param filter what property of the tone to change
     * @param playbackClass hint about the source of the sound
     */
    public static void play(RingToneObject ringTone, int volume, int filter, int playbackClass) {
        Meta.play(ringTone.getID(), volume, filter, playbackClass, false);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     */
    public static void playSync(RingToneObject ringTone) {
        Meta.play(ringTone.getID(), -1, ringTone.mFilter, -1, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     */
    public static void playSync(RingToneObject ringTone, int volume) {
        Meta.play(ringTone.getID(), volume, ringTone.mFilter, -1, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param playbackClass hint about the source of the sound
     */
    public static void playSync(RingToneObject ringTone, int volume, int playbackClass) {
        Meta.play(ringTone.getID(), volume, ringTone.mFilter, playbackClass, true);
    }

    /**
     * Immediately start playing the specified noise.
     *
     * @param ringTone sound to play
     * @param volume an integer 0 - 0xffff representing the volume.
     * @param filter what property of the tone to change
     * @param playbackClass hint about the source of the sound
     */
    public static void playSync(RingToneObject ringTone, int volume, int filter, int playbackClass) {
        Meta.play(ringTone.getID(), volume, filter, playbackClass, true);
    }

    /**
     * Get the requested volume of the playing sound
     *
     * @param toneID The sound to get the volume for
     */
    public static int getVolume(int toneID) {
        Tone tone = getToneFromID(toneID);
        int ret = 0;
        if (tone != null) {
            ret = tone.getVolume();
        }
        return ret;
    }

    /**
     * Get the volume of the playing sound
     *
     * @param ringTone The sound to get the volume for
     */
    public static int getVolume(RingToneObject ringTone) {
        return (Meta.getVolume(ringTone.getID()));
    }

    /**
     * Set the requested volume of the specified sound
     *
     * @param toneID   The ID of the sound to change
     * @param volume   An integer 0 - 0x7fff representing volume
     */
    public static void setVolume(int toneID, int volume) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            tone.setVolume(volume);
        }
    }

    /**
     * Set the volume of the specified sound.
     *
     * @param ringTone   The sound whose volume will be changed
     * @param volume     An integer 0 - 0x7fff representing volume
     */
    public static void setVolume(RingToneObject ringTone, int volume) {
        Meta.setVolume(ringTone.getID(), volume);
    }

    /**
     * Get the requested volume of the sound if played back normally
     *
     * @param toneID The sound to get the volume for
     */
    public static int getDefaultVolume(int toneID) {
        Tone tone = getToneFromID(toneID);
        int ret = 0;
        if (tone != null) {
            ret = tone.getDefaultVolume();
        }
        return ret;
    }

    /**
     * Get the volume of the sound if played back normally
     *
     * @param ringTone The sound to get the volume for
     */
    public static int getDefaultVolume(RingToneObject ringTone) {
        return (Meta.getDefaultVolume(ringTone.getID()));
    }

    /**
     * Determine if the sound is one of the meta-sounds defined by this class
     *
     * @param toneID   The sound to check
     */
    public static boolean isMetaID(int toneID) {
        // Both ends are excluded: FIRST itself and LAST are not meta IDs, which keeps toneID -
        // FIRST within 1..249 for the cache.
        if (toneID <= FIRST || toneID >= LAST) {
            return false;
        }
        return true;
    }

    /**
     * Set the playback behavior (looping)
     *
     * @param ringTone   The sound to set looping for
     * @param loop     If true, sound repeats. If false, sound plays once
     */
    public static void setLoop(RingToneObject ringTone, boolean loop) {
        Meta.setLoop(ringTone.getID(), loop);
    }

    /**
     * Set the playback behavior (looping)
     *
     * @param toneID The ID of the sound to change
     * @param loop If true the sound repeats, else it plays once only
     */
    public static void setLoop(int toneID, boolean loop) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            tone.setLoop(loop);
        }
    }

    /**
     * Stop playing the specified sound
     *
     * @param toneID The ID of the sound to stop playing
     */
    public static void stop(int toneID) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            tone.stop();
            // The tone is destroyed as well as stopped.
            tone.destroy();
        }
    }

    /**
     * Stop (immediately) playing the specified sound
     *
     * @param ringTone The sound to stop playing
     */
    public static void stop(RingToneObject ringTone) {
        Meta.stop(ringTone.getID());
    }

    public static void stopAll() {
    }

    /**
     * Set the sound completion callback
     *
     * @param toneID         The ID of the sound to trigger the event
     * @param callbackEvent  An event to be sent on sound completion
     */
    public static void setDoneCallbackEvent(int toneID, Event callbackEvent) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            tone.setDoneCallbackEvent(callbackEvent);
        }
    }

    /**
     * Set the sound stopped callback
     *
     * @param toneID         The ID of the sound to trigger the event
     * @param callbackEvent  An event to be sent when the sound is stopped
     */
    public static void setStoppedCallbackEvent(int toneID, Event callbackEvent) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            tone.setStoppedCallbackEvent(callbackEvent);
        }
    }

    /**
     * Determine is the sound has finished playing
     *
     * @param toneID  The sound to test
     */
    public static boolean isDone(int toneID) {
        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            return tone.isDone();
        }
        // An ID with no tone counts as finished, so callers waiting on it do not block.
        return true;
    }

    /**
     * Replace the tone used by the specified Meta sound.
     */
    public static boolean setToneToID(Tone mTone, int toneID) {

        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone != null) {
            metaTone.mTone = mTone;
            metaTone.mToneID = mTone.getResourceID();
            return true;
        }
        return false;
    }

    /**
     * Restore the original sound of the specified Meta sound.
     *
     * @param toneID  The sound to restore
     */
    public static void restoreIDToDefault(int toneID) {
        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone != null) {
            setIDFromResourceID(toneID, metaTone.mOriginalToneID);
        }
    }

    /**
     * Disable or reenable the ability for the play method to play
     * the specified Meta sound
     *
     * @param toneID the sound to change
     * @param mute true to disable, false to enable
     */
    private static void muteIDControl(int toneID, boolean mute) {

        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone == null) {
            return;
        }

        // The cache slot is chosen by mID - FIRST; this makes sure the entry found really belongs
        // to this ID before changing it.
        if (metaTone.mID != toneID) {
            return;
        }

        if (mute) {
            // Muting drops the tone reference and sets the tone ID to 0.
            setIDFromResourceID(toneID, 0);
            metaTone.mMuted = true;
        } else {
            metaTone.mMuted = false;
            // Unmuting always restores the original tone, so a tone set through setToneToID is not
            // kept across a mute and unmute.
            setIDFromResourceID(toneID, metaTone.mOriginalToneID);
        }
    }

    /**
     * Disable the ability for the play method to play
     * the specified Meta sound
     *
     * @param toneID the sound to disable
     */
    public static void muteID(int toneID) {
        // Muting the plain key sounds also mutes the space, delete and return variants. Those
        // calls do not cascade further, since none of them is a trigger ID.
        if (toneID == FEEDBACK_KEY_REPEAT) {
            Meta.muteID(FEEDBACK_SPACE_KEY_REPEAT);
            Meta.muteID(FEEDBACK_DELETE_KEY_REPEAT);
            Meta.muteID(FEEDBACK_RETURN_KEY_REPEAT);
        }
        if (toneID == FEEDBACK_KEY_ONCE) {
            Meta.muteID(FEEDBACK_SPACE_KEY_ONCE);
            Meta.muteID(FEEDBACK_DELETE_KEY_ONCE);
            Meta.muteID(FEEDBACK_RETURN_KEY_ONCE);
        }
        muteIDControl(toneID, true);
    }

    /**
     * Reenable the ability for the play method to play
     * the specified Meta sound
     *
     * @param toneID the sound to enable
     */
    public static void unmuteID(int toneID) {
        // Mirrors muteID: unmuting a plain key sound unmutes its three variants too.
        if (toneID == FEEDBACK_KEY_REPEAT) {
            Meta.unmuteID(FEEDBACK_SPACE_KEY_REPEAT);
            Meta.unmuteID(FEEDBACK_DELETE_KEY_REPEAT);
            Meta.unmuteID(FEEDBACK_RETURN_KEY_REPEAT);
        }
        if (toneID == FEEDBACK_KEY_ONCE) {
            Meta.unmuteID(FEEDBACK_SPACE_KEY_ONCE);
            Meta.unmuteID(FEEDBACK_DELETE_KEY_ONCE);
            Meta.unmuteID(FEEDBACK_RETURN_KEY_ONCE);
        }
        muteIDControl(toneID, false);
    }

    /**
     * Determine if the specified meta sound is muted
     *
     * @param toneID the requested meta sound
     */
    public static boolean isIDMuted(int toneID) {
        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone != null) {
            return (metaTone.mMuted);
        }

        // Non-meta IDs and unmapped meta IDs are never muted.
        return false;
    }

    /**
     * Get the underlying specified Meta sound
     *
     * @param toneID the requested meta sound
     */
    public static int getIDFromResourceID(int toneID) {
        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone != null) {
            return metaTone.mToneID;
        }

        // Also 0 for a muted meta sound, since muting sets mToneID to 0.
        return 0;
    }

    /**
     * Set the underlying specified Meta sound
     *
     * @param toneID The key
     * @param id     The AudioSegment/Tone ID
     */
    private static void setIDFromResourceID(int toneID, int id) {

        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone == null) {
            return;
        }

        metaTone.mID = toneID;
        metaTone.mToneID = id;
        // An ID of 0 means no tone, so play will find nothing to play for this meta sound.
        if (id == 0) {
            metaTone.mTone = null;
        } else {
            metaTone.mTone = ToneGallery.getToneFromID(id);
        }
    }

    /**
     * Get class of the specified Meta sound
     *
     * @param toneID the requested meta sound
     */
    private static int getMetaClassFromID(int toneID) {

        MetaTone metaTone = pGetMetaTone(toneID);

        if (metaTone != null) {
            return metaTone.mClass;
        }

        // 0 means no class; play then uses SYSTEM_BACKGROUND.
        return 0;
    }

    /**
     * Determine if the sound is in the loaded database
     *
     * @param ringTone    Supplies ID of sound to test
     */
    public static boolean isInstalled(RingToneObject ringTone) {
        return Meta.isInstalled(ringTone.getID());
    }

    /**
     * Determine if the sound is in the loaded database
     *
     * @param toneID    Supplies ID of sound to test
     */
    public static boolean isInstalled(int toneID) {
        Tone tone = getToneFromID(toneID);
        return (tone != null);
    }

    /**
     * Lookup sound in the Tone database using its ID
     *
     * @param ringTone  Supplies ID of sound to find
     * @return Sound or null if not found in library
     */
    public static Tone getToneFromID(RingToneObject ringTone) {
        return Meta.getToneFromID(ringTone.getID());
    }

    /**
     * Lookup sound in the Tone database using its ID
     *
     * @param toneID  Supplies ID of sound to find
     * @return Sound or null if not found in library
     */
    public static Tone getToneFromID(int toneID) {
        // Meta IDs with a cache entry return the entry's current tone, which can be null when
        // muted, without asking ToneGallery; all other IDs go to ToneGallery.
        MetaTone metaTone = pGetMetaTone(toneID);
        if (metaTone != null) {
            return metaTone.mTone;
        } else {
            return ToneGallery.getToneFromID(toneID);
        }
    }

    /**
     * Lookup the name of the sound in the Tone library using its ID
     *
     * @param toneID  Supplies ID of sound
     */
    private static String getNameFromID(int toneID) {

        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            return tone.getName();
        }
        return null;
    }

    /**
     * Lookup the group name of the sound in the Tone library using its ID
     *
     * @param toneID  Supplies ID of sound
     */
    private static String getGroupNameFromID(int toneID) {

        Tone tone = getToneFromID(toneID);
        if (tone != null) {
            return tone.getGroupName();
        }
        return null;
    }

    /**
     * Lookup the metaTone in the Tone library using its ID
     *
     * @param toneID  Supplies ID of sound
     */
    private static MetaTone pGetMetaTone(int toneID) {

        // Range check first keeps the array index within bounds; IDs outside the range never reach
        // the cache.
        if (toneID != 0 && isMetaID(toneID)) {
            int idx = sCacheMetaToneIndex[toneID - FIRST];
            if (idx != -1) {
                return MetaTone.mMetaNoise[idx];
            }
        }

        return null;
    }
}
