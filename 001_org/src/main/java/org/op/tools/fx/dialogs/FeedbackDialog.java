/*
 * Asks for a star rating and a message and posts them to the URL configured under "urlfeedback".
 * It records in the app options whether feedback was sent or should never be requested again.
 * initialize inserts the rating control, loaded from its own FXML, into the grid. feedback loads
 * this dialog and shows it with its labelled title.
 */
package org.op.tools.fx.dialogs;

import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.apache.http.client.methods.HttpPost;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.Rating5Star;
import org.op.tools.misc.StringTools;
import org.op.tools.web.HttpRequestHelper;

public class FeedbackDialog extends PseudoModalDialog2
   {
   /**
    * App option keys, each set to true when feedback is sent or permanently declined.
    */
   public static final int APPOPT_FEEDBACK_SENT = 54967433;
   public static final int APPOPT_FEEDBACK_NEVERSEND = 54967431;

   public static final String FXML = "/org/op/tools/fx/dialogs/FeedbackDialogFxml.fxml";

   /* begin fxml */

   @FXML
   public GridPane fxGridPane;
   @FXML
   public TextArea fxTxtMessage;

   /* end fxml */

   private Rating5Star ratingControl;

   public static void feedback(final Stage parent)
      {
      // load returns both root and controller; the controller is cast and shown with that root and
      // the title label, so the FXML must name FeedbackDialog as controller.
      final FxRootControl dlg = FxTools.load(FXML);
      ((FeedbackDialog)dlg.controller).show(dlg, JavaApplication.getLabel("cfbtellus"), true);
      }

   @Override
   protected void doWhenDialogOpen() { /* nothing */}

   @FXML
   public void fxHandleBtnNever()
      {
      AppOptionsStore.getInstance().setOption(APPOPT_FEEDBACK_NEVERSEND, true);
      close();
      }

   @FXML
   public void fxHandleBtnNotNow()
      {
      close();
      }

   @FXML
   public void fxHandleBtnSend()
      {
      final String urlFeedback = JavaApplication.getApp().getString("urlfeedback");

      // Send
      final HttpRequestHelper helper = new HttpRequestHelper();
      final HttpPost httppost = (HttpPost)helper.GetRequest(urlFeedback, true);
      final HashMap<String, String> params = new HashMap<>();
      // The rating is sent as its string form, the message truncated to 4000 characters, and a
      // fixed check value.
      params.put("rating", String.valueOf(ratingControl.getRating()));
      params.put("msg", StringTools.truncate(fxTxtMessage.getText(), 4000));
      params.put("check", "FEEDBACK_CHECK_PLACEHOLDER");
      helper.setPostParams(httppost, params);

      // The response is ignored; the sent flag is stored once the request call returns.
      helper.executeRequest(helper.getClient(), httppost);
      AppOptionsStore.getInstance().setOption(APPOPT_FEEDBACK_SENT, true);

      close();
      }

   @FXML
   public void initialize()
      {
      // initialize runs after FXML injection, so fxGridPane exists. The rating control's root goes
      // into column 1, row 0.
      final FxRootControl loaded = FxTools
            .load("/org/op/tools/fx/controls/Rating5StarFxml.fxml");
      this.ratingControl = (Rating5Star)loaded.controller;
      this.fxGridPane.add((Parent)loaded.root, 1, 0);
      }
   }
