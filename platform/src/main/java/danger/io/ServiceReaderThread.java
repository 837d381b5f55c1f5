/*
 * Runs Service.serviceReader on thread "SrvcReader", rerunning it after any Throwable and ending
 * only on normal return.
 */
package danger.io;

import danger.util.DEBUG;

final  class ServiceReaderThread extends Thread {

  public final void run() {
    for(;;) {
      try {
        Service.serviceReader();
        return;
      } catch (Throwable t) {
        DEBUG.p("Srvc: ReaderThread.run() caught '" + t.getMessage());
        t.printStackTrace();
      }
    }
  }

  public ServiceReaderThread() {
    super("SrvcReader");
  }
}
