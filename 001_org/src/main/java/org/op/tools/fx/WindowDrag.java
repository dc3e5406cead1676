package org.op.tools.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * Moves the window that owns a dragged node, and optionally a second window plus its chain of
 * parent stages, keeping all their relative positions.
 */
public class WindowDrag {

	public WindowDrag() {
		window = null;
	}

	public WindowDrag(Window window) {
		this.window = window;
	}

	/**
	 * Holds information on window offset to the main window. As the windows are positioned relative to the main
	 * window we initially set this offset and keep it to move the main window and the whole hierarchy to the desired
	 * position.
	 */
	final class Offset {
		public double x;
		public double y;

		public Offset(double xp, double yp) {
			x = xp;
			y = yp;
		}
	}

	/**
	 * Scene position of the press; window x = screen x - offset.x keeps the grab point under the
	 * cursor.
	 */
	private final Offset offset = new Offset(0, 0);

	private Window window;
	/**
	 * Index 0 holds the offset for the constructor's window, index i for the i-th parent; the drag
	 * handler reads them in the same order, so both loops must walk the hierarchy identically.
	 */
	private final List<Offset> offsets = new ArrayList<>();

	/**
	 * Makes given node draggable together with its scene, window or stage.
	 * 
	 * @param node
	 *            a node within the scene that should be draggable
	 */
	public void addDraggableNode(final Node node) {
		// record a delta distance for the drag and drop operation.
		node.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				// The middle button neither starts nor moves a drag.
				if (me.getButton() != MouseButton.MIDDLE) {
					offsets.clear();
					offset.x = me.getSceneX();
					offset.y = me.getSceneY();

					// registrate also all parent window positions at the actual position
					if (window != null) {
						// Cursor offset measured from the other window's origin: dragged window at
						// 500, other at 300, press at scene x 20 gives 220.
						offsets.add(
								new Offset(node.getScene().getWindow().getX() - window.getX() + offset.x, node.getScene().getWindow().getY() - window.getY() + offset.y));

						if (window instanceof StageHierarchy) {
							StageHierarchy hi = (StageHierarchy) window;

							// Walks up until a parent is null or is not a StageHierarchy; that
							// last plain window still gets an entry.
							while (hi.getParentStage() != null) {
								offsets.add(new Offset(node.getScene().getWindow().getX() - hi.getParentStage().getX() + offset.x,
										node.getScene().getWindow().getY() - hi.getParentStage().getY() + offset.y));
								if (!(hi.getParentStage() instanceof StageHierarchy)) { // parent is a plain window
									break;
								}
								hi = (StageHierarchy) hi.getParentStage();
							}
						}
					}

				}
			}
		});

		// change window location from the drag distance.
		node.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				if (me.getButton() != MouseButton.MIDDLE) {
					// Screen x 600 with offset.x 20 puts the window at 580.
					node.getScene().getWindow().setX(me.getScreenX() - offset.x);
					node.getScene().getWindow().setY(me.getScreenY() - offset.y);

					// move also all parent windows with inherited offset
					if (window != null) {
						// Assumes a press was recorded first; with an empty list get(0) throws.
						window.setX(me.getScreenX() - offsets.get(0).x);
						window.setY(me.getScreenY() - offsets.get(0).y);
						// Parent offsets start after the entry for the window itself.
						int i = 1;

						if (window instanceof StageHierarchy) {
							StageHierarchy hi = (StageHierarchy) window;

							while (hi.getParentStage() != null) {
								hi.getParentStage().setX(me.getScreenX() - offsets.get(i).x);
								hi.getParentStage().setY(me.getScreenY() - offsets.get(i).y);
								i++;
								// Same stop rule as in the press handler, so i never passes the
								// recorded entries.
								if (!(hi.getParentStage() instanceof StageHierarchy)) { // parent is a plain window
									break;
								}
								hi = (StageHierarchy) hi.getParentStage();
							}
						}

					}
				}
			}
		});
	}

}
