/*
 * Lets the user resize an undecorated stage by dragging within 4 pixels of its edges.
 * addResizeListener attaches one ResizeHandler to the scene and, through addListenerDeeply, to
 * every node below the root that exists at that moment, for move, press, drag and exit events. A
 * mouse move picks the resize cursor for the zone under the pointer and keeps it in the handler. A
 * press records the distance to the right and bottom edges. A drag then changes size, and for top
 * or left edges also position, according to that cursor.
 */
package org.op.tools.fx;

import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/** Adds resizing facility for undecorated windows.
 */


public class StageResizeHelper
{ public static void addListenerDeeply(Node node, final EventHandler<MouseEvent> listener)
  { node.addEventHandler   (MouseEvent.MOUSE_MOVED        , listener);
    node.addEventHandler   (MouseEvent.MOUSE_PRESSED      , listener);
    node.addEventHandler   (MouseEvent.MOUSE_DRAGGED      , listener);
    node.addEventHandler   (MouseEvent.MOUSE_EXITED       , listener);
    node.addEventHandler   (MouseEvent.MOUSE_EXITED_TARGET, listener);
    // Recurses through every Parent, so only nodes present at call time get the handler; nodes
    // added later are not covered.
    if (node instanceof Parent)
    { Parent   parent = (Parent) node;
      for (Node child : parent.getChildrenUnmodifiable())
      { addListenerDeeply(child, listener);
      }
    }
  }

  public static void addResizeListener(Stage stage)
  { ResizeHandler resizeHandler = new ResizeHandler(stage);
    stage.getScene().addEventHandler(MouseEvent.MOUSE_MOVED        , resizeHandler);
    stage.getScene().addEventHandler(MouseEvent.MOUSE_PRESSED      , resizeHandler);
    stage.getScene().addEventHandler(MouseEvent.MOUSE_DRAGGED      , resizeHandler);
    stage.getScene().addEventHandler(MouseEvent.MOUSE_EXITED       , resizeHandler);
    stage.getScene().addEventHandler(MouseEvent.MOUSE_EXITED_TARGET, resizeHandler);
    for (Node child : stage.getScene().getRoot().getChildrenUnmodifiable())
    { addListenerDeeply(child, resizeHandler);
    }
  }

  static final class ResizeHandler implements EventHandler<MouseEvent>
  { private final Stage stage;
    /**
     * Cursor chosen on the last move; drags act only on what it says, so a drag that starts
     * without a prior move into an edge zone does nothing.
     */
    private Cursor cursor    = Cursor.DEFAULT;

    /**
     * Stage width minus the press X and stage height minus the press Y: the distance from the grab
     * point to the right and bottom edges.
     */
    private double dragOffsetX  = 0;
    private double dragOffsetY  = 0;

    public ResizeHandler(Stage stage) { this.stage = stage; }

    @Override
    public final void handle(final MouseEvent mouseEvent)
    {
      // A maximized or iconified stage is neither resized nor given resize cursors.
      if (stage.isIconified() || stage.isMaximized()) return;

      final EventType<? extends MouseEvent> eventType = mouseEvent.getEventType();
      final Scene                           scene     = stage.getScene();

      final double mouseEventSceneX = mouseEvent.getSceneX();
      final double mouseEventSceneY = mouseEvent.getSceneY();
      final double sceneWidth       = scene.getWidth();
      final double sceneHeight      = scene.getHeight();

      // Corner zones are tested before plain edges, so a point within 4 pixels of two edges gets a
      // diagonal cursor; in an 800 by 600 scene, (798, 3) has x > 796 and y < 4 and yields
      // NE_RESIZE.
      if (MouseEvent.MOUSE_MOVED.equals(eventType))
      { if (mouseEventSceneX < +4 && mouseEventSceneY < +4 )
          { cursor = Cursor.NW_RESIZE;
          }
        else if (mouseEventSceneX < +4 && mouseEventSceneY > sceneHeight -4)
        { cursor = Cursor.SW_RESIZE;
        }
        else if (mouseEventSceneX > sceneWidth -4 && mouseEventSceneY < +4 )
        { cursor = Cursor.NE_RESIZE;
        }
        else if (mouseEventSceneX > sceneWidth -4 && mouseEventSceneY > sceneHeight -4)
        { cursor = Cursor.SE_RESIZE;
        }
        else if (mouseEventSceneX < +4)
        { cursor = Cursor.W_RESIZE;
        }
        else if (mouseEventSceneX > sceneWidth -4)
        { cursor = Cursor.E_RESIZE;
        }
        else if (mouseEventSceneY < +4)
        { cursor = Cursor.N_RESIZE;
        }
        else if (mouseEventSceneY > sceneHeight -4)
        { cursor = Cursor.S_RESIZE;
        }
        else
        { cursor = Cursor.DEFAULT;
        }
        scene.setCursor(cursor);
        return;
      }
      else if (MouseEvent.MOUSE_EXITED.equals(eventType) || MouseEvent.MOUSE_EXITED_TARGET.equals(eventType) )
      { scene.setCursor(Cursor.DEFAULT);
        return;
      }
      else if (MouseEvent.MOUSE_PRESSED.equals(eventType))
      { dragOffsetX = stage.getWidth () - mouseEventSceneX;
        dragOffsetY = stage.getHeight() - mouseEventSceneY;
        return;
      }
      else if (!MouseEvent.MOUSE_DRAGGED.equals(eventType))
      { return;
      }
      if (Cursor.DEFAULT.equals(cursor))
      { /* Default cursor. Drag event detected - return */
        return;
      }
      if (Cursor.W_RESIZE.equals(cursor) || Cursor.E_RESIZE.equals(cursor))
      { // do nothing - ignore
      }
      else
      { // make sure the minimal height is not less than minimalSize
        double minimalSize = 8;
        // The floor is the stage's own minimum height or 8, whichever is larger.
        double minimumStageHeight = stage.getMinHeight() > minimalSize ? stage.getMinHeight() : minimalSize;
        // N, NW and NE drags move the top edge. Every other height-changing cursor moves the
        // bottom edge, setting height to pointer Y plus the press offset; at the floor this
        // applies only if it would make the stage taller.
        if (Cursor.NW_RESIZE.equals(cursor) || Cursor.N_RESIZE.equals(cursor) || Cursor.NE_RESIZE.equals(cursor))
        { // change Y and height
          // Height grows by exactly as much as Y moves up, so the bottom stays put; Y 100, height
          // 600 and pointer at screen Y 90 give height 610 and Y 90. At the floor only moves above
          // the scene (negative scene Y) are applied.
          if ( (stage.getHeight() > minimumStageHeight) || (mouseEventSceneY < 0))
          { stage.setHeight(stage.getY() - mouseEvent.getScreenY() + stage.getHeight());
            stage.setY(mouseEvent.getScreenY());
          }
        }
        else
        { if (   (stage.getHeight() > minimumStageHeight)
          || (mouseEventSceneY + dragOffsetY - stage.getHeight() > 0))
          { stage.setHeight(mouseEventSceneY + dragOffsetY);
          }
        }
      }
      // Purely vertical cursors end here, so the width stays untouched.
      if (Cursor.N_RESIZE.equals(cursor) || Cursor.S_RESIZE.equals(cursor))
      { // do nothing - ignore
        return;
      }
      else
      { // change X and width
      // make sure stage is not thinner than the minimum size allowed

        double minimalWidth = 8;
        // The width floor is the stage's minimum width or 8, whichever is larger.
        double minimumStageWidth = stage.getMinWidth() > minimalWidth ? stage.getMinWidth() : minimalWidth;
        // The left edge mirrors the top-edge rule with X and width; the right edge uses pointer X
        // plus dragOffsetX.
        if (Cursor.NW_RESIZE.equals(cursor) || Cursor.W_RESIZE.equals(cursor) || Cursor.SW_RESIZE.equals(cursor))
        { if ((stage.getWidth() > minimumStageWidth) || (mouseEventSceneX < 0))
          { stage.setWidth(stage.getX() - mouseEvent.getScreenX() + stage.getWidth());
            stage.setX(mouseEvent.getScreenX());
          }
        }
        else
        { if ( (stage.getWidth() > minimumStageWidth)
            || (mouseEventSceneX + dragOffsetX - stage.getWidth() > 0))
          {  stage.setWidth(mouseEventSceneX + dragOffsetX);
          }
        }
      }
    }

  }
}
