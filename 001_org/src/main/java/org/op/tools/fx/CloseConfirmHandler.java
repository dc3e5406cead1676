package org.op.tools.fx;

import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.op.tools.fx.dialogs.YesNoCancelDialogHandler;

/**
 * Closes the window of a held close request once the user answered yes.
 */
final class CloseConfirmHandler implements YesNoCancelDialogHandler
{ private WindowEvent event;
  CloseConfirmHandler (WindowEvent event) { this.event = event;  }


  @Override
  public final void handle(int answer)
  { // any answer other than yes keeps the window open; yes is answer 1.
    if (answer != 1)
    { return;
    }
    ((Window) event.getSource()).hide();
  }
}
