package org.op.tools.fx;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Control;
import javafx.scene.control.Labeled;

import org.op.tools.app.JavaApplication;

/**
 * Style injector to detect controls and add Material Design from Google
 */
public class FxLoadStylizerMaterial implements IFxLoadStylizer {

  /**
   * Lookup selectors, including the leading dot, for the three button emphasis levels.
   */
  private final static String[] materialButtonStyles = new String[] { ".mtl_btn_low", ".mtl_btn_med", ".mtl_btn_high" };
  private final static String[] rippleStyles = new String[] { ".button", ".addrippler" }; 

  /**
   * The three flags are fixed at construction and select which passes stylize runs.
   */
  private final boolean upperCaseText;
  private final boolean rippleEnabled;
  private final boolean minButtonWidth;

  public FxLoadStylizerMaterial(boolean upper, boolean ripple, boolean minbutton) {
    upperCaseText = upper;
    rippleEnabled = ripple;
    minButtonWidth = minbutton;
  }

  @Override
  public void stylize(Parent root) {
    if (root != null) {
      // transform button and label text to uppercase
      if (upperCaseText) {
        // Each selector is handled in its own try, so a failure in one still lets the others run.
        for (String styles : materialButtonStyles) {
          try {
            // collect all nodes in the scene tree with the material button style class, uppercase
            Set<Node> buttons = root.lookupAll(styles);
            for (Node n : buttons) {
              if (n instanceof Labeled) {
                final Labeled labeled = (Labeled) n;
                // Null text is skipped; text set after this pass is not converted.
                if (labeled.getText() != null)
                  labeled.setText(labeled.getText().toUpperCase());
              }
            }
          } catch (Exception ex) {
            JavaApplication.log(ex);
          }
        }
      }

      // elongate short buttons
      if (minButtonWidth) {
        try {
          // collect all buttons in the scene tree with the style class "button"
          Set<Node> buttons = root.lookupAll(".button");
          for (Node n : buttons) {
            if (n instanceof Control) {
              Control c = (Control) n;
              // Only buttons without a preferred width get the 50 pixel minimum, so explicit
              // layout sizes are kept.
              if (c.getPrefWidth() <= 0) {
                // prefwidth not set in scene
                c.setMinWidth(50d);
              }
            }
          }
        }
        catch (Exception ex) {
          JavaApplication.log(ex);
        }
      }

      // add ink ripple to all controls with a specific style class
      if (rippleEnabled) {
        for (String styles : rippleStyles) {
          try {
            // collect all nodes in the scene tree with the ripple style class
            Set<Node> buttons = root.lookupAll(styles);
            for (Node n : buttons) {
              if (n != null) {
                // Nodes already styled as jfx-button, or marked norippler, get no extra ripple; a
                // node matching both selectors may be visited twice.
                if (!n.getStyleClass().contains("jfx-button")) {
                  if (!n.getStyleClass().contains("norippler")) {
                    FxTools.addJfxRippler(n);
                  }
                }                
              }
            }
          } catch (Exception ex) {
            JavaApplication.log(ex);
          }
        }
      }
    }
  }
 
}
