package danger.font;

/**
 * Simulator only: the font manager backend that Boot installs. The simulator's screen (SimScreen)
 * knows the device's font names and draws them with the device's font files where they exist and
 * with the host's fonts otherwise, so the device's fallback fonts and title spacing, FontManager's
 * defaults, hold here unchanged.
 */
public class SimFontManagerImpl extends FontManager
{
}
