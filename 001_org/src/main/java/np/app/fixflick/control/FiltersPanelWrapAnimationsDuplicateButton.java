/*
 * Moves a clicked button into a one-slot "selected" VBox and leaves a disabled look-alike (the
 * shadow) in its old FlowPane slot, with opacity fades around the swap. setSelectedButton fades
 * both buttons out. In the callback it puts the previous selection back where the shadow was,
 * copies the new button's look into the shadow, puts the shadow at the button's index and moves
 * the enlarged button into the VBox. buttonIndex keeps the shadow's slot from one call to the
 * next. The working flag is cleared only after the final fade-in, so calls made during an
 * animation are ignored.
 */
package np.app.fixflick.control;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.op.tools.fx.animate.FxAnimations;

public class FiltersPanelWrapAnimationsDuplicateButton {
	
	/**
	 * Slot of the shadow in the FlowPane, where the next swap puts the previous selection back; it
	 * is -1 when the button was not in the pane, and then the reinsertion is skipped.
	 */
	int buttonIndex = 0;
	Button shadow = new Button();

	/**
	 * Set when a swap starts and cleared only in the last animation callback; while it is set,
	 * setSelectedButton returns at once.
	 */
	volatile boolean working = false;
	
	public Button getShadow() {
		return shadow;
	}

	public boolean isWorking() {
		return working;
	}
	
	public synchronized void setSelectedButton(final VBox buttongroupSelected, final Button button, final FlowPane flowPane) {
		if(working) return;
		
		if(!buttongroupSelected.getChildren().contains(button)) {
			working = true;
			
			// animate buttons: shadow: button replacement; selectedButtonGroup remove selected button
			final Button currSel = buttongroupSelected.getChildren().size() > 0 ? (Button)buttongroupSelected.getChildren().get(0) : null;
			
			// Fades the clicked button to 0.66 and the current selection to 0; the whole swap runs
			// in the callback after this fade.
			FxAnimations.animateOpacity(new Node[]{button, currSel},new double[] {0.66, 0}, new Runnable() {
				public final void run() {
					
					if(currSel != null) {
						currSel.setPrefWidth(56);
						currSel.setPrefHeight(35);
						
						buttongroupSelected.getChildren().clear();
						
						if(!flowPane.getChildren().contains(currSel)) {
							// With no recorded slot the old selection is left out of both
							// containers.
							if(buttonIndex >= 0) {
								// put the previously selected button back in place of the shadow
								flowPane.getChildren().remove(shadow);
								currSel.setOpacity(0.66);
								// The shadow is removed first, so the old button takes exactly the
								// slot the shadow held.
								flowPane.getChildren().add(buttonIndex, currSel);
							}
						}
					}
					
					
					// show shadow
					shadow.setText(button.getText());
					shadow.setPrefWidth(56);
					shadow.setPrefHeight(35);
					shadow.getStyleClass().clear();
					shadow.getStyleClass().addAll(button.getStyleClass());
					shadow.setId(button.getId());
					shadow.setOpacity(0.66);
					shadow.setDisable(true);
					shadow.setAlignment(button.getAlignment());
					shadow.setTextAlignment(button.getTextAlignment());
					shadow.setWrapText(button.isWrapText());
					
					// The index is taken before the button is removed, so the shadow lands where
					// the button was.
					buttonIndex = flowPane.getChildren().indexOf(button);
					flowPane.getChildren().remove(button);
					flowPane.getChildren().remove(shadow);
					if(buttonIndex >= 0) {
						flowPane.getChildren().add(buttonIndex, shadow);
					}
					
					if(!buttongroupSelected.getChildren().contains(button)) {
						buttongroupSelected.getChildren().add(button);
					}
					
					// The selected button is shown larger (80x50) than the pane buttons (56x35).
					button.setPrefWidth(80);
					button.setPrefHeight(50);
					// Fades both buttons back to full opacity; only after this does working become
					// false.
					FxAnimations.animateOpacity(new Node[]{currSel, button},new double[] {1, 1}, new Runnable() {
						public final void run() {
							working = false;
						}
					});
				}
			});
		}
	}
}
