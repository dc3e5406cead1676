/*
 * Forwards any change of a stage's x, y, width or height to a new WindowStateSaver started through
 * FxTools.runInWorker. ValueRestore attaches one instance to all four properties, so each single
 * change starts a separate save that reads the stage's bounds at the time it runs.
 */
package org.op.tools.fx.controls;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Stage;

import org.op.tools.fx.FxTools;

final class WindowBoundsListener implements ChangeListener<Number> {

            private Object sync; 
            private Stage stage;
            private int optionId;

            WindowBoundsListener(Stage st, int id) {
                stage = st;
                optionId = id;
                sync=new Object();
            }

            @Override
            public final void changed(ObservableValue<? extends Number> arg0,
                    Number arg1, Number arg2) {
                // The lock covers only handing off the saver; the save itself runs later, outside
                // it.
                synchronized(sync)
                {
                    if (stage != null) {
                        
                        FxTools.runInWorker(new WindowStateSaver(stage,optionId));
                    }
                }
            }
        }
