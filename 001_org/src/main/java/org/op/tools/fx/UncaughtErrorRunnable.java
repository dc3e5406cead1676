/*
 * Holds a throwable and hands it to UncaughtErrorHandler.show when run on the FX thread.
 */
package org.op.tools.fx;

final class UncaughtErrorRunnable implements Runnable
{ private Throwable error;
  UncaughtErrorRunnable(final Throwable error)
  { this.error = error;
  }
  @Override
  public final void run()
  {
    UncaughtErrorHandler.show (error);
  }
}
