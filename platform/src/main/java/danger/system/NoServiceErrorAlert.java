/*
 * Pairs an alert window with the status value it was created for.
 */
package danger.system;

import danger.ui.AlertWindow;

final class NoServiceErrorAlert
{
    final AlertWindow m_alert;
    final int m_status;

    public NoServiceErrorAlert(AlertWindow alert, int status )
    {
        m_alert = alert;
        m_status = status;
    }
}
