package danger.font;

/**
 * Simulator only: the font manager backend that Boot installs. The simulator's fonts come from
 * its screen (SimScreen: the device's font files where they exist, the host's fonts otherwise),
 * so everything FontManager asks of its backend is answered from there.
 */
public class SimFontManagerImpl extends FontManager
{
}
