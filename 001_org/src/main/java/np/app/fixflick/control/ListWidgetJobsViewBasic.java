/*
 * A full job row with one toggle button per processing part of the job and a no-audio toggle. bind
 * links each toggle's selection two ways to the matching enabled property of the job, and unbind
 * undoes those links, so showDetails moves them when the job changes. Each toggle handler first
 * closes any open pop-over and selects this row's job in the jobs list. Several handlers then load
 * a pop-over editor from FXML and pass it a callback that re-runs show. showDetails also adjusts
 * the toggle bar for photo or video input, and initialize removes controls for features the app
 * lacks.
 */
package np.app.fixflick.control;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

import np.app.fixflick.FxApp;
import np.app.fixflick.db.PresetReader;

import org.op.tools.app.AppFace;
import org.op.tools.app.IAppFeatures;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.PropertyBinding;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobParts;

public class ListWidgetJobsViewBasic extends ListWidgetJobsViewWithCutSection
{
	/**
	 * Holds one Runnable that calls show. It is created once per widget and given to every
	 * pop-over created here as its callback.
	 */
	final class ShowRunnableHolder
	{
		public final Runnable showRunnable = new Runnable()
		{
			@Override
			public final void run()
			{
				show();
			}
		};
	}

	private final ShowRunnableHolder runnableHolder = new ShowRunnableHolder();

	@FXML
	public HBox fxHboxTnContainer;

	@FXML
	public Button fxBtnOutput;
	@FXML
	public Button fxBtnLpl;
	@FXML
	public ToggleButton fxTbFisheye;
	@FXML
	public ToggleButton fxTbSharpen;
	@FXML
	public ToggleButton fxTbNoise;
	@FXML
	public ToggleButton fxTbShake;
	@FXML
	public ToggleButton fxTbSpeed;
	@FXML
	public ToggleButton fxTbFlicker;
	@FXML
	public ToggleButton fxTbEffect;
	@FXML
	public ToggleButton fxTbNoAudio;
	@FXML
	public ToggleButton fxTbRot;
	@FXML
	public ToggleButton fxTbExposure;
	@FXML
	public ToggleButton fxTbTiltShift;
	@FXML
	public HBox fxHBoxToggleButtons;

	@Override
	protected void bind()
	{
		// The superclass registers the thumbnail-reset observer before the toggles are linked.
		super.bind();

		if ( job != null )
		{
			JobParts ps = job.getJobParts();

			PropertyBinding.bindBidirectional( fxTbEffect.selectedProperty(), ps.getEffect().enabledProperty() );
			PropertyBinding.bindBidirectional( fxTbFlicker.selectedProperty(), ps.getFlicker().enabledProperty() );
			PropertyBinding.bindBidirectional( fxTbFisheye.selectedProperty(), ps.getFisheye().enabledProperty() );

			PropertyBinding.bindBidirectional( fxTbSharpen.selectedProperty(), ps.getSharpen().enabledProperty() );
			PropertyBinding.bindBidirectional( fxTbNoise.selectedProperty(), ps.getNoise().enabledProperty() );
			PropertyBinding.bindBidirectional( fxTbShake.selectedProperty(), ps.getShake().enabledProperty() );
			PropertyBinding.bindBidirectional( fxTbSpeed.selectedProperty(), ps.getSpeed().enabledProperty() );

			PropertyBinding.bindBidirectional( fxTbRot.selectedProperty(), ps.getRotateCrop().enabledProperty() );

			PropertyBinding.bindBidirectional( fxTbNoAudio.selectedProperty(), job.getOutputSettings().removeAudioProperty() );

			PropertyBinding.bindBidirectional( fxTbTiltShift.selectedProperty(), ps.getTiltShift().enabledProperty() );

			// Every use of the exposure toggle is guarded because that field can be null here.
			if ( fxTbExposure != null )
			{
				PropertyBinding.bindBidirectional( fxTbExposure.selectedProperty(), ps.getColor().enabledProperty() );
			}

			// The path and metadata labels are filled at bind time. The metadata label is left
			// unchanged when the job has no metadata.
			fxHyPath.setText( job.getInputFile().getFileName() );

			if ( job.getMeta() != null )
			{
				fxLblMeta.setText( job.getMeta().getMetaInfo() );
			}
		}
	}

	@FXML
	public void fxHandleBtnLpl()
	{
		// Loads the preset preview dialog and hands it this job together with the preset names
		// read by PresetReader.
		FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "LplPreviewDialog" ) );
		LplPreviewDialog dialog = (LplPreviewDialog) rootControl.controller;

		PresetReader reader = new PresetReader();
		List names = reader.readLplPresets();

		dialog.setData( null, job, names, null );

		dialog.show( rootControl, JavaApplication.getLabel( "presetslqd" ), false, null );
	}

	@FXML
	public void fxHandleBtnOutput()
	{
		// Makes the list selection match this row before the output pop-over opens. The pop-over's
		// callback refreshes the row through show.
		selectCurrentJob();

		FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverOutput" ) );
		PopOverOutput controller = (PopOverOutput) rootControl.controller;
		controller.setJob( job );

		PopOverCreator popOverCreator = new PopOverCreator();
		popOverCreator.createPopOver( fxBtnOutput, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
	}

	@FXML
	public void fxHandleTbEffect()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();

		// By this point the two-way binding has already flipped the selection. Selecting opens the
		// effect editor, and deselecting also sets the effect part disabled directly.
		if ( fxTbEffect.isSelected() )
		{
			FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverEffect" ) );
			PopOverEffect controller = (PopOverEffect) rootControl.controller;
			controller.setJob( job );

			PopOverCreator popOverCreator = new PopOverCreator();
			popOverCreator.createPopOver( fxTbEffect, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
		}
		else
		{
			job.getJobParts().getEffect().setEnabled( false );
		}
	}

	@FXML
	public void fxHandleTbExposure()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();

		// Same pattern as the effect toggle, but it edits the color part of the job.
		if ( fxTbExposure.isSelected() )
		{
			FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverExposure" ) );
			PopOverExposure controller = (PopOverExposure) rootControl.controller;
			controller.setJob( job );

			PopOverCreator popOverCreator = new PopOverCreator();
			popOverCreator.createPopOver( fxTbExposure, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
		}
		else
		{
			job.getJobParts().getColor().setEnabled( false );
		}
	}

	@FXML
	public void fxHandleTbFisheye()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();

		// There is no deselect branch, so turning fisheye off relies only on the two-way binding
		// to clear its enabled flag.
		if ( fxTbFisheye.isSelected() )
		{
			FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverCamera" ) );
			PopOverCamera controller = (PopOverCamera) rootControl.controller;
			controller.setJob( job );

			PopOverCreator popOverCreator = new PopOverCreator();
			popOverCreator.createPopOver( fxTbFisheye, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
		}
	}

	@FXML
	public void fxHandleTbFlicker()
	{
		// These toggles open no editor. Their on/off state reaches the job only through the
		// binding made in bind.
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@FXML
	public void fxHandleTbNoAudio()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@FXML
	public void fxHandleTbNoise()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@FXML
	public void fxHandleTbRot()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();

		// Selecting opens the rotation editor. Deselecting also disables the rotate/crop part
		// directly.
		if ( fxTbRot.isSelected() )
		{
			FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverRotation" ) );
			PopOverRotation controller = (PopOverRotation) rootControl.controller;
			controller.setJob( job );

			PopOverCreator popOverCreator = new PopOverCreator();
			popOverCreator.createPopOver( fxTbRot, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
		}
		else
		{
			job.getJobParts().getRotateCrop().setEnabled( false );
		}
	}

	@FXML
	public void fxHandleTbShake()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@FXML
	public void fxHandleTbSharpen()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@FXML
	public void fxHandleTbSpeed()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
		// Refreshes the row from the model before deciding whether to open the speed editor.
		show();

		if ( fxTbSpeed.isSelected() )
		{
			FxRootControl rootControl = FxTools.load( AppFace.get().getFxml( "PopOverSpeed" ) );
			PopOverSpeed controller = (PopOverSpeed) rootControl.controller;
			controller.setJob( job );

			PopOverCreator popOverCreator = new PopOverCreator();
			popOverCreator.createPopOver( fxTbSpeed, (Node) rootControl.root, controller, runnableHolder.showRunnable, null );
		}
	}

	@FXML
	public void fxHandleTbTiltShift()
	{
		PopOverCreator.closeAllPops();
		selectCurrentJob();
	}

	@Override
	public String getPlayerFxmlFile()
	{
		// Returns the FXML path registered under VideoPlayerMiniV.
		return AppFace.get().getFxml( "VideoPlayerMiniV" );
	}

	@FXML
	public void initialize()
	{
		// Resets all controls before the feature checks.
		this.showDetails( null );

		IAppFeatures features = FxApp.getApp().getFace().getFeatures();

		// Each missing feature removes its control from the parent. This applies to the lpl
		// button, the deflicker toggle and the denoise toggle.
		if ( !features.hasFeature( "lpl" ) )
		{
			FxTools.removeControlFromParent( fxBtnLpl );
		}

		if ( !features.hasFeature( "deflicker" ) )
		{
			FxTools.removeControlFromParent( fxTbFlicker );
		}

		if ( !features.hasFeature( "denoise" ) )
		{
			FxTools.removeControlFromParent( fxTbNoise );
		}
	}

	/**
	 * When this job is not already selected, the selection is replaced with this job alone. When
	 * it is already part of a multi-selection, that selection is kept. Any exception, such as one
	 * from a null jobsView, is ignored.
	 */
	private void selectCurrentJob()
	{
		try
		{
			if ( !jobsView.fxListJobs.getSelectionModel().getSelectedItems().contains( job ) )
			{
				jobsView.fxListJobs.getSelectionModel().clearSelection();
				jobsView.fxListJobs.getSelectionModel().select( job );
			}
		}
		catch ( Exception e )
		{
		}
	}

	@Override
	public void show()
	{
		super.show();

		if ( job != null )
		{
			// Copies each part's enabled flag into its toggle so that the buttons match the model
			// even where no binding applies yet.
			JobParts jps = job.getJobParts();

			if ( fxTbExposure != null )
			{
				fxTbExposure.setSelected( jps.getColor().isEnabled() );
			}

			fxTbTiltShift.setSelected( jps.getTiltShift().isEnabled() );
			fxTbEffect.setSelected( jps.getEffect().isEnabled() );
			fxTbFlicker.setSelected( jps.getFlicker().isEnabled() );
			fxTbFisheye.setSelected( jps.getFisheye().isEnabled() );

			fxTbRot.setSelected( jps.getRotateCrop().isEnabled() );

			fxTbNoise.setSelected( jps.getNoise().isEnabled() );
			fxTbShake.setSelected( jps.getShake().isEnabled() );
			fxTbNoAudio.setSelected( job.getOutputSettings().isRemoveAudio() );

			fxTbSharpen.setSelected( jps.getSharpen().isEnabled() );

			fxHyPath.setText( job.getInputFile().getFileName() );

			if ( job.getMeta() != null )
			{
				fxLblMeta.setText( job.getMeta().getMetaInfo() );
			}

			// The thumbnail and range slider are refreshed only when a job is present.
			updateThumbnail();
			initRangeSlider();
		}
		else
		{
			// With no job, every toggle is cleared and both labels are emptied.
			if ( fxTbExposure != null )
			{
				fxTbExposure.setSelected( false );
			}

			fxTbTiltShift.setSelected( false );
			fxTbEffect.setSelected( false );
			fxTbFlicker.setSelected( false );
			fxTbFisheye.setSelected( false );

			fxTbRot.setSelected( false );

			fxTbNoise.setSelected( false );
			fxTbShake.setSelected( false );
			fxTbSpeed.setSelected( false );
			fxTbNoAudio.setSelected( false );

			fxHyPath.setText( "" );
			fxLblMeta.setText( "" );
		}
	}

	@Override
	public void showDetails( Job job )
	{
		// After the superclass switches jobs, the style class and toggle bar are rebuilt for the
		// new job's input type. A null job leaves the bar unchanged and removes both style
		// classes.
		super.showDetails( job );
		fxRoot.getStyleClass().remove( "jobwidgetvideo" );
		fxRoot.getStyleClass().remove( "jobwidgetphoto" );

		if ( this.job != null )
		{
			// Image inputs lose the shake, speed, no-audio and flicker toggles. Removing a child
			// that is already absent changes nothing, so calling this again is harmless.
			if ( this.job.getInputFile().isImage() )
			{
				fxRoot.getStyleClass().add( "jobwidgetphoto" );
				fxHBoxToggleButtons.getChildren().remove( fxTbShake );
				fxHBoxToggleButtons.getChildren().remove( fxTbSpeed );
				fxHBoxToggleButtons.getChildren().remove( fxTbNoAudio );
				fxHBoxToggleButtons.getChildren().remove( fxTbFlicker );
			}
			else
			{
				// Video inputs set up the range slider and the cut-section controls from the model
				// before the toggles are restored.
				initRangeSlider();
				updateCutSectUiFromModel();
				fxRoot.getStyleClass().add( "jobwidgetvideo" );

				// The shake toggle stands for all four video-only toggles. If it is missing, they
				// are all re-added. Each insert at size minus 1 keeps the bar's last child last.
				// Example: for [A, B, Last], shake goes in at index 2 to give [A, B, Shake, Last],
				// and the next toggle goes in at index 3, after shake.
				if ( !fxHBoxToggleButtons.getChildren().contains( fxTbShake ) )
				{
					fxHBoxToggleButtons.getChildren().add( fxHBoxToggleButtons.getChildren().size() - 1, fxTbShake );
					// Flicker comes back only when the deflicker feature exists, which matches the
					// removal done in initialize.
					if ( FxApp.getApp().getFace().getFeatures().hasFeature( "deflicker" ) )
					{
						fxHBoxToggleButtons.getChildren().add( fxHBoxToggleButtons.getChildren().size() - 1, fxTbFlicker );
					}
					fxHBoxToggleButtons.getChildren().add( fxHBoxToggleButtons.getChildren().size() - 1, fxTbSpeed );
					fxHBoxToggleButtons.getChildren().add( fxHBoxToggleButtons.getChildren().size() - 1, fxTbNoAudio );
				}
			}
		}
	}

	@Override
	protected void unbind()
	{
		// The superclass removes the thumbnail-reset observer. Here each two-way binding made in
		// bind is undone, guarding the exposure toggle the same way.
		super.unbind();

		if ( job != null )
		{
			JobParts jps = job.getJobParts();

			if ( fxTbExposure != null )
			{
				PropertyBinding.unbindBidirectional( fxTbExposure.selectedProperty(), jps.getColor().enabledProperty() );
			}

			PropertyBinding.unbindBidirectional( fxTbTiltShift.selectedProperty(), jps.getTiltShift().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbFlicker.selectedProperty(), jps.getFlicker().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbEffect.selectedProperty(), jps.getEffect().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbFisheye.selectedProperty(), jps.getFisheye().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbSharpen.selectedProperty(), jps.getSharpen().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbNoise.selectedProperty(), jps.getNoise().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbShake.selectedProperty(), jps.getShake().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbRot.selectedProperty(), jps.getRotateCrop().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbSpeed.selectedProperty(), jps.getSpeed().enabledProperty() );
			PropertyBinding.unbindBidirectional( fxTbNoAudio.selectedProperty(), job.getOutputSettings().removeAudioProperty() );
		}
		else
		{
			job = null;
		}
	}

	@Override
	public void updateExpectedSizeUi()
	{
	}
}
