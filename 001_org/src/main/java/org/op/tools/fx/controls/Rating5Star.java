/*
 * Five star images that give a rating from 1 to 5. Clicking a star lights it and every star before
 * it, and sets the rating to its position plus one. The FXML loader calls initialize after
 * injecting the fields; it collects the stars in order, installs the click handlers and starts at
 * three stars.
 */
package org.op.tools.fx.controls;

import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

/**
 * Rating 1-5 using stars
 */
public class Rating5Star extends AnchorPane {

    public static final String FXML = "/org/op/tools/fx/controls/Rating5StarFxml.fxml";
    private static final Image starOnImage = new Image(Rating5Star.class.getResourceAsStream("/images/staron.png"));
    private static final Image starOffImage = new Image(Rating5Star.class.getResourceAsStream("/images/staroff.png"));

    @FXML
    public ImageView fxImg0;
    @FXML
    public ImageView fxImg1;
    @FXML
    public ImageView fxImg2;
    @FXML
    public ImageView fxImg3;
    @FXML
    public ImageView fxImg4;

    private ImageView[] stars = null;
    private int rating = 1; // 1-5

    public int getRating() {
	return rating;
    }

    @FXML
    public void initialize() {
	stars = new ImageView[] { this.fxImg0, this.fxImg1, this.fxImg2, this.fxImg3, this.fxImg4 };
	for (ImageView e : stars) {
	    e.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
		    // indexOf gives the clicked image's 0-based position; for example, the fourth star
		    // gives 3, which lights stars 0 to 3 and sets the rating to 4.
		    updateStars(Arrays.asList(stars).indexOf(e));
		    rating = Arrays.asList(stars).indexOf(e) + 1;
		    // Consumed so the click does not bubble past this pane to its parents.
		    event.consume();
		}
	    });
	}
	rating = 3;
	updateStars(2); // 0-based index
    }

    /**
     * Turns every star off, then turns stars 0 through index on, inclusive; an index of -1 would
     * leave all of them off.
     */
    private void updateStars(int index) {
	for (int i = 0; i < stars.length; i++) {
	    stars[i].setImage(starOffImage);
	}
	for (int i = 0; i <= index; i++) {
	    stars[i].setImage(starOnImage);
	}
    }
}
