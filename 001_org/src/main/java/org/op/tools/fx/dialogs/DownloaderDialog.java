/*
 * Downloads one file while showing progress. setData stores the parameters, and opening the dialog
 * starts the FileDownloader. The downloader's observers are marshalled to the FX thread to update
 * the progress bar and handle completion. On finish the dialog closes, shows an error dialog for a
 * failure, and then runs the callback, which can call isSuccess. The button cancels the download.
 */
package org.op.tools.fx.dialogs;

import java.net.UnknownHostException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.web.DownloadMd5MismatchException;
import org.op.tools.web.FileDownloader;

public class DownloaderDialog extends PseudoModalDialog2
   {
   public final static String FXML = "/org/op/tools/fx/dialogs/DownloaderDialogFxml.fxml";

   /* begin fxml */

   @FXML
   public Label fxLblInfo;
   @FXML
   public ProgressBar fxProgressBar;
   /* end fxml */

   public Runnable callback = null;

   @FXML
   public Button fxBtn;

   private String info = null;
   private String url = null;
   private String targetPath = null;
   private String md5 = null;
   /**
    * Passed unchanged to beginDownload; -1 remains if setData is never called.
    */
   private int expectedSize = -1;

   private FileDownloader downloader = null;

   /**
    * Written only inside the finish handler on the FX thread; read through isSuccess.
    */
   boolean success = false;
   private boolean cancelled = false;

   public DownloaderDialog()
      {
      this.downloader = new FileDownloader();

      // The finish observer gets null on success or the exception that ended the download. All
      // handling goes through runLater, so UI work happens on the FX thread whatever thread the
      // downloader reports from.
      this.downloader.observerFinished.add(new Delegs.ExceptionObserver()
         {
         @Override
         public void invoke(final Exception ownpos)
            {
            Platform.runLater(new Runnable()
               {
               @Override
               public void run()
                  {
                  final String ownpos_text;
                  if(ownpos == null)
                     {
                     // The bar is forced to full before closing, since the last progress update
                     // may be below 1.
                     fxProgressBar.setProgress(1d);
                     success = true;
                     close();
                     }
                  else
                     {
                     success = false;
                     // The text is chosen by exception type. Interruption gives the cancel label
                     // alone; an MD5 mismatch gives two labels joined by a line break. An unknown
                     // host gives a label plus the exception message, and anything else a generic
                     // label plus the message.
                     if(ownpos instanceof InterruptedException)
                        ownpos_text = JavaApplication.getLabel("cdlcanc");
                     else if(ownpos instanceof DownloadMd5MismatchException)
                        ownpos_text = JavaApplication.getLabel("cdlerr1") + StringTools.BR
                              + JavaApplication.getLabel("cdlerr2");
                     else if(ownpos instanceof UnknownHostException)
                        ownpos_text = JavaApplication.getLabel("cdlerrhost") + StringTools.BR + ownpos.getMessage();
                     else
                        ownpos_text = JavaApplication.getLabel("cdlerr3") + StringTools.BR
                              + ownpos.getMessage();
                     FxDialogs.error(JavaApplication.getLabel("cdlerr4"), ownpos_text);
                     close();
                     }

                  // The callback runs after both success and failure, once the dialog has been
                  // closed.
                  if(callback != null)
                     callback.run();
                  }
               });
            } // from observerFinished

         });

      this.downloader.observerProgress.add(new Delegs.DoubleObserver()
         {
         @Override
         public void invoke(final double obj)
            {
            Platform.runLater(new Runnable()
               {
               @Override
               public void run()
                  {
                  fxProgressBar.setProgress(obj);
                  }
               });
            }
         });
      }

   @Override
   protected void doWhenDialogOpen()
      {
      if(StringTools.isEmpty(info))
         FxTools.removeControlFromParent(fxLblInfo);
      else
         fxLblInfo.setText(info);
      // The download starts as soon as the dialog opens, so setData must have been called before.
      downloader.beginDownload(url, targetPath, md5, expectedSize, 1);
      }

   @FXML
   public void fxHandleBtn()
      {
      // cancelled is set before asking the downloader to stop, so isSuccess stays false even if
      // the finish observer still reports success.
      cancelled = true;
      downloader.cancel();
      }

   /**
    * Should be called in the callback with run parameter isSuccess()
    * @return false if cancelled actually: 
    */
   public boolean isSuccess()
      {
      // Both conditions must hold: a download that finished without an exception after the button
      // was pressed still yields false.
      if(!cancelled && success)
         return true;
      else
         return false;
      }

   /**
    * Sets the download parameters; the callback runs after the download has finished.
    */
   public void setData(final String info, final String url,
         final String targetPath, final String md5IfKnown,
         final int expectedSize, final Runnable callback)
      {
      this.info = info;
      this.url = url;
      this.targetPath = targetPath;
      this.md5 = md5IfKnown;
      this.expectedSize = expectedSize;
      this.callback = callback;
      }
   }
