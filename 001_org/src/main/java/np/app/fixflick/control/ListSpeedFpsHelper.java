/*
 * Builds text fields with preset buttons for playback speed and output fps inside the given HBoxes
 * and binds them to the job. The constructors run init right away, so setListOutput can come
 * later. Every listener checks listOutput at event time and asks it to refresh the expected-size
 * labels. Without a CutSection, speed is bound both ways to the job's speed property. With one,
 * edits are parsed and written to the section's speed only.
 */
package np.app.fixflick.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.TextFieldWithButtons;
import org.op.tools.fx.misc.DoubleStringConverter;
import org.op.tools.misc.StringTools;
import org.op.tools.misc.TwoValuesStrDbl;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyDouble;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.CutSection;
import org.op.video.job.Job;

public class ListSpeedFpsHelper {
	/**
	 * Button presets for the speed field, from quarter to quadruple speed.
	 */
	private static final TwoValuesStrDbl[] speedPresets = {
		new TwoValuesStrDbl("1/4", 		0.25),
		new TwoValuesStrDbl("1/2", 		0.5),
		new TwoValuesStrDbl("1", 		1.0),
		
		new TwoValuesStrDbl("2", 		2.0),
		new TwoValuesStrDbl("4", 		4.0)
	};
	
	private static final TwoValuesStrDbl[] fpsPresets = {
		new TwoValuesStrDbl("25", 		25.0),
		new TwoValuesStrDbl("29.97", 	29.97),
		new TwoValuesStrDbl("30", 		30.0)
	};
	
	public static final int DECIMALS = 2;
	public static final double MINFPS = 1.0;
	public static final double MAXFPS = 120.0;
	
	
	private final HBox fpsBox;
	private final HBox speedBox;
	
	private final Job job;
	ListOutputHelper listOutput = null;
	final CutSection cutSection;
	private TextField speedField;
	/**
	 * Despite its name, this array feeds the fps field's buttons; the first constructor sets it to
	 * fpsPresets.
	 */
	private final TwoValuesStrDbl[] speedChoices;

	public ListOutputHelper getListOutput() {
		return listOutput;
	}
	
	/**
	 * Returns 1 when the text cannot be parsed or when no speed field was built because speedBox
	 * was null.
	 */
	public double getSpeedSliderValue() {
		try {
			double val = StringTools.parseDouble(speedField.getText());
			return val;
		} catch (Exception ex) {
			return 1;
		}
	}

	public ListSpeedFpsHelper(HBox speedBox, HBox fpsBox, Job job, CutSection cutSection) {
		this.speedChoices = fpsPresets;
		this.speedBox = speedBox;
		this.fpsBox = fpsBox;
		this.job = job;
		this.cutSection = cutSection;
		// init needs the job and boxes set, so the field assignments must come first; listOutput
		// is still null here.
		init();
	}
	
	public ListSpeedFpsHelper(HBox speedBox, HBox fpsBox, Job job, CutSection cutSection, TwoValuesStrDbl[] speedChoices) {
		this.speedChoices = speedChoices;
		this.speedBox = speedBox;
		this.fpsBox = fpsBox;
		this.job = job;
		this.cutSection = cutSection;
		init();
	}

	private void init() {
		final ListSpeedFpsHelper helper = this;

		if (fpsBox != null) {
			TextFieldWithButtons ithb = new TextFieldWithButtons("-fx-font-size:9;");
			TextField fpsField = ithb.create(fpsBox, speedChoices);
			fpsField.setPrefWidth(60);
			
			// The converter is given the MINFPS to MAXFPS bounds for the fps text.
			StringConverter conv = new DoubleStringConverter(MINFPS, MAXFPS);
			NpPropertyDouble npd = job.getOutputSettings().outFpsProperty();
			fpsField.setText(conv.toString(npd.get()));
			PropertyBinding.bindBidirectional(fpsField.textProperty(), npd , conv);
			
			
			fpsField.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> ov, String oldV, String newV) {
					if (helper.listOutput != null) {
						helper.listOutput.updateExpectedSize();
					}
				}
			});
		}


		if (speedBox != null) {
			TextFieldWithButtons ithb = new TextFieldWithButtons("-fx-font-size:9;");
			this.speedField = ithb.create(speedBox, speedPresets);
			speedField.setPrefWidth(60);

			// Speed uses its own bounds of 0.1 to 120.
			final StringConverter conv = new DoubleStringConverter(0.1, 120.0);
			if (cutSection == null) {
				NpPropertyDouble npd = job.getJobParts().getSpeed().speedProperty();
				speedField.setText(conv.toString(npd.get()));
				PropertyBinding.bindBidirectional(speedField.textProperty(), npd , conv);

				speedField.textProperty().addListener(new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue<? extends String> ov, String oldV, String newV) {
						if (helper.listOutput != null) {
							helper.listOutput.updateExpectedSize();
						}
					}
				});
			} else {
				// Only field edits flow to the section: later changes to the section's speed do
				// not update the field.
				speedField.setText(conv.toString((double) cutSection.getJobParts().getSpeed().getSpeed()));
				speedField.textProperty().addListener(new ChangeListener<String>() {

					@Override
					public void changed(ObservableValue<? extends String> ov, String oldV, String newV) {
						try {
							// Text that cannot be converted throws and is ignored, leaving the
							// section's speed unchanged.
							double speed = ((Number) conv.fromString(newV)).doubleValue();
							cutSection.getJobParts().getSpeed().setSpeed(speed);
							if (helper.listOutput != null) {
								helper.listOutput.updateExpectedSize();
							}
						} catch (Exception ex) {
							// ignore input that cannot be parsed
						}
					}
				});
			}
		}

		// Registered whether or not either box exists, so toggling speed on or off always
		// refreshes the size estimate.
		job.getJobParts().getSpeed().enabledProperty().addListener(new NpPropertyListener() {
			@Override
			public void invoke(NpProperty sender, Object action) {
				if (helper.listOutput != null) {
					helper.listOutput.updateExpectedSize();
				}
			}
		});
	}

	public void setListOutput(ListOutputHelper listOutput) {
		this.listOutput = listOutput;
	}
	
	public void setSpeedSlider(double val) {
		// Needs a speed field; the text change then reaches the job's speed through the binding,
		// or the section's speed through the listener.
		speedField.setText(StringTools.toString(val, DECIMALS));
	}

}
