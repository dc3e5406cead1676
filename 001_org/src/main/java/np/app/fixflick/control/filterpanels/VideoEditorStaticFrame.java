/*
 * A JavaFX panel that shows one chosen video frame, the source of the job's masked overlay, with
 * its number as "#n". setEditor must run first: it reads the frame index stored in the overlay
 * part, shows that number and loads the overlay image on the UI thread. The use-current button
 * takes the player's current frame, stores it in the overlay part, reloads the overlay and has the
 * editor refresh the filtered view. A primary click on the image sends the player back to the
 * stored frame.
 */
package np.app.fixflick.control.filterpanels;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import np.app.fixflick.control.IEditor;
import np.app.fixflick.control.VideoPlayerV;

import org.op.tools.fx.FxTools;
import org.op.video.job.Job;
import org.op.video.job.jobparts.JobPartMaskedOverlay;
import org.op.video.tools.FxCvTools;

public class VideoEditorStaticFrame extends HBox
{
	IEditor editor;
	@FXML public Label fxLblFrameNr;
	@FXML public HBox fxHboxRoot;
	@FXML public ImageView fxIvFrame;
	
	/**
	 * Stays -1 until a frame is chosen or read from the overlay part; the click handler does
	 * nothing while it is negative.
	 */
	int frameIndex=-1;
	
	@FXML
    public void fxHandleBtnUseCur()
	{
		VideoPlayerV player = (VideoPlayerV) editor.getPlayer();
		// One before the showing index, clamped at 0: showing index 5 stores 4, and showing index
		// 0 stores 0.
		frameIndex = Math.max(player.getShowingFrameIndex()-1,0);		
		fxIvFrame.setImage( player.getShowingImageOriginal() );
		Job job = editor.getJob();
		VideoEditorStaticFrame.this.showFrameNumber(frameIndex);		
		// The overlay part gets the new index before loadOverlay is called, and the editor's cache
		// refresh comes last, after the overlay is loaded.
		job.getJobParts().getMaskedOverlay().setOverlayFromVideoFrameIndex(frameIndex);
		job.getJobParts().getMaskedOverlay().loadOverlay();
		editor.updateFilterCacheAndShowCurrentFrameDelayed();
	}
	
	@FXML
	public void initialize()
	{
	    // A primary click on the frame image jumps the player to the stored frame
	    fxIvFrame.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent mouseEvent) {
          if (mouseEvent.isPrimaryButtonDown()) {
            // Consuming the press in the filter phase keeps it from reaching other handlers on the
            // image.
            mouseEvent.consume();
            try
            {
            	if(frameIndex>=0)
            	{
            		// Any exception, including the one from a null editor before setEditor has
            		// run, is swallowed, so a failed jump shows nothing.
            		VideoPlayerV player = (VideoPlayerV) editor.getPlayer();
            		player.goToFrame(frameIndex, true);
            	}
            }
            catch(Exception exc)
            {
            	
            }
          }
        }
      });
	}
	
	public void setEditor(IEditor editor)
	{
		this.editor = editor;
		
		final JobPartMaskedOverlay maskedOverlay = editor.getJob().getJobParts().getMaskedOverlay(); 
	    frameIndex = maskedOverlay.getOverlayFromVideoFrameIndex();
	    showFrameNumber(frameIndex);
		// The image is set on the UI thread; if converting the overlay throws, the view is cleared
		// instead.
		FxTools.runInUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try
	    		{
	    			fxIvFrame.setImage( FxCvTools.getImage(maskedOverlay.getOverlay()) );
	    		}
	    		catch(Exception exc)
	    		{
	    			fxIvFrame.setImage(null);
	    		}
			}
		});
	    
	}

	private void showFrameNumber( int framenr ) 
	{
		// A frame index of -1 shows as "#-1".
		fxLblFrameNr.setText("#"+framenr);		
	}
}
