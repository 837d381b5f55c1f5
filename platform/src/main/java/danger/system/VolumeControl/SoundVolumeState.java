/*
 * Holds one shared snapshot of call, ring-profile and media playback volume settings, gathered
 * from the phone interface, the profile gallery, the music player and the audio manager.
 * getInstance creates the snapshot on first use and refreshes every field before returning it, so
 * callers read values current as of that call. The media limits and the call-speaker minimum are
 * fixed at construction, while the call-speaker maximum is chosen again on each refresh.
 */
package danger.system.VolumeControl;

import danger.audio.AudioManager;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.player.MusicPlayer;
import danger.system.Hardware;
import danger.system.phone.Phone;

public class SoundVolumeState {
    private static final int MIN_PHONE_VOLUME = 1;
    public static final int MAX_PHONE_VOLUME = 8;
    public static final int MAX_BT_PHONE_VOLUME = 15;
    private static final int MIN_MEDIA_VOLUME = 0;
    private static final int MAX_MEDIA_VOLUME = 100;
    public boolean offHook;
    public Profile currentProfile;
    public int numProfiles;
    public int currentProfileIndex;
    public String currentProfileName;
    public int activeCallSpeaker;
    public int activeCallSpeakerVolume;
    public int activeCallSpeakerVolumeMin;
    public int activeCallSpeakerVolumeMax;
    /**
     * Loudest of the profile's foreground, background and system volumes; for example 3, 5 and 2
     * give 5.
     */
    public int currentVolume;
    public int maxVolume;
    public boolean mediaIsPlaying;
    public int mediaID;
    /**
     * Refreshed only while the stream is playing; otherwise it keeps the last value read, or 0
     * before any read.
     */
    public int mediaVolume;
    public int mediaVolumeMin;
    public int mediaVolumeMax;
    public String mediaPlayerName;
    public boolean mediaPlayerIsVisible;
    static SoundVolumeState sSoundVolumeState;
    
    public static SoundVolumeState getInstance()
    {
        if (sSoundVolumeState == null) {
            sSoundVolumeState = new SoundVolumeState();
        }
        // The refresh runs on every call, not just on creation, so each caller triggers a full
        // re-read of phone, profile and media state.
        update();
        return sSoundVolumeState;
    }
    
    
    /**
     * Writes through the shared instance, so getInstance must have created it before this is
     * called directly.
     */
    public static void update()
    {
        Phone phone = Hardware.getPhoneInterface();
        sSoundVolumeState.offHook = phone.isOffHook();
        sSoundVolumeState.activeCallSpeaker = phone.getActiveSpeaker();
        sSoundVolumeState.activeCallSpeakerVolume = phone.getSpeakerVolume(sSoundVolumeState.activeCallSpeaker);
        // SPEAKER_BLUETOOTH is the only one given the 15-step range of MAX_BT_PHONE_VOLUME; every
        // other speaker gets MAX_PHONE_VOLUME.
        if (sSoundVolumeState.activeCallSpeaker == Phone.SPEAKER_BLUETOOTH) {
            sSoundVolumeState.activeCallSpeakerVolumeMax = MAX_BT_PHONE_VOLUME;
        } else {
            sSoundVolumeState.activeCallSpeakerVolumeMax = MAX_PHONE_VOLUME;
        }
        sSoundVolumeState.numProfiles = ProfileGallery.getSize();
        sSoundVolumeState.currentProfile = ProfileGallery.getCurrent();
        sSoundVolumeState.currentProfileIndex = ProfileGallery.getCurrentIndex();
        sSoundVolumeState.currentProfileName = sSoundVolumeState.currentProfile.getName();
        sSoundVolumeState.currentVolume = Math.max(sSoundVolumeState.currentProfile.getForegroundVolume(), Math.max(sSoundVolumeState.currentProfile.getBackgroundVolume(), sSoundVolumeState.currentProfile.getSystemVolume()));
        sSoundVolumeState.maxVolume = sSoundVolumeState.currentProfile.getMaxVolume();
        sSoundVolumeState.mediaPlayerIsVisible = MusicPlayer.isVisible();
        sSoundVolumeState.mediaPlayerName = MusicPlayer.getPlayerName();
        sSoundVolumeState.mediaID = AudioManager.getMediaStreamPlayerIDFromName(MusicPlayer.getPlayerName());
        sSoundVolumeState.mediaIsPlaying = AudioManager.isMediaStreamPlaying(sSoundVolumeState.mediaID);
        if (sSoundVolumeState.mediaIsPlaying) {
            sSoundVolumeState.mediaVolume = AudioManager.getMediaStreamVolume(sSoundVolumeState.mediaID);
        }
    }
    
    /**
     * Sets only the fixed limits; update fills in every other field.
     */
    private final void initialize()
    {
        activeCallSpeakerVolumeMin = MIN_PHONE_VOLUME;
        mediaVolumeMin = MIN_MEDIA_VOLUME; 
        mediaVolumeMax = MAX_MEDIA_VOLUME;
    }
    
    private SoundVolumeState()
    {
        initialize();
    }
}
