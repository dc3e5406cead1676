/*
 * Edits one text overlay: its start and end frames, text, fill and stroke colours, anchor
 * position, stroke flag and font, through FXML-injected controls. setParent must come before
 * setData, because the first setData takes the player from the parent panel's editor and
 * subscribes to its frame changes. initControls must also run before setData, since it creates the
 * font slider and colour pickers that setData then reads. Frame buttons and control events lead to
 * applyChanges, which writes control values into the overlay's FormattedText and asks the filter
 * panel to re-render. The updatingControls flag blocks that write-back while updateControls fills
 * the controls from the overlay.
 */
package np.app.fixflick.control;

import java.awt.Font;

import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import np.app.fixflick.control.filterpanels.FilterPanelText;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxFontTools;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.fx.misc.StandardEventsListener;
import org.op.tools.observers.Delegs;
import org.op.video.filter.FormattedText;
import org.op.video.filter.TextOverlay;
import org.op.video.job.JobTools;
import org.op.video.job.jobparts.JobPartText;
import org.op.video.tools.FxCvTools;

public class PopOverTextOverlayEdit extends AnchorPane {
	@FXML
	public Label fxLblEnd;
	@FXML
	public Label fxLblEndMinus1;
	@FXML
	public Label fxLblEndPlus1;
	@FXML
	public Label fxLblSetToFirstFrame;
	@FXML
	public Label fxLblSetToLastFrame;
	@FXML
	public Label fxLblStart;
	@FXML
	public Label fxLblStartMinus1;
	@FXML
	public Label fxLblStartPlus1;
	@FXML
	public Label fxLblUseFromPlayerEnd;
	@FXML
	public Label fxLblUseFromPlayerStart;
	@FXML
	public Label fxLbWarnNoShow;
	@FXML
	public TextArea fxTxtText;
	@FXML
	public VBox fxVbRoot;

	@FXML
	public HBox fxHboxFontSize;

	@FXML
	public HBox fxHbColor;
	@FXML
	public HBox fxHbColorStroke;

	@FXML
	public ToggleButton fxTbItalic;
	@FXML
	public ToggleButton fxTbBold;
	@FXML
	public ToggleButton fxTbStroke;

	@FXML
	public ToggleButton fxTbTL;
	@FXML
	public ToggleButton fxTbT;
	@FXML
	public ToggleButton fxTbTR;
	@FXML
	public ToggleButton fxTbR;
	@FXML
	public ToggleButton fxTbBR;
	@FXML
	public ToggleButton fxTbB;
	@FXML
	public ToggleButton fxTbBL;
	@FXML
	public ToggleButton fxTbL;
	@FXML
	public ToggleButton fxTbC;

	@FXML
	public ChoiceBox<String> fxChoiceFont;

	private TextOverlay textOverlay = null;
	private SliderWithTextField fontSizeSlider = null;
	private FilterPanelText filterPanel;
	/**
	 * Stays null when no preview player could be obtained; the frame buttons are then disabled and
	 * the time labels show "-".
	 */
	protected VideoPlayerV vidPlayer = null;
	private JobPartText jobPart;
	private ColorPicker fillColorPicker;
	private ColorPicker strokeColorPicker;
	/**
	 * to disable events while controls are updating
	 */
	private boolean updatingControls = false;

	/**
	 * `enable` is true when there is no player and is passed to setDisable, so these eight labels
	 * are disabled exactly when vidPlayer is null.
	 */
	protected void enableFrameButtons() {
		boolean enable = vidPlayer == null;
		fxLblUseFromPlayerEnd.setDisable(enable);
		fxLblUseFromPlayerStart.setDisable(enable);
		fxLblSetToFirstFrame.setDisable(enable);
		fxLblSetToLastFrame.setDisable(enable);
		fxLblStartMinus1.setDisable(enable);
		fxLblStartPlus1.setDisable(enable);
		fxLblEndMinus1.setDisable(enable);
		fxLblEndPlus1.setDisable(enable);
	}

	@FXML
	public void fxHandleBtnEndMinus1() {
		if (vidPlayer != null) {
			// Steps back by the job's fps frame count, so one second of video, clamped at 0: end
			// 100 at 25 fps gives 75, end 10 gives 0; the int cast drops any fraction.
			int doNotFallBelowFrame = Math.max(0, (int) (textOverlay
					.getEndFrame() - jobPart.getJob().getFps()));
			textOverlay.setEndFrame(doNotFallBelowFrame);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnEndPlus1() {
		if (vidPlayer != null) {
			// Clamped to the job's frame count: with 500 frames, end 490 at 25 fps gives min(500,
			// 515) = 500.
			int doNotExceedLast = Math.min(vidPlayer
					.getJobFramesCount(), (int) (textOverlay.getEndFrame()
					+ jobPart.getJob().getFps()));
			textOverlay.setEndFrame(doNotExceedLast);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnSetToFirstFrame() {
		// Unlike the other handlers this runs without a player check, so it only needs textOverlay
		// to have been set by setData.
		textOverlay.setStartFrame(0);
		updateControls(false);
	}

	@FXML
	public void fxHandleBtnSetToLastFrame() {
		if (vidPlayer != null) {
			int last = vidPlayer.getJobFramesCount();
			textOverlay.setEndFrame(last);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnStartMinus1() {
		if (vidPlayer != null) {
			int doNotFallBelowFrame = Math.max(0, (int) (textOverlay
					.getStartFrame()
					- jobPart.getJob().getFps()));
			textOverlay.setStartFrame(doNotFallBelowFrame);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnStartPlus1() {
		if (vidPlayer != null) {
			int doNotExceedLast = Math.min(vidPlayer
					.getJobFramesCount(), (int) (textOverlay.getStartFrame()
					+ jobPart.getJob().getFps()));
			textOverlay.setStartFrame(doNotExceedLast);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnUseFromPlayerEnd() {
		if (vidPlayer != null) {
			int frame = vidPlayer.getShowingFrameIndex();
			textOverlay.setEndFrame(frame);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleBtnUseFromPlayerStart() {
		if (vidPlayer != null) {
			int frame = vidPlayer.getShowingFrameIndex();
			// Start is taken one frame before the showing frame and clamped at 0: showing 40 gives
			// 39, showing 0 gives 0; the end handler uses the showing frame unchanged.
			frame = Math.max(0, frame - 1);
			textOverlay.setStartFrame(frame);
			updateControls(false);
		}
	}

	@FXML
	public void fxHandleTb() {
		// Stores the toggled state first; updateControls(false) then refreshes the labels and the
		// stroke colour box and applies the changes again.
		applyChanges();
		updateControls(false);
	}

	public TextOverlay getTextOverlay() {
		return textOverlay;
	}

	public void initControls() {
		fxChoiceFont.setItems(FxFontTools.getFonts());
		// font size
		fontSizeSlider = SliderWithTextField.create(1.0, 1.0, 6.0, 250.0, 48.0,
				0, true, false, true, 0);
		fontSizeSlider.setDoubleClickDefaultValue(12.0);
		fontSizeSlider.setTextOffsetValue(0.0);
		// The slider's root is placed in the size box and set to grow horizontally so it fills the
		// row.
		fxHboxFontSize.getChildren().add(fontSizeSlider.fxRoot);
		HBox.setHgrow(fontSizeSlider.fxRoot, Priority.ALWAYS);

		// If this runs before setData, vidPlayer is still null, so the frame buttons start
		// disabled.
		enableFrameButtons();

		// updateControls and applyChanges read these pickers, so setData before initControls would
		// hit null pickers.
		fillColorPicker = FxTools.createColorPicker(fxHbColor, false);
		strokeColorPicker = FxTools.createColorPicker(fxHbColorStroke, false);

		/*
		 * add events
		 */
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				applyChanges();
			}
		};
		// All the listed controls share the one listener, so any edit in them goes straight to
		// applyChanges.
		StandardEventsListener.initStandardEvents(new Control[] { fxTbB, fxTbBL,
				fxTbL, fxTbTL, fxTbT, fxTbTR, fxTbR, fxTbBR, fxTxtText,
				fillColorPicker, fxChoiceFont, fxTbBold, fxTbItalic,
				fontSizeSlider.fxSlider, fxTbStroke, strokeColorPicker },
				listener);
	}

	public void setData(JobPartText filterTs, TextOverlay textOverlay2,
			boolean newText) {
		// The player is looked up only on the first call; later calls reuse it.
		if (vidPlayer == null) {
			// first time assign player
			try {
				fxLbWarnNoShow.setVisible(false);
				// If filterPanel was not set, or the editor or player is missing or not a
				// VideoPlayerV, the exception is logged and vidPlayer stays null.
				vidPlayer = (VideoPlayerV) filterPanel.getEditor().getPlayer();
				// Re-checks the warning on every change of the showing frame.
				vidPlayer.getController().observersShowingFrameChanged
						.add(new Delegs.IntObserver() {
							@Override
							public final void invoke(int param1) {
								updateFrameWarning();
							}
						});
				fxLbWarnNoShow.setVisible(true);
			} catch (Exception e) {
				JavaApplication.log(e.getMessage());
				vidPlayer = null;
			}
		}
		// Overlay and job part are assigned before updateControls, which reads both;
		// enableFrameButtons then reflects whether a player was obtained.
		textOverlay = textOverlay2;
		jobPart = filterTs;
		updateControls(newText);
		enableFrameButtons();
	}

	public void setParent(FilterPanelText filterPanelText) {
		filterPanel = filterPanelText;
	}

	/**
	 * The warning is shown when the current frame lies outside the inclusive range start..end:
	 * start 10, end 50 and current 60 shows it, current 50 hides it; without a player it is left
	 * unchanged.
	 */
	final void updateFrameWarning() {
		if (vidPlayer != null) {
			int end = textOverlay
					.getEndFrame();
			int start = textOverlay.getStartFrame();
			int cur = vidPlayer.getShowingFrameIndex();
			fxLbWarnNoShow.setVisible(end < cur || start > cur);
		}
	}

	/**
	 * Applies the control values to the text overlay and notifies the filter
	 * panel
	 */
	private void applyChanges() {
		// Skipped while updateControls fills the controls, so their change events do not write
		// half-loaded values, and skipped before any overlay is set.
		if (updatingControls || textOverlay == null) {
			return;
		}
		// The overlay's FormattedText is changed in place; no new object is created.
		FormattedText ft = textOverlay.getText();
		ft.setText(fxTxtText.getText());
		ft.setColorText(FxTools.getAwtColorFromFx((Color) fillColorPicker.getValue()));
		ft.setColorStroke(FxTools.getAwtColorFromFx((Color) strokeColorPicker.getValue()));
		// vertical: 1 center, 3 top, 4 bottom; horizontal: 0 left, 1 center, 2 right
		if (fxTbB.isSelected()) {
			ft.setvAlign(4);
			ft.sethAlign(1);
		} else {
			if (fxTbBL.isSelected()) {
				ft.setvAlign(4);
				ft.sethAlign(0);
			} else {
				if (fxTbL.isSelected()) {
					ft.setvAlign(1);
					ft.sethAlign(0);
				} else {
					if (fxTbTL.isSelected()) {
						ft.setvAlign(3);
						ft.sethAlign(0);
					} else {
						if (fxTbT.isSelected()) {
							ft.setvAlign(3);
							ft.sethAlign(1);
						} else {
							if (fxTbTR.isSelected()) {
								ft.setvAlign(3);
								ft.sethAlign(2);
							} else {
								if (fxTbR.isSelected()) {
									ft.setvAlign(1);
									ft.sethAlign(2);
								} else {
									if (fxTbBR.isSelected()) {
										ft.setvAlign(4);
										ft.sethAlign(2);
									} else {
										if (fxTbC.isSelected()) {
											ft.setvAlign(1);
											ft.sethAlign(1);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		ft.setStroke(fxTbStroke.isSelected());
		// style
		int style = Font.PLAIN;
		// Bold and italic each replace PLAIN on their own; the combined check below is needed
		// because the italic branch would otherwise drop bold.
		if (fxTbBold.isSelected()) {
			style = Font.BOLD;
		}
		if (fxTbItalic.isSelected()) {
			style = Font.ITALIC;
		}
		if (fxTbBold.isSelected() && fxTbItalic.isSelected()) {
			style = Font.BOLD | Font.ITALIC;
		}
		String selectedFont = fxChoiceFont.getSelectionModel()
				.getSelectedItem();
		// The slider value is truncated to an int size, so 48.7 becomes 48.
		ft.setFont(new java.awt.Font(selectedFont, style, (int) fontSizeSlider.fxSlider
				.getValue()));

		// to render with modified text
		filterPanel.handleTextOverlayChange();
	}

	private void updateControls(boolean newItemSelected) {
		try {
			// The flag is reset in finally, so an exception here cannot leave later edits blocked.
			updatingControls = true;
			// Needs textOverlay set; it is dereferenced without a null check.
			FormattedText ft = textOverlay.getText();
			fxTxtText.setText(ft.getText());
			updateFrameWarning();
			if (vidPlayer != null) {
				// start / end
				int frameEnd = textOverlay.getEndFrame();
				String timeStart = JobTools.getTimeString(
						textOverlay.getStartFrame(), jobPart.getJob(), true);
				// Only the text before the first space is kept; a string with no space, or one
				// starting with a space, is shown whole.
				if (timeStart.indexOf(" ") > 0) {
					timeStart = timeStart.substring(0, timeStart.indexOf(" "));
				}
				fxLblStart.setText(timeStart);

				String timeEnd = JobTools.getTimeString(frameEnd, jobPart
						.getJob(), true);
				if (timeEnd.indexOf(" ") > 0) {
					timeEnd = timeEnd.substring(0, timeEnd.indexOf(" "));
				}
				fxLblEnd.setText(timeEnd);
			} else {
				// no preview
				fxLblStart.setText("-");
				fxLblEnd.setText("-");
				// Hidden here because updateFrameWarning does nothing when there is no player.
				fxLbWarnNoShow.setVisible(false);
			}

			// Colours, alignment, font, stroke and style are loaded from the overlay only for a
			// newly selected item; otherwise the controls keep the user's current values, which
			// the final applyChanges writes back.
			if (newItemSelected) {
				fillColorPicker.setValue(FxCvTools.getFxColorFromAwt(ft.getColorText()));
				strokeColorPicker.setValue(FxCvTools.getFxColorFromAwt(ft.getColorStroke()));
				// Reverses the alignment mapping used in applyChanges; a pair that matches none of
				// the cases leaves the toggles as they are.
				if (ft.getvAlign() == 4
						&& ft.gethAlign() == 1) {
					fxTbB.setSelected(true);
				} else {
					if (ft.getvAlign() == 4
							&& ft.gethAlign() == 0) {
						fxTbBL.setSelected(true);
					} else {
						if (ft.getvAlign() == 1
								&& ft.gethAlign() == 0) {
							fxTbL.setSelected(true);
						} else {
							if (ft.getvAlign() == 3
									&& ft.gethAlign() == 0) {
								fxTbTL.setSelected(true);
							} else {
								if (ft.getvAlign() == 3
										&& ft.gethAlign() == 1) {
									fxTbT.setSelected(true);
								} else {
									if (ft.getvAlign() == 3
											&& ft.gethAlign() == 2) {
										fxTbTR.setSelected(true);
									} else {
										if (ft.getvAlign() == 1
												&& ft.gethAlign() == 2) {
											fxTbR.setSelected(true);
										} else {
											if (ft.getvAlign() == 4
													&& ft.gethAlign() == 2) {
												fxTbBR.setSelected(true);
											} else {
												if (ft.getvAlign() == 1
														&& ft.gethAlign() == 1) {
													fxTbC.setSelected(true);
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// current font
				String family = ft.getFont().getFamily();
				// Selects by family name; a family not in the list leaves no valid index, which
				// the fallback below handles.
				fxChoiceFont.getSelectionModel().select(family);
				fxTbStroke.setSelected(ft.isStroke());

				// fall back to the first font
				if (fxChoiceFont.getSelectionModel().getSelectedIndex() < 0) {
					fxChoiceFont.getSelectionModel().select(0);
				}

				// font size
				fontSizeSlider.fxSlider.setValue(ft.getFont().getSize());

				// font style
				fxTbBold.setSelected(ft.getFont().isBold());
				fxTbItalic.setSelected(ft.getFont().isItalic());
			}

			// Repeated outside the new-item branch so a font is selected before applyChanges reads
			// it, also when newItemSelected is false.
			if (fxChoiceFont.getSelectionModel().getSelectedIndex() < 0) {
				fxChoiceFont.getSelectionModel().select(0);
			}
			// The stroke colour box is enabled only while stroke is toggled on.
			fxHbColorStroke.setDisable(!fxTbStroke.isSelected());
		} finally {
			// Cleared before the call below; otherwise applyChanges would return at once.
			updatingControls = false;
		}
		// Writes the loaded or current control state back into the overlay and re-renders, which
		// also stores any fallback, such as the first font in the list.
		applyChanges();
	}
}
