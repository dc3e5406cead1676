/*
 * Immutable description of one input row for InputDialog: its label, sort order, default text, and
 * whether the field is multiline and editable. No equals is defined, so two descriptors with the
 * same content are distinct map keys.
 */
package org.op.tools.fx.dialogs;

public class InputDescriptor
   {
   public final String label;
   public final Integer order;
   public final String defaultAnswer;
   public final boolean multiline;
   public final boolean editable;
   
   /**
    * multiline==true -> text area
    */
   public InputDescriptor(final int order, final String label, final boolean multiline, final String defaultAnswer, final boolean editable)
      {
      super();
      // Stored boxed so InputDialog can sort with Integer.compareTo.
      this.order = Integer.valueOf(order);
      this.label = label;
      this.multiline = multiline;
      this.defaultAnswer = defaultAnswer;
      this.editable = editable;
      }

   }
