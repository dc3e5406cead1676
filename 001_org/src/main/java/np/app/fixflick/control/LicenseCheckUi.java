/*
 * Fills a pane with a licence status marker. Beta builds show only a BETA label. For licence
 * levels 0 and 1, the stored key gets a DEMO label and a buy button, which opens key input and
 * then rebuilds the pane. Any other level leaves the pane empty.
 */
package np.app.fixflick.control;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import np.app.fixflick.FxApp;
import np.app.fixflick.license.FxLicenseCheck;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;

/**Wrapper for GUI code that checks for an installed licence key. 
 */
public class LicenseCheckUi {
	/**
	 * Kept so that the buy button's handler rebuilds the same pane.
	 */
	private Pane container = null;

	/**Checks for installed licence key and generates nodes that reflect the situation.
	 * @param container pane that will host nodes
	 */
	public void checkLicense(Pane container) {
		this.container = container;
		String keyString = AppOptionsStore.getInstance().getOption(0);
		int license = FxLicenseCheck.getLicenseChecker().getLicenseLevel(keyString);
		// Cleared first, so repeated calls replace the earlier nodes instead of adding to them.
		container.getChildren().clear();
		if (JavaApplication.getApp().isBetaVersion()) {
			Label lblBeta = new Label(); lblBeta.setText("BETA"); lblBeta.setEllipsisString(lblBeta.getText());
			lblBeta.getStyleClass().add("lblappverbeta");
			container.getChildren().add(lblBeta);
			// In beta builds, the computed licence level is not used.
			return;
		}
		if (license==0 || license==1) {
			Label lblDemo = new Label(); lblDemo.setText("DEMO"); lblDemo.setEllipsisString(lblDemo.getText());
			lblDemo.getStyleClass().add("lblappverdemo");
			container.getChildren().add(lblDemo);
			Button btnBuy = new Button(); btnBuy.setText(JavaApplication.getLabel("buy")); btnBuy.setEllipsisString(btnBuy.getText());
			// Removing the default "button" style class leaves btnappbuy as its styling.
			btnBuy.getStyleClass().remove("button"); btnBuy.getStyleClass().add("btnappbuy");
			btnBuy.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					FxLicenseCheck checker = new FxLicenseCheck();
					checker.showLicenseKeyInput();
					FxApp.getApp().getMainStage().getScene();
					// Checks again with whatever key is stored now; if the level is no longer 0 or
					// 1, the pane ends up empty.
					checkLicense(LicenseCheckUi.this.container);
				}
			});
			container.getChildren().add(btnBuy);
		}
	}

}
