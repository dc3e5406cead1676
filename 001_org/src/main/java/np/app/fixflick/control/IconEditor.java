/*
 * Editor for single images with a palette and preset animations. It builds the palette, animation
 * and output panels, switches off updates on the other filter panels, and wires an
 * IconAnimatorPreview to the job. setJob sets initFinished only once the colour map has a palette,
 * computing the palette under a progress dialog when none is stored; the preview ignores filter
 * requests until then. Outside requests to refresh filters, immediate or delayed, go to the
 * preview's updateFilters.
 */
package np.app.fixflick.control;

import javafx.application.Platform;
import javafx.scene.control.TitledPane;

import np.app.fixflick.control.filterpanels.FilterPanelAnimate;
import np.app.fixflick.control.filterpanels.FilterPanelPalette;
import np.app.fixflick.control.filterpanels.OutPanelIconAnimator;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.tools.observers.RunnableProgress;
import org.op.video.job.Job;

public class IconEditor extends PhotoEditor {

	private IconAnimatorPreview preview = null;
	FilterPanelPalette panelPalette;
	private FilterPanelAnimate panelAnimate;
	private OutPanelIconAnimator outPanelAnimator = null;
	/**
	 * Read by the preview through isInitFinished, so filters are applied only after a palette
	 * exists.
	 */
	boolean initFinished = false;

	/**
	 * Loads the panel from FXML, binds it to the current job and its parts, and returns its titled
	 * pane for placement.
	 */
	public TitledPane createOutPanel() {
		outPanelAnimator = OutPanelIconAnimator.load(this, AppFace.get().getFxml("OutPanelIconAnimator", "filterpanels"));
		outPanelAnimator.setModel(job, job.getJobParts());
		return outPanelAnimator.fxTpRoot;
	}

	public TitledPane createPanelAnimate() {
		panelAnimate = ((FilterPanelAnimate) FxTools.load(AppFace.get().getFxml("FilterPanelAnimate", "filterpanels")).controller);
		panelAnimate.setParent(getFiltersPanel());
		panelAnimate.setModel(job, job.getJobParts());
		return panelAnimate.fxTpRoot;
	}

	public TitledPane createPanelPalette() {
		// setJob's deferred callbacks call initGrid on this panel, so it must exist before they
		// run.
		panelPalette = ((FilterPanelPalette) FxTools.load(AppFace.get().getFxml("FilterPanelPalette", "filterpanels")).controller);
		panelPalette.setParent(getFiltersPanel());
		panelPalette.setModel(job, job.getJobParts());
		return panelPalette.fxTpRoot;
	}

	public IconAnimatorPreview getPreview() {
		return preview;
	}

	@Override
	protected String getPreviewFxmlId() {
		return "IconAnimatorPreview";
	}

	@Override
	public void initFilterPanel() {
		super.initFilterPanel();
		// Switches off updates on each listed panel and on the output panel; unlisted panels such
		// as fpRotate keep updating.
		getFiltersPanel().fpColor.setDoUpdate(false, false);
		getFiltersPanel().fpEffect.setDoUpdate(false, false);
		getFiltersPanel().fpFisheye.setDoUpdate(false, false);
		getFiltersPanel().fpFlicker.setDoUpdate(false, false);
		getFiltersPanel().fpMeta.setDoUpdate(false, false);
		getFiltersPanel().fpNoise.setDoUpdate(false, false);
		getFiltersPanel().fpRounded.setDoUpdate(false, false);
		getFiltersPanel().fpShake.setDoUpdate(false, false);
		getFiltersPanel().fpSharpness.setDoUpdate(false, false);
		getFiltersPanel().fpSpeed.setDoUpdate(false, false);
		getFiltersPanel().fpText.setDoUpdate(false, false);
		getFiltersPanel().opOutput.setDoUpdate(false, false);
	}

	@Override
	protected void initPreview() {
		super.initPreview();
		// pPreview is loaded from the FXML id returned by getPreviewFxmlId, which is why the cast
		// holds; the image view is then fitted to the job's original size.
		preview = (IconAnimatorPreview) pPreview;
		preview.setZoom(2);
		preview.setJob(job);
		preview.setEditor(this);
		preview.fxImgPhoto.setFitWidth(getJob().getOriginalSize().width);
		preview.fxImgPhoto.setFitHeight(getJob().getOriginalSize().height);
	}

	@Override
	public boolean isInitFinished() {
		return initFinished;
	}

	@Override
	public boolean setJob(Job job) {
		// Both branches defer their work to the JavaFX thread with runLater.
		if (super.setJob(job)) {
			if (getJob().getJobParts().getColorMap().getMatPalette() != null) {
				// palette already calculated => can be fast
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						initFinished = true;
						panelPalette.initGrid();
						applyPreviewFilters();
					}
				});
			} else {
				// palette needs recalculation
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						FxRootControl frcProgress = FxTools.load(AppFace.get().getFxml("GenericProgressBarDialog"));
						GenericProgressBarDialog gpd = ((GenericProgressBarDialog) frcProgress.controller);

						gpd.setRun(new RunnableProgress() {
							@Override
							public Runnable getRunnable() {
								Runnable r = new Runnable() {
									@Override
									public void run() {
										IconEditor.this.job.getJobParts().getColorMap().calcPalette(true);
										initFinished = true;
									}
								};
								return r;
							}

							@Override
							public void addObserver(Delegs.IntIntObserver observer) {
								IconEditor.this.job.getJobParts().getColorMap().obsProgressAnalysis.add(observer);
							}
						});
						gpd.show(frcProgress, JavaApplication.getLabel("imganalyze"), false, new Runnable() {
							@Override
							public void run() {
								panelPalette.initGrid();
								applyPreviewFilters();
							}
						});
					}
				});
			}
			return true;
		} else {
			return false;
		}
	}

	final void applyPreviewFilters() {
		// Does nothing while the preview is not yet created.
		if (preview != null) {
			preview.applyFilters();
		}
	}

	@Override
	public void updateFilterCacheAndShowCurrentFrame() {
		if (preview != null) {
			preview.updateFilters();
		}
	}

	@Override
	public void updateFilterCacheAndShowCurrentFrameDelayed() {
		// The delayed variant performs the same immediate update.
		if (preview != null) {
			preview.updateFilters();
		}
	}

}
