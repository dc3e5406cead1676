package org.op.tools.fx;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.text.Font;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.ThreadTools;

public class FxFontTools {

  /**
   * Starts empty and is replaced, not filled, once loading succeeds, so callers that kept the old
   * list never see the fonts.
   */
  static ObservableList<String> fontList = FXCollections.observableList(new ArrayList<>());

  public static void beginLoadFonts() {
    FxTools.runInWorker(new Runnable() {
      public void run() {
        // Up to three attempts, each limited to 5000 ms; after the last failure the list stays
        // empty.
        int retries = 3;
        while (true) {
          try {
            Runnable run = new Runnable() {
              public void run() {
                JavaApplication.log("Loading fonts...");
                fontList = FXCollections.observableList(Font.getFamilies());
                
                // log to output
                JavaApplication.getApp().log("Loaded " + fontList.size() + " fonts.");
              }
            } ;
            ThreadTools.executeTimeout(run, 5000);
            // Leaves the loop on the first attempt that does not throw.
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
