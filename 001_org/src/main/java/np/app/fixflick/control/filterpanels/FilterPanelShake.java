/*
 * Stabilization (shake) panel: one slider sets both the sensitivity and the smoothing frame count
 * of the shake job part, and an adaptive-crop box sets its crop mode. Each UI change writes the
 * part, asks the parent to analyze the video again, and then recomputes the suggested output size
 * in a worker. The hyperlinks set the output size to either the source size or that suggested
 * size.
 */
package np.app.fixflick.control.filterpanels;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.misc.StringTools;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.JobPartShake;
import org.op.video.job.jobparts.JobParts;
import org.opencv.core.Size;

public class FilterPanelShake extends FilterPanelBase
{
	/**
	 * Divisors that turn the slider value into model values: sensitivity is value / 50 and
	 * smoothing frames is value / 16.
	 */
	public static final double MUL_SHAKESENSITIVITY = 50d;
	public static final double MUL_SHAKESMOOTH = 16d;
	@FXML public HBox fxHbShake;
	@FXML public HBox fxHbRecSizeStab;
	@FXML public CheckBox fxShakeChkAdaptive;
	@FXML public Hyperlink fxHypRecSizeStab;
	@FXML public Hyperlink fxHypOrigSizeStab;
	protected SliderWithTextField sldtxtShake;

	@Override
	protected void enableSubControls()
	{
	}

	@FXML
	public void fxHandleHypOrigSize()
	{
		try
		{
			Job job = jobModel;
			OutputSettings outputSettings = job.getOutputSettings();
			outputSettings.setOutSize(job.getOriginalSize());
		}
		catch(Exception e)
		{
			return;
		}
	}

	@FXML
	public void fxHandleHypRecSizeStab()
	{
		try
		{
			// Uses the shake part's recommended size, which may be smaller than the source.
			Size rec = getJobPart().getRecommendedSize();
			jobModel.getOutputSettings().setOutSize(rec);
		}
		catch(Exception e)
		{
			return;
		}
	}

	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job)
	{
		return job.getJobParts().getShake().enabledProperty();
	}

	@Override
	protected Control[] getFilterControls()
	{
		return new Control[] { fxShakeChkAdaptive, sldtxtShake.fxSlider };
	}

	@Override
	protected JobPartShake getJobPart()
	{
		return jobParts.getShake();
	}

	@Override
	protected String getTpUiBindId()
	{
		return "FiltersPanel.fxTpShake";
	}

	@Override
	protected void initControls()
	{
		// The slider is built in code, added to the FXML box, and restored to 10 on double-click.
		sldtxtShake = SliderWithTextField.create(1.0, 1.0, 1.0, 20.0, 10.0, 0, true, false, true, 0);
		fxHbShake.getChildren().add(sldtxtShake.fxRoot);
		sldtxtShake.setDoubleClickDefaultValue(10.0);
		sldtxtShake.setTextOffsetValue(0d);
		HBox.setHgrow(sldtxtShake.fxRoot, Priority.ALWAYS);
	}

	@Override
	public void setModel(Job model, JobParts jobParts)
	{
		super.setModel(model, jobParts);
		if(model == null || model == null) return;
		Size size = model.getOriginalSize();
		fxHypOrigSizeStab.setText(StringTools.toSizeString(size.width, size.height));
	}

	@Override
	protected void updateJobFromUi()
	{
		JobPartShake shake = getJobPart();
		shake.setAdaptiveCrop(fxShakeChkAdaptive.isSelected());
		// The one slider drives both values. For example, 10 gives sensitivity 0.2 and 10 / 16 =
		// 0.625 smoothing frames.
		shake.setSensitivity(sldtxtShake.fxSlider.getValue() / MUL_SHAKESENSITIVITY);
		shake.setSmoothNrFrames(sldtxtShake.fxSlider.getValue() / MUL_SHAKESMOOTH);
		// Re-analysis follows every UI write, and the suggested size is refreshed only after it.
		parent.analyzeVideo(false, false);
		updateRecSizeHyperlink();
	}

	protected void updateRecSizeHyperlink()
	{
		try
		{
			// Holder for the result: anonymous classes may only capture final locals, so the first
			// runnable fills this object's fields and the second reads them.
			final Size size = new Size(0, 0);
			FxTools.runInWorker(new Runnable()
			{
				@Override
				public void run()
				{
					Size rec = getJobPart().getRecommendedSize();
					size.width = rec.width;
					size.height = rec.height;
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
					fxHypRecSizeStab.setText(StringTools.toSizeString(size.width, size.height));
				}
			});
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void updateUiFromJob()
	{
		JobPartShake shake = getJobPart();
		fxShakeChkAdaptive.setSelected(shake.isAdaptiveCrop());
		// The slider is rebuilt from sensitivity alone. For example, 0.2 times 50 gives 10.
		sldtxtShake.fxSlider.setValue(shake.getSensitivity() * MUL_SHAKESENSITIVITY);
		updateRecSizeHyperlink();
	}

}
