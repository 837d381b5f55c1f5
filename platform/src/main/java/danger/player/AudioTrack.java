package danger.player;

/**
 * A track of the media player. The player application hands it out as the argument of its
 * "playing" and "track changed" state events (type -123), and MusicPlayer.getCurrentTrack
 * returns the last one.
 */
public class AudioTrack
{
}
