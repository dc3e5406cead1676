/*
 * Drives the editor's video preview. FXML buttons (play/pause, mute, tools, crop), the seek slider
 * and a timestamp popover are wired to the playback controller vpc inherited from VideoPlayerBase.
 * Resize, loader-image and thumbnail events are passed on to an attached VideoEditor. Playback
 * callbacks change button images and labels through Platform.runLater, so they may be called off
 * the FX thread. setJob resets the slider and preview width and reapplies the stored zoom.
 * setVideoEditor must be called before handlePlayerResized, hideLoadingImage or
 * hideEditorLoaderImage, which use videoEditor without a null check.
 */
package np.app.fixflick.control;

import java.io.File;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import javafx.scene.control.skin.SliderSkin;

import np.app.fixflick.FileChooserManager;

import org.controlsfx.control.PopOver;
import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxDialogs;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.fx.controls.popover.PopOverCreator;
import org.op.tools.fx.controls.popover.PopOverTooltipText;
import org.op.tools.misc.StringTools;
import org.op.video.job.Job;
import org.op.video.job.JobTools;
import org.op.video.job.jobparts.JobPartSpeed;
import org.op.video.player.PlayerShowingImageSet;
import org.op.video.processor.ffmpeg.VideoPlayerFrameSaver;

public class VideoPlayerV extends VideoPlayerBase
{
	/**
	 * Chosen once at class load: screens at HD resolution or smaller get the "-lores" variants of
	 * the icon images below.
	 */
	private static String resSuffix = ((JavaFxApplication) JavaFxApplication.getApp()).isScreenResHdOrSmaller() ? "-lores" : "";

	public static Image IMG_PLAY =  new Image(AppFace.get().getImageResource("icon2-play" + resSuffix + ".png").toExternalForm());
	public static Image IMG_PAUSE =  new Image(AppFace.get().getImageResource("icon2-pause" + resSuffix + ".png").toExternalForm());
	public static Image IMG_SOUND_ON =  new Image(AppFace.get().getImageResource("icon2-sound" + resSuffix + ".png").toExternalForm());
	public static Image IMG_SOUND_OFF =  new Image(AppFace.get().getImageResource("icon2-nosound" + resSuffix + ".png").toExternalForm());
	/**
	 * Zoom mode as read by VideoPlayerZoom: 0 fits the image to fxHboxImg, 2 shows it at the job's
	 * original size, and 3 at twice that size. It is persisted as option 80.
	 */
	private int zoom = 0;
	
	@FXML public Label fxLblTimestamp;	
	@FXML public Label fxLblOutOfSync;	
	@FXML public Label fxLblPopOver;	
	@FXML public Button fxBtnPlayPause;	
	@FXML public Button fxBtnMute;	
	@FXML public Button fxBtnTools;	
	@FXML public Button fxBtnCrop;	

	private VideoEditor videoEditor = null;
	private boolean soundOn = true;
	private VideoPlayerKeyHandler keyHandler;
	PopOverTooltipText timestampTooltip = null;
	@FXML public HBox fxHboxImg;

	/**
	 * Remembers the image last set on each button, so setButtonImage can skip repeated identical
	 * updates from frequent playback callbacks.
	 */
	private HashMap<Button, Image> buttonImages  = new HashMap<>();
	private boolean playingInRealtime = true; 
	/**
	 * Time in ms of the last out-of-sync label refresh, used to limit refreshes to one per 500 ms.
	 */
	private long lastLabelUpdate = 0;
	/**
	 * Lets the first setIsPlayingSound call always set the mute icon, even when its value equals
	 * the initial soundPlaying of false.
	 */
	private boolean soundStateSet = false;
	private boolean soundPlaying = false;
	private boolean nonRealtimeWarning = true;
	/**
	 * Width requested for preview frames; vpc reads it through getPrefVideoWidth. It is lowered to
	 * the source width when the job is narrower.
	 */
	private int previewWidth = 480;

	public VideoPlayerV()
	{
		super();
		this.keyHandler = new VideoPlayerKeyHandler(this);
		zoom = AppOptionsStore.getInstance().getOptionAsInt(80);
		// Any stored value other than 0, 2 or 3 falls back to 0 (fit to container).
		if (zoom != 0 && zoom != 2 && zoom != 3)
			zoom = 0;
	}

	@FXML
	public void fxHandleBtnCrop()
	{
		// The crop button only pauses. Passing isFinished true makes setIsPlaying restart
		// thumbnail extraction.
		setIsPlaying(false, true);
	}

	@FXML
	public void fxHandleBtnMute()
	{
		JobPartSpeed speed = job.getJobParts().getSpeed();
		// While filters are previewed with an enabled speed change other than 1x, sound is forced
		// off instead of toggled.
		if (isPreviewFilters && speed.isEnabled() && speed.getSpeed() !=  1)
			soundOn = false;
		else
			soundOn = !soundOn;
		vpc.setSound(soundOn);
	}

	@FXML
	public void fxHandleBtnTools()
	{
		FxRootControl pop = FxTools.load(AppFace.get().getFxml("PopOverPlayerTools"));
		PopOverPlayerTools pc = ((PopOverPlayerTools)pop.controller);
		// Hands this player to the popover's controller so the tools in the popover act on it.
		pc.setPlayer(this);
		new PopOverCreator().createPopOver(fxBtnTools, (Node)pop.root, pc, null, null);
	}

	@FXML
	public void fxHandleKeyPressed(KeyEvent event)
	{
		keyHandler.handle(event);
	}

	@FXML
	public void fxHandleSliderMouseDragged()
	{
		// Maps the slider range 0..max onto the job's frames; for example, value 0.25 with max 1.0
		// and 400 frames gives frame 100. Only the timestamp label changes while dragging; no seek
		// happens here.
		long val = Math.round(fxSlider.getValue() * vpc.getJobFramesCount() / fxSlider.getMax());
		updateLabel((int) val);
	}

	@Override
	public int getNrFrameToFetchBeforeCurrent()
	{
		return 33;
	}

	@Override
	public int getPrefVideoWidth()
	{
		return previewWidth;
	}

	@Override
	public String getTooltipText(int frameIndex)
	{
		// Produces the job time string followed by the frame index, as in "<time> (#42)".
		String ret = JobTools.getTimeString(frameIndex, getJob(), true);
		return ret + " (#" + frameIndex + ")";
	}

	@Override
	public VideoEditor getVideoEditor()
	{
		return videoEditor;
	}


	public int getZoom()
	{
		return zoom;
	}

	public ImageView[] getZoomableImageViews()
	{
		return new ImageView[] {fxImgVideo};
	}

	@Override
	public void handlePlayerResized()
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				videoEditor.handlePlayerResized();
			}
		});
	}

	@Override
	public void handlePlayingInRealtime(boolean playingInRealtime)
	{
		try
		{
			// With no playback controller the player counts as realtime, which hides the warning.
			if (vpc == null)
			{
				playingInRealtime = true;
			}
			this.playingInRealtime = playingInRealtime;
			// The flag is stored on every call, but the label is refreshed at most once per 500
			// ms. Calls inside that window return early, so the label can lag behind the flag.
			if (System.currentTimeMillis() - lastLabelUpdate <= 500)
				return;
			lastLabelUpdate = System.currentTimeMillis();
			if (fxLblOutOfSync != null)
				fxLblOutOfSync.setVisible(!this.playingInRealtime && nonRealtimeWarning);
		}
		catch (Exception e1)
		{
			return;
		}
	}

	
	@Override
	protected void hideEditorLoaderImage()
	{
		videoEditor.hideLoaderImage();
	}
	
	@Override
	public void hideLoadingImage()
	{
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				videoEditor.hideLoaderImage();
			}
		});
	}

	@Override
	@FXML
	public void initialize()
	{
		setIsLoading(false);
		// When the slider gains focus, focus is moved to the video image so keyboard focus stays
		// off the slider.
		ChangeListener<Boolean> focusedListener = new ChangeListener<Boolean>()
		{
			public void changed(ObservableValue<? extends Boolean> ov,
					Boolean oldValue, Boolean newValue)
			{
				boolean focus = (boolean) newValue;
				if(focus)
					fxImgVideo.requestFocus();
			}
		};
		fxSlider.focusedProperty().addListener(focusedListener);
		timestampTooltip = new PopOverTooltipText(fxLblTimestamp, PopOver.ArrowLocation.RIGHT_CENTER);
				
		fxSlider.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>()
		{
			public void handle(MouseEvent event)
			{
				try
				{
					// Takes the slider skin's second child as the thumb and makes it the node the
					// tooltip presses when closing. If the skin is laid out differently, the
					// exception is printed and the tooltip is not shown.
					SliderSkin s = (SliderSkin) fxSlider.getSkin();
					ObservableList<Node> children = s.getChildren();
					StackPane st = (StackPane) children.get(1);
					timestampTooltip.setNodeToPressWhenClosing(st);
					timestampTooltip.handleMouseEntered();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		fxSlider.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>()
		{
			public void handle(MouseEvent event)
			{
				timestampTooltip.handleMouseExited();
			}
		});
		// After the base initialization, the image views are bound to fill fxHboxImg. This is the
		// fit mode that VideoPlayerZoom rebinds or unbinds.
		super.initialize();
		for (ImageView iv : getZoomableImageViews())
		{
			iv.fitWidthProperty().bind(fxHboxImg.widthProperty());
			iv.fitHeightProperty().bind(fxHboxImg.heightProperty());
		}

				

	}

	@Override
	public boolean isAudioPlay()
	{
		return true;
	}

	public void saveFrame()
	{
		try
		{
			// Playback stops while the save dialog is open. The finally block resumes it on every
			// path, including cancel and errors.
			stop();
			FrameSaverFileChooser fc = new FrameSaverFileChooser();
			FileChooser fileChooser = fc.createFileChooser();
			File f = fileChooser.showSaveDialog(((JavaFxApplication) JavaApplication.getApp()).getMainStage());
			if (f != null)
			{
				// Saves the frame now shown, with filters when the preview is showing them; a
				// false result reports the target path. The directory is remembered under key 63
				// even when the save fails.
				if (!new VideoPlayerFrameSaver().saveFrame(job, getShowingFrameIndex(), isPreviewFilters, f))
				{
					FxDialogs.error(JavaApplication.getLabel("cerr"), f.getAbsolutePath());
				}
				FileChooserManager.saveOpenedDir(f, 63);
			}
		}
		catch (Exception e1)
		{
			JavaApplication.log(e1);
			FxDialogs.error(JavaApplication.getLabel("cerr"), e1.toString());
			return;
		}
		finally
		{
			resume();
		}

	}


	@Override
	public void seekAudio()
	{
		vpc.seekAudio();
	}

	protected void setButtonImage(Button button, Image image)
	{
		// Compares by reference: if the same Image object is already on the button, it returns
		// without touching it.
		if (buttonImages.get(button) == image)
			return;
		FxTools.setButtonImage(button, image);
		buttonImages.put(button, image);
	}

	@Override
	public void setImage(PlayerShowingImageSet imageSet)
	{
		super.setImage(imageSet);
		if (videoEditor != null)
			videoEditor.updateExportOor();
	}

	
	@Override
	public void setIsPlaying(boolean isPlaying, final boolean isFinished)
	{
		// Thumbnail extraction pauses while playing and restarts only when playback stops as
		// finished. A plain pause leaves it as it is.
		if (videoEditor != null)
			if (isPlaying)
				videoEditor.stopThumbnailExtraction();
			else if (isFinished)
				videoEditor.startThumbnailExtraction();

		final boolean playing = isPlaying;

		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				// isPlaying changes only when this runnable runs on the FX thread. Until then,
				// switchIsPlaying still sees the previous value.
				VideoPlayerV.this.isPlaying = playing;
				if (VideoPlayerV.this.isPlaying)
				{
					VideoPlayerV.this.setButtonImage(fxBtnPlayPause, IMG_PAUSE);

				}
				else 
				{
					VideoPlayerV.this.setButtonImage(fxBtnPlayPause, IMG_PLAY);
					// Stopping also hides the out-of-sync warning.
					if (null != fxLblOutOfSync)
						fxLblOutOfSync.setVisible(false);
				}
			}
		});
	}

	@Override
	public void setIsPlayingSound(final boolean playingSound)
	{
		// When the state is unchanged after the first call, it returns without posting anything to
		// the FX thread.
		if (playingSound == soundPlaying && soundStateSet)
			return;
		soundPlaying = playingSound;
		soundStateSet = true;
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (playingSound)
				{
					VideoPlayerV.this.setButtonImage(fxBtnMute, IMG_SOUND_ON);
				}
				else
				{
					VideoPlayerV.this.setButtonImage(fxBtnMute, IMG_SOUND_OFF);
				}
			}
		});
	}

	@Override
	public void setJob(Job j)
	{
		super.setJob(j);
		// The controller is stopped and re-attached to this UI before the new job's state is set.
		vpc.stop();
		vpc.setUi(this);
		// Width divided by height of the source; for example, 1920x1080 gives about 1.78.
		aspectRatio = (float) (job.getOriginalSize().width / job.getOriginalSize().height);
		
		fxSlider.setMax(1.0);
		fxSlider.setValue(0);
		try
		{
			// Caps the preview width at the source width; for example, a 320-wide source lowers
			// 480 to 320. If the size can't be read, the width is left unchanged.
			if (previewWidth > j.getOriginalSize().width)
				setPreviewWidth((int) j.getOriginalSize().width);
		}
		catch (Exception e)
		{
			
		}
		// Reapplies the stored zoom, since fixed zoom sizes depend on the new job's size.
		new VideoPlayerZoom().setZoom(this);
	}

	public void setPreviewWidth(int width)
	{
		// An unchanged width returns without notifying vpc.
		if (previewWidth == width)
			return;
		
		try
		{
			// Also clamps to the editor's job width. If there is no editor or job, the exception
			// is ignored and the width is used as given.
			width = (int) Math.min(width, videoEditor.getJob().getOriginalSize().width);
		}
		catch (Exception e)
		{
		}
		
		this.previewWidth = width;
		// The controller reads the new value back through getPrefVideoWidth.
		vpc.setPreviewWidth(this);
		vpc.getUi();
	}

	public void setShowNonRealtimeWarning(boolean value)
	{
		this.nonRealtimeWarning = value;
	}
	public void setVideoEditor(VideoEditor videoEditor)
	{
		this.videoEditor = videoEditor;
	}

	@Override
	protected void setVolumeLater()
	{

	}

	public void setZoom(int zoom)
	{
		// Only stores and persists the mode; the view changes when VideoPlayerZoom.setZoom runs.
		if (zoom == this.zoom)
			return;
		this.zoom = zoom;
		AppOptionsStore.getInstance().setOption(80, this.zoom);
	}


	@Override
	protected boolean switchIsPlaying()
	{
		// Returns the state to switch to: true when the player is currently paused.
		if (!isPlaying)
			return true;
		else
			return false;
	}

	@Override
	public void updateFilters()
	{
		vpc.setUi(this);
		// Redraws the next frame with the new filters; the second argument is true when paused.
		vpc.showNextFrame(this, !isPlaying);
		// When the speed part is enabled with a nonzero speed, sound that is on is turned off and
		// passed to vpc.
		if (job != null && job.getJobParts().getSpeed().isEnabled() && job.getJobParts().getSpeed().getSpeed() != 0 && vpc != null && soundOn)
		{
			soundOn = false;
			vpc.setSound(soundOn);
		}
		super.updateFilters();
	}

	public void updateLabel(int value)
	{
		double frameRate = getFps(false);
		// Converts frames to ms; for example, frame 90 at 30 fps gives 3000 ms.
		double milis = value / frameRate * 1000.0;
		String txt = StringTools.getMsToTimeString((int) milis);
		fxLblTimestamp.setText(txt);
	}

	@Override
	protected void updateTooltipAndLabel()
	{
		// Shows the frame before vpc's show index, floored at 0; for example, a show index of 0 or
		// 1 both give frame 0.
		int i = Math.max(0, vpc.getShowFrameIndex() - 1);
		String txt = getTooltipText(i);
		timestampTooltip.setText(txt);
		updateLabel(i);
	}

	

}
