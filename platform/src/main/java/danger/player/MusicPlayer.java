/*
 * Static fields hold the media player's last reported state, and a single MusicPlayerListener,
 * registered once by init, rewrites them as state-change events arrive. Query methods read only
 * these fields, except where they look up the player bundle by service name or ask AudioManager
 * for volume. Playback also holds a system sleep constraint: START_TRACK takes it and PAUSE_TRACK
 * or STOP_TRACK give it back, with the returned cookie stored in between.
 */
package danger.player;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.lock.SystemLockManager;
import danger.ui.EventManager;

/**
 * A static-only cache of the media player's state, kept up to date by the
 * EVENT_MEDIA_PLAYER_STATE_CHANGED events that the listener receives.
 */
public class MusicPlayer
{
  /**
   * Zero matches none of the three player states, so isPlaying, isPaused and isStopped all return
   * false until the first START, PAUSE or STOP event.
   */
  private static int sPlayerState = 0;
  private static boolean sMiniPlayerVisible = false;
  private static AudioTrack sCurrentTrack = null;
  private static MusicPlayerListener sListener = null;
  /**
   * Non-null exactly while a sleep constraint is held; constrainSleep checks it so a constraint is
   * never added twice or removed when none is held.
   */
  private static String sSleepConstraintCookie = null;
  private static final String SERVICE_NAME = "music-player";

  // player states
  private static final int MEDIA_PLAYER_PLAYING  = 1;
  private static final int MEDIA_PLAYER_PAUSED   = 2;
  private static final int MEDIA_PLAYER_STOPPED  = 3;

  public static void init()
  {
    // Guards against a second registration, so repeated init calls leave one listener.
    if (sListener == null) {
      sListener = new MusicPlayerListener();
      registerMediaPlayerStateListener(sListener);
    }
  }

  public static void registerMediaPlayerStateListener(Listener inListener)
  {
    Application.registerForEvent(inListener, EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED);
    // Replays the cached mini-player and playing state as events, so a listener registered after
    // playback began still learns the current state.
    if (isMiniPlayerVisible()) {
      EventManager.sendMediaPlayerStateChangedEvent(EventType.WHAT_MEDIA_PLAYER_SHOW_MINI, null);
    }
    if (isPlaying()) {
      EventManager.sendMediaPlayerStateChangedEvent(EventType.WHAT_MEDIA_PLAYER_START_TRACK, sCurrentTrack);
    }
  }

  public static boolean isMiniPlayerVisible()
  {
    return sMiniPlayerVisible;
  }

  public static boolean isInstalled()
  {
    boolean installed = false;
    Bundle mediaPlayer = getPlayer();
    if (mediaPlayer != null) {
      installed = true;
    }
    return installed;
  }

  public static boolean isVisible()
  {
    boolean visible  = false;
    // Compares bundle references, so the full player counts as visible only when the registered
    // provider itself is the visible bundle.
    if (Registrar.getVisibleBundle() == getPlayer() || isMiniPlayerVisible()) {
      visible  = true;
    }
    return visible;
  }

  public static String getPlayerName()
  {
    Bundle mediaPlayer = getPlayer();
    if (mediaPlayer == null) {
      return null;
    }

    return mediaPlayer.getDisplayName();
  }
  
  public static boolean isPlaying()
  {
    boolean playing = false;
    if (sPlayerState == MEDIA_PLAYER_PLAYING) {
      playing = true;
    }
    return playing;
  }

  public static boolean isPaused()
  {
    boolean paused = false;
    if (sPlayerState == MEDIA_PLAYER_PAUSED) {
      paused = true;
    }
    return paused;
  }

  public static boolean isStopped()
  {
    boolean stopped = false;
    if (sPlayerState == MEDIA_PLAYER_STOPPED) {
      stopped = true;
    }
    return stopped;
  }

  public static int getVolume()
  {
    // Returns -1 whenever the state is not PLAYING, paused included; otherwise it maps the
    // player's display name to a stream id and reads that stream's volume.
    if (isPlaying()) {
      String playerName = MusicPlayer.getPlayerName();      
      int id = AudioManager.getMediaStreamPlayerIDFromName(playerName);
      return AudioManager.getMediaStreamVolume(id);
    }
    return -1;
  }

  public static AudioTrack getCurrentTrack()
  {
    return sCurrentTrack;
  }

  private final static void constrainSleep(boolean inConstrain)
  {
    // Only acts when the request differs from what is held, so repeated START_TRACK events keep a
    // single constraint.
    if (inConstrain && sSleepConstraintCookie == null) {
      Class c = musicPlayerClass;
      if (c == null) {
	// Loads the array class of MusicPlayer and takes its component type, giving MusicPlayer's own
	// class; its name labels the constraint and is cached in musicPlayerClass.
	c = classForName("[Ldanger.player.MusicPlayer;", false);
	musicPlayerClass = c;
      }
      sSleepConstraintCookie =
	SystemLockManager.addSystemSleepConstraint(c.getName());
    } else if (! inConstrain && sSleepConstraintCookie != null) {
      SystemLockManager.removeSystemSleepConstraint(sSleepConstraintCookie);
      sSleepConstraintCookie = null;
    }
  }


  /******* Private methods ***********/

  private final static Bundle getPlayer()
  {
    return Registrar.getProvider(SERVICE_NAME);
  }

  /*
   *  Looks up a class by name; with paramBoolean false the component type
   *  of the named array class is returned.
   */
  static Class classForName(String paramString, boolean paramBoolean) {
    try {
      Class c = Class.forName(paramString);
      if (!paramBoolean)
	c = c.getComponentType();
      return c;        
    }
    catch (ClassNotFoundException localClassNotFoundException) {
      // A missing class is reported as NoClassDefFoundError, an unchecked error, so callers need
      // no catch.
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  static Class musicPlayerClass;
  /**
   * Private constructor; all members are static.
   */
  private MusicPlayer() {}

  static class MusicPlayerListener extends Listener
  {

    public boolean receiveEvent(Event e)
    {
      // Every EVENT_MEDIA_PLAYER_STATE_CHANGED is reported as handled, even one with an unknown
      // what code that changes nothing. Other event types go to the superclass.
      boolean handled = true;
      switch(e.type) {
      case EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED:
	switch(e.what) {
	case EventType.WHAT_MEDIA_PLAYER_SHOW_MINI:
          sMiniPlayerVisible = true;
          break;
	case EventType.WHAT_MEDIA_PLAYER_HIDE_MINI:
          sMiniPlayerVisible = false;
          break;
	// START_TRACK sets the track and holds the sleep constraint. UPDATE_TRACK changes only the
	// track, and PAUSE_TRACK and STOP_TRACK release the constraint.
	case EventType.WHAT_MEDIA_PLAYER_START_TRACK:
          sPlayerState = MEDIA_PLAYER_PLAYING;
          sCurrentTrack = (AudioTrack) e.argument;
          constrainSleep(true);
	  break;
	case EventType.WHAT_MEDIA_PLAYER_UPDATE_TRACK:
          sCurrentTrack = (AudioTrack) e.argument;
	  break;
	case EventType.WHAT_MEDIA_PLAYER_PAUSE_TRACK:
          sPlayerState = MEDIA_PLAYER_PAUSED;
          constrainSleep(false);
	  break;
	case EventType.WHAT_MEDIA_PLAYER_STOP_TRACK:
          sPlayerState = MEDIA_PLAYER_STOPPED;
          constrainSleep(false);
	  break;
        }
	break;
      default:
	handled = super.receiveEvent(e);
      }
      return handled;
    }
  }
}
