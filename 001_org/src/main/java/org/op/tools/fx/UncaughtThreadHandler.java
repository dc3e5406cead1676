package org.op.tools.fx;

import org.op.tools.app.JavaApplication;

/**
 * Installed on the thread that constructs the application; it only logs.
 */
final class UncaughtThreadHandler implements java.lang.Thread.UncaughtExceptionHandler
{
  /** Logs exceptions not caught on the FX application thread.*/
  @Override
  public final void uncaughtException (final Thread handlerThread, final Throwable t)
  {
    JavaApplication.log("Fx App Thread, Throwable: "+t.getMessage());
    JavaApplication.log(t);
  }
}
