/*
 * Loads the installed font family names in the background into one shared observable list: a
 * worker thread runs the lookup under a 5000 ms timeout and retries on failure, and the UI thread
 * fills the list that getFonts hands out.
 */
package org.op.tools.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.text.Font;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.ThreadTools;

public class FxFontTools {

  /**
   * Starts empty and is filled on the FX thread once loading succeeds, so callers that kept the
   * list see the fonts.
   */
  static ObservableList<String> fontList = FXCollections.observableList(new ArrayList<>());

  public static void beginLoadFonts() {
    FxTools.runInWorker(new Runnable() {
      public void run() {
        // Three attempts in all: each exception from executeTimeout uses one, and after the third
        // the worker stops, leaving the list empty.
        int retries = 3;
        while (true) {
          try {
            Runnable run = new Runnable() {
              public void run() {
                JavaApplication.log("Loading fonts...");
                List<String> families = Font.getFamilies();
                // The list is observable, so it is changed on the FX thread, not the loading
                // thread.
                FxTools.runInUiThread(() -> fontList.setAll(families));
                
                // log to output
                JavaApplication.getApp().log("Loaded " + families.size() + " fonts.");
              }
            } ;
            ThreadTools.executeTimeout(run, 5000);
            return;
          }
          catch (Exception ex) {
            JavaApplication.log(ex);
            retries--;
            if (retries <= 0) {
              return;
            }
          }
        }
      }
    });
  }

  public static ObservableList<String> getFonts() {
    return fontList;
  }

}
