/*
 * Shows the first uncaught error in a dialog, cleans up and stops the process; once the volatile
 * shown flag is set, later calls do nothing.
 */
package org.op.tools.fx;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.files.FileTools;
import org.op.tools.threading.ProcessTools;
import org.op.tools.threading.SemaphoreTools;
import org.op.tools.threading.ThreadTools;

public class UncaughtErrorHandler
{  private static volatile boolean shown = false;
   public static void show(final Throwable t)
   {  if (!shown)
      { /* Remove handler so bug here will not cause another error window to come up */
        Thread.setDefaultUncaughtExceptionHandler(null);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        shown = true;

        JavaApplication.log  ("\n\n===UNCAUGHT ERROR===\n\n");
        JavaApplication.log  (t);
        JavaApplication.log  ("\n\n====================\n\n");

        try
        { FxDialogs.exceptionInRealDialog(t,true, true);
        }
        catch (Throwable et)
        { et.printStackTrace();
          // This return still runs the finally block, so cleanup and halt happen even when the
          // dialog itself fails.
          return;
        }

        finally
        { try
          { AppOptionsStore.getInstance().setOption(53, false);
              /* Remove any temp files */
              FileTools.deleteTempFiles();
              // halt(0) sits in the inner finally, so the JVM ends with status 0 without running
              // shutdown hooks even if a cleanup step throws.
              ThreadTools.terminate();
              ProcessTools.terminateForcibly();
              SemaphoreTools.terminate();
          }
          finally
          { Runtime.getRuntime().halt(0);
          }
        }

      }
   }
}
