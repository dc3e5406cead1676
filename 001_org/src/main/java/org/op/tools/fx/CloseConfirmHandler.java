package org.op.tools.fx;

import javafx.stage.WindowEvent;

import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;

/**
 * Vetoes a window close request unless the user answered yes.
 */
final class CloseConfirmHandler implements YesNoCancelDialogHandler
{ private WindowEvent event;
  CloseConfirmHandler (WindowEvent event) { this.event = event;  }


  @Override
  public final void handle(int answer)
  { // any answer other than yes cancels the close request
    // Consuming the event stops the stage from closing; yes is answer 1.
    if (answer != 1)
    { event.consume();
      return;
    }
  }
}
