/*
 * Shows an error text with the error icon and lets the user report it. If the app wrapper supplies
 * a custom crash handler, it receives the text. Otherwise the text is posted as the form field
 * "error" to the URL configured under "urlerror", and the server response is logged.
 */
package org.op.tools.fx.dialogs;

import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;

import org.apache.http.client.methods.HttpPost;
import org.op.tools.app.ICrashHandler;
import org.op.tools.app.JavaApplication;
import org.op.tools.web.HttpRequestHelper;

public class ExceptionDialog extends PseudoModalDialog2
   {
   public static final String FXML = "/org/op/tools/fx/dialogs/ExceptionDialogFxml.fxml";

   /* begin fxml */

   @FXML
   public ImageView fxImg;
   @FXML
   public TextArea fxTxtErr;
   @FXML
   public Button fxBtnResport;

   /* end fxml */

   private String errorText = "";

   @Override
   protected void doWhenDialogOpen()
      {
      fxImg.setImage(AlertDialog.IMG_ERROR);
      fxTxtErr.setText(errorText);
      }

   @FXML
   public void fxHandleBtnOk()
      {
      close();
      }

   @FXML
   public void fxHandleBtnReport()
      {
      boolean doClose = true;
      final JavaApplication app = JavaApplication.getApp();
      final ICrashHandler crashHandler = app.getFace().getAppWrap().getCustomCrashHandler();
      // With a crash handler, the dialog stays open after reporting; only the HTTP path closes it
      // here.
      if(crashHandler != null)
         {
         crashHandler.handleCrash(errorText);
         doClose = false;
         }
      else
         {
         final String urlError = app.getString("urlerror");
         final String err = errorText;
         // Send
         // Post request
         final HttpRequestHelper helper = new HttpRequestHelper();
         final HttpPost httppost = (HttpPost)helper.GetRequest(urlError, true);
         final HashMap<String, String> params = new HashMap<>();
         // Every occurrence of "Data:" in the text is sent as "D_TA:"; the rest of the text is
         // posted unchanged.
         params.put("error", err.replace("Data:", "D_TA:"));
         helper.setPostParams(httppost, params);

         // The request runs synchronously inside the click handler, and its response is only
         // written to the log.
         final String response = helper.executeRequest(helper.getClient(), httppost);

         JavaApplication.log(response);
         }

      if(doClose)
         close();
      }

   public void setData(final String text)
      {
      this.errorText = text;
      }

   }
