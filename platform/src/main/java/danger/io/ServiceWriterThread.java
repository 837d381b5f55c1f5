/*
 * Runs Service.serviceWriter on thread "SrvcWriter", rerunning it after any Throwable and ending
 * only on normal return.
 */
package danger.io;

import danger.util.DEBUG;

final  class ServiceWriterThread extends Thread {

  public final void run() {
    for(;;) {
      try {
        Service.serviceWriter();
        return;
      } catch (Throwable t) {
        DEBUG.p("Srvc: WriterThread.run() caught '" + t.getMessage());
        t.printStackTrace();
      }
    }
  }

  public ServiceWriterThread() {
    super("SrvcWriter");
  }
}
