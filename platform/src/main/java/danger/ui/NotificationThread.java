package danger.ui;

/**
 * The thread that runs the notification manager's loop, which shows and
 * hides the posted alerts and drives the title bar's marquee.
 */
class NotificationThread extends Thread {
    NotificationThread() {
        super("NotificationManager");
    }

    public void run() {
        NotificationManager.run();
    }
}
