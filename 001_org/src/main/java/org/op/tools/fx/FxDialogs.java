/*
 * Builds and shows the application's dialogs from FXML layouts. Each method loads a layout through
 * FxTools, casts the loaded controller to its dialog class, passes content plus a type number, and
 * shows it under the given title. Results arrive through a Runnable run on close, which hands the
 * controller's response to the caller's handler. Only exceptionInRealDialog calls showModal, owned
 * by the main stage and given cssSheets.
 */
package org.op.tools.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;
import javafx.stage.StageStyle;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.dialogs.AlertDialog;
import org.op.tools.fx.dialogs.ExceptionDialog;
import org.op.tools.fx.dialogs.InputDescriptor;
import org.op.tools.fx.dialogs.InputDialog;
import org.op.tools.fx.dialogs.InputDialogOkHandler;
import org.op.tools.fx.dialogs.RealExceptionDialog;
import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;
import org.op.tools.logging.Logger;
import org.op.tools.misc.StringTools;

public class FxDialogs {
  
  /**
   * Public and mutable: whatever it holds when exceptionInRealDialog runs is passed to showModal.
   */
  public static String[] cssSheets = new String[]{};
  
  public static void error(String title, String content) {
    error(title, content, null);
  }
  
  /**
   * The same AlertDialog layout serves error, info, warn, yesNo and yesNoCancel, with only the
   * number given to setData differing, 2 here; runAfterClose may be null, as from the two-argument
   * overload.
   */
  public static void error(String title, String content, final Runnable runAfterClose) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    AlertDialog controller = (AlertDialog) rc.controller;
    controller.setData(2, content);
    controller.show(rc, title, false, runAfterClose);
  }
  
  public static void exception(String output) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/ExceptionDialogFxml.fxml");
    ExceptionDialog controller = (ExceptionDialog) rc.controller;
    controller.setData(output);
    // The title is the label looked up under the key cerr, not one from the caller.
    controller.show(rc, JavaApplication.getLabel("cerr"), false);
  }
  
  public static void exceptionInRealDialog(Throwable throwable, boolean addMessage, boolean addLogger) {
    // Without addMessage the text is the throwable's message, or empty when throwable is null.
    String output = "";
    if (throwable != null) {
      output = throwable.getMessage();
    }
    // optionally replace the message with the stack trace and the message log
    if (addMessage) {
      output = StringTools.toStringWithStackTrace(throwable) + "\n\n" + Logger.getLogger().getFullMessage();
    }
    
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/RealExceptionDialogFxml.fxml");
    RealExceptionDialog controller = (RealExceptionDialog) rc.controller;
    controller.setData(output, addLogger, addMessage);
    
    // The cast throws ClassCastException unless the running app is a JavaFxApplication.
    controller.showModal(rc, 
        ((JavaFxApplication) JavaApplication.getApp()).getMainStage(),
        JavaApplication.getLabel("cerr"), StageStyle.UTILITY, false, cssSheets);
  }
  
  public static void info(String title, String content) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    AlertDialog controller = (AlertDialog) rc.controller;
    controller.setData(0, content);
    controller.show(rc, title, false);
  }
  
  /**
   * setDataInfoExt takes the place of setData, adding a button labelled secondButton that runs
   * runOnSecondButton.
   */
  public static void infoSecondButton(String title, String content, String secondButton, Runnable runOnSecondButton) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    AlertDialog controller = (AlertDialog) rc.controller;
    controller.setDataInfoExt(content, secondButton, runOnSecondButton);
    controller.show(rc, title, false);
  }
  
  public static void input(String title, List<InputDescriptor> ids, final InputDialogOkHandler handler, double height) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/InputDialogFxml.fxml");
    final InputDialog controller = (InputDialog) rc.controller;
    controller.setInputfields(ids);
    // Zero or less keeps the layout's own height; a positive height needs the root to be a Pane,
    // or the cast throws.
    if (height > 0) {
      ((Pane) rc.root).setPrefHeight(height);
    }
    // Only a response of 1 reaches the handler, so handler must be non-null on that path.
    controller.show(rc, title, true, new Runnable() {
      public void run() {
        if (controller.getResponse() == 1) {
          handler.handleOkResponse(controller.getInputResult());
        }
      }
    });
  }
  
  /**
   * Wraps the one prompt in a one-element descriptor list and delegates, so both overloads share
   * the same dialog and response check.
   */
  public static void input(String title, String content, final InputDialogOkHandler handler, double height) {
    // create an InputDescriptor from the passed parameters and call the other method
    List<InputDescriptor> ids = new ArrayList<InputDescriptor>();
    ids.add(new InputDescriptor(0, content, false, "", true));
    input(title, ids, handler, height);
  }
  
  public static void warn(String title, String content) {
    warnInfo(title, content, 1);
  }
  
  /**
   * severity goes straight to setData, so a caller may pass any type number, for example 0 as info
   * does.
   */
  public static void warnInfo(String title, String content, int severity) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    AlertDialog controller = (AlertDialog) rc.controller;
    controller.setData(severity, content);
    controller.show(rc, title, false);
  }
  
  public static void yesNo(String title, String content, final YesNoCancelDialogHandler handler) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    final AlertDialog controller = (AlertDialog) rc.controller;
    controller.setData(3, content);
    // A null handler is allowed; the dialog still shows and its response is dropped on close.
    controller.show(rc, title, false, new Runnable() {
      public void run() {
        if (handler != null) {
          handler.handle(controller.getResponse());
        }
      }});
  }  
  
  public static void yesNoCancel(String title, String content, final YesNoCancelDialogHandler handler) {
    FxRootControl rc = FxTools.load("/org/op/tools/fx/dialogs/AlertDialogFxml.fxml");
    final AlertDialog controller = (AlertDialog) rc.controller;
    // Same as yesNo except for type number 5; the raw response goes to the handler unchanged.
    controller.setData(5, content);
    controller.show(rc, title, false, new Runnable() {
      public void run() {
        if (handler != null) {
          handler.handle(controller.getResponse());
        }
      }});
  }
  
}
