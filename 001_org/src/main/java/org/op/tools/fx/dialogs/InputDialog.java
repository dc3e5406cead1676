/*
 * Builds a form of labelled text inputs from InputDescriptor keys and reports the entered text.
 * setInputfields supplies the descriptors before the dialog opens. doWhenDialogOpen sorts them by
 * order, adds one label and field per grid row, and sizes the dialog. After closing, getResponse
 * gives the button pressed and getInputResult the texts keyed by label.
 */
package org.op.tools.fx.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.op.tools.fx.FxTools;

public class InputDialog extends PseudoModalDialog2
   {
   public static final int RESPONSE_OK = 1;
   public static final int RESPONSE_CANCEL = 0;

   public static final String FXML = "/org/op/tools/fx/dialogs/InputDialogFxml.fxml";

   /* begin fxml */

   @FXML
   public Button fxBtnOk;
   @FXML
   public GridPane fxGrid;
   @FXML
   public VBox fxRootVb;
   @FXML
   public Button fxBtnCancel;

   /* end fxml */

   private int response = RESPONSE_CANCEL;
   /**
    * Only the keys are read; the values are ignored.
    */
   private HashMap<InputDescriptor, String> inputDescriptors = new HashMap<>();
   /**
    * Keyed by label text, so two descriptors with the same label leave only the later field in the
    * result.
    */
   private final HashMap<String, TextInputControl> inputFields = new HashMap<>();

   @Override
   protected void doWhenDialogOpen()
      {
      inputFields.clear();
      int rowNum = 0;
      // Height starts at 100 and grows by each field's preferred height plus 5. For example, one
      // single-line and one multiline field give 100 + 30 + 80 = 210.
      double height = 100;

      final List<InputDescriptor> labels = new ArrayList<>();
      labels.addAll(inputDescriptors.keySet());
      // Descriptors with equal order keep their HashMap iteration order, which is unspecified.
      Collections.sort(labels, new Comparator<InputDescriptor>()
         {
         @Override
         public int compare(InputDescriptor o1, final InputDescriptor o2)
            {
            return o1.order.compareTo(o2.order);
            }
         });

      boolean isFirst = true;
      for(final InputDescriptor label : labels)
         {
         final Label lbl = new Label(label.label);
         lbl.setWrapText(true);
         fxGrid.add(lbl, 0, rowNum);

         TextInputControl in;
         if(!label.multiline)
            {
            in = new TextField();
            in.setPrefHeight(25);
            }
         else
            {
            in = new TextArea();
            ((TextArea)in).setWrapText(true);
            in.setPrefHeight(75);
            }
         fxGrid.add(in, 1, rowNum);

         in.setText(label.defaultAnswer);
         in.setEditable(label.editable);
         inputFields.put(label.label, in);

         height += in.getPrefHeight() + 5;

         // A row constraint is added only when the grid has none for this row, so constraints from
         // the FXML are reused. Single-line rows never grow vertically; multiline rows may.
         if(rowNum >= fxGrid.getRowConstraints().size())
            fxGrid.getRowConstraints().add(new RowConstraints());
         if(!label.multiline)
            fxGrid.getRowConstraints().get(rowNum).setVgrow(Priority.NEVER);
         else
            fxGrid.getRowConstraints().get(rowNum).setVgrow(Priority.SOMETIMES);

         rowNum++;

         if(isFirst)
            {
            // Focus goes to the first field in sorted order.
            in.requestFocus();// request focus on first
            isFirst = false;
            }
         }

      FxTools.setAllHeights(fxRootVb, height);
      }

   @FXML
   public void fxHandleBtnCancel()
      {
      response = RESPONSE_CANCEL;
      close();
      }

   @FXML
   public void fxHandleBtnOk()
      {
      response = RESPONSE_OK;
      close();
      }

   public HashMap<String, String> getInputResult()
      {
      final HashMap<String, String> ret = new HashMap<String, String>();
      // Returns the current texts whether OK or Cancel was pressed; check getResponse first.
      for(final String key : inputFields.keySet())
         ret.put(key, inputFields.get(key).getText());
      return ret;
      }

   public int getResponse()
      {
      return response;
      }

   /**
    * Uses the given map's keys as the input fields.
    */
   public void setInputfields(final HashMap<InputDescriptor, String> labels)
      {
      // The caller's map itself is kept, not copied, so a later setInputfields(List) clears that
      // map too.
      inputDescriptors = labels;
      }

   /**
    * Replaces the input fields with the given descriptors.
    */
   public void setInputfields(final List<InputDescriptor> labels)
      {
      // Clears the current descriptors and adds each given one with an empty value; duplicates of
      // the same instance collapse into one row.
      inputDescriptors.clear();
      for(final InputDescriptor field : labels)
         inputDescriptors.put(field, "");
      }

   }
