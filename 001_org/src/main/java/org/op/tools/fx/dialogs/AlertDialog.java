/*
 * Shows a message with an icon and a button set chosen by a type code, and records which button
 * closed it. Callers set the type and message via setData or setDataInfoExt before the dialog
 * opens. doWhenDialogOpen then removes unneeded buttons and picks the icon; after closing,
 * getResponse returns the recorded code.
 */
package org.op.tools.fx.dialogs;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.op.tools.fx.FxTools;

/**
 * Info: Anzeige und schließen (TYPE_INFO, TYPE_INFO_EXT(Info mit Beenden-Knopf))<br>
 * Error: Anzeige und schließen (TYPE_ERROR)<br>
 * Warning: Anzeige und schließen (TYPE_WARN)<br>
 * YesNo/YesNoCancel: Anzeige und Antwort Ja/Nein (TYPE_QUESTION, TYPE_YESNOCANCEL)
 * 
 * <pre>
 * Exmaple Info/Error/YesNo:
 * {@code
 * final AlertDialog dialog = FxTools.<AlertDialog>loadFxmlAndModalOpen(AlertDialog.FXML, JavaApplication.getLabel(Label_ID), parent, width);
 * dialog.setData(AlertDialog.TYPE_INFO, JavaApplication.getLabel(Message_ID));
 * ...
 * if(dialog.getResponse() == AlertDialog.RESPONSE_OK)...
 * }
 * 
 * Exmaple Info-Extended:
 * {@code
 * final AlertDialog dialog = FxTools.<AlertDialog>loadFxmlAndModalOpen(AlertDialog.FXML, JavaApplication.getLabel(Label_ID), parent, width);
 * dialog.setDataInfoExt(JavaApplication.getLabel(Message_ID), JavaApplication.getLabel(Button_ID), runBtnCallback);
 * }
 * 
 * Exmaple YesNoCancel:
 * {@code
 * final AlertDialog dialog = FxTools.<AlertDialog>loadFxmlAndModalOpen(AlertDialog.FXML, JavaApplication.getLabel(Label_ID), parent, width);
 * dialog.setData(AlertDialog.TYPE_YESNOCANCEL, JavaApplication.getLabel(Message_ID));
 * ...
 * if(dialog.getResponse() == AlertDialog.RESPONSE_YES)...
 * }
 * </pre>
 */
public class AlertDialog extends PseudoModalDialog2
   {
   /**
    * CANCEL is the initial response, so getResponse returns it when no button handler ran.
    */
   public final static int RESPONSE_OK = 1;
   public final static int RESPONSE_CANCEL = 0;
   public final static int RESPONSE_YES = 4;
   public final static int RESPONSE_NO = 5;
   /**
    * Type codes overlap numerically with response codes: TYPE_INFO_EXT equals RESPONSE_YES and
    * TYPE_YESNOCANCEL equals RESPONSE_NO. Compare each value only against its own set.
    */
   public static final int TYPE_INFO = 0;
   public static final int TYPE_WARN = 1;
   public static final int TYPE_ERROR = 2;
   public static final int TYPE_QUESTION = 3;
   public static final int TYPE_INFO_EXT = 4;
   public static final int TYPE_YESNOCANCEL = 5;

   public final static String FXML = "/org/op/tools/fx/dialogs/AlertDialogFxml.fxml";

   /**
    * The icons are loaded once at class initialization and shared by every instance;
    * ExceptionDialog also shows IMG_ERROR.
    */
   public static Image IMG_ERROR = new Image(AlertDialog.class.getResourceAsStream("/images/icon_error_red.png"));
   public static Image IMG_INFO = new Image(AlertDialog.class.getResourceAsStream("/images/icon_info.png"));
   public static Image IMG_WARN = new Image(AlertDialog.class.getResourceAsStream("/images/icon_warning.png"));
   public static Image IMG_ASK = new Image(AlertDialog.class.getResourceAsStream("/images/icon_question.png"));

   /* begin fxml */

   @FXML
   public Label fxLblMessage;
   @FXML
   public Button fxBtnOk;
   @FXML
   public Button fxBtnCancel;
   @FXML
   public Button fxBtnYes;
   @FXML
   public Button fxBtnNo;
   @FXML
   public HBox fxHboxBtn;
   @FXML
   public ImageView fxImg;

   /* end fxml */

   private int response = RESPONSE_CANCEL;
   private String message = "";
   private int type = TYPE_INFO;
   private String cancelText = null;
   private Runnable onCancel = null;

   @Override
   protected void doWhenDialogOpen()
      {
      fxLblMessage.setText(message);

      // Resulting buttons by type: INFO, WARN and ERROR keep only OK. QUESTION keeps OK and
      // Cancel; INFO_EXT keeps OK and a relabelled Cancel. YESNOCANCEL drops OK and keeps Yes, No
      // and Cancel.
      if(type == TYPE_INFO || type == TYPE_ERROR || type == TYPE_WARN)
         FxTools.removeControlFromParent(fxBtnCancel);
      if(type == TYPE_INFO_EXT)
         fxBtnCancel.setText(String.valueOf(cancelText));
      if(type != TYPE_YESNOCANCEL)
         {
         FxTools.removeControlFromParent(fxBtnYes);
         FxTools.removeControlFromParent(fxBtnNo);
         }
      else
         {
         FxTools.removeControlFromParent(fxBtnOk);
         }

      Image img = null;
      // A type outside the six codes leaves img null, so no icon is shown.
      switch(type)
         {
         case TYPE_ERROR:
            img = IMG_ERROR;
            break;
         case TYPE_WARN:
            img = IMG_WARN;
            break;
         case TYPE_INFO_EXT:
            img = IMG_INFO;
            break;
         case TYPE_INFO:
            img = IMG_INFO;
            break;
         case TYPE_QUESTION:
         case TYPE_YESNOCANCEL:
            img = IMG_ASK;
            break;
         }
      fxImg.setImage(img);
      }

   @FXML
   public void fxHandleBtnCancel()
      {
      response = RESPONSE_CANCEL;

      // The callback fires only for INFO_EXT. It is queued with runLater, so it runs on the FX
      // thread after this handler and close() have finished.
      if(type == TYPE_INFO_EXT && this.onCancel != null)
         Platform.runLater(this.onCancel);

      close();
      }

   @FXML
   public void fxHandleBtnNo()
      {
      response = RESPONSE_NO;
      close();
      }

   @FXML
   public void fxHandleBtnOk()
      {
      response = RESPONSE_OK;
      close();
      }

   @FXML
   public void fxHandleBtnYes()
      {
      response = RESPONSE_YES;
      close();
      }

   /**
    * Meaningful once the dialog has closed; it holds whichever handler last set it, or CANCEL.
    */
   public int getResponse()
      {
      return response;
      }

   /**
    * Initially: TYPE_INFO, "".
    */
   public void setData(final int type, final String message)
      {
      this.message = message;
      this.type = type;
      }

   /**
    * INFO-extended: shows Message + OK + Cancel with onCancelCallback
    */
   public void setDataInfoExt(final String message, final String cancelText, final Runnable onCancelCallback)
      {
      this.type = TYPE_INFO_EXT;
      this.message = message;
      this.cancelText = cancelText;
      this.onCancel = onCancelCallback;
      }
   }
