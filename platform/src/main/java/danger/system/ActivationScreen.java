package danger.system;

/**
 * The full-screen window that a new device shows while its service is being validated and
 * activated: the authentication banner with the radio and battery status. It blocks the
 * chooser, the keyguard and the volume buttons until Authentication hides it.
 */
final class ActivationScreen extends AuthUIBaseScreen
{
    ActivationScreen()
    {
        layout();
    }
}
