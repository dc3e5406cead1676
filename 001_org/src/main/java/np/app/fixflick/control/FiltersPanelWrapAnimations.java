/*
 * Animates moving a chosen button from a FlowPane into a VBox slot: both buttons fade out, swap
 * places and fade back in. The button previously in the slot returns to the FlowPane at the index
 * the new one left.
 */
package np.app.fixflick.control;

import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.op.tools.fx.animate.FxAnimations;

public class FiltersPanelWrapAnimations
 {
	
	/**
	 * Index in the FlowPane where the button now in the slot used to sit. It becomes -1 if that
	 * button was not found there, and then the next displaced button is not put back.
	 */
	int insertIndex = 0;
	
	public void setSelectedButton(final VBox oldParent, final Button b, final FlowPane newParent)
	 {
		// Nothing happens when b is already in the slot.
		if(!oldParent.getChildren().contains(b))
		 {
			Button firstButton0 = null;
			if(oldParent.getChildren().size() > 0)
				firstButton0 = (Button)oldParent.getChildren().get(0);
			
			final Button firstButton = firstButton0;
			FxAnimations.animateOpacity(new Button[]{b, firstButton}, new double[]{0, 0}, new Runnable()
			 {
				public void run()
				 {
					if(null != firstButton)
					 {
						// back to the normal button size
						firstButton.setPrefWidth(56);
						firstButton.setPrefHeight(35);
						oldParent.getChildren().remove(firstButton);
						
						if(!newParent.getChildren().contains(firstButton) && insertIndex >= 0)
							newParent.getChildren().add(insertIndex, firstButton);
					 }
					
					
					// Example: with B selected, the FlowPane reads [A, C] and insertIndex is 1.
					// Choosing C puts B back at 1, records 2 for C and leaves [A, B].
					insertIndex = newParent.getChildren().indexOf(b);
					
					newParent.getChildren().remove(b);
					
					if(!oldParent.getChildren().contains(b))
						oldParent.getChildren().add(b);
					
					// enlarged size for the selected button
					b.setPrefWidth(80);
					b.setPrefHeight(50);
					
					
					
					FxAnimations.animateOpacity(new Button[]{b, firstButton}, new double[]{1, 1}, null);
				 }
			 });
		 }
	 }
 }
