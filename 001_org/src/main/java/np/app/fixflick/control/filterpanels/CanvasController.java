/*
 * Lets the user paint a mask over a video view. setCanvas builds several offscreen canvases sized
 * to the video, capped at 1000 pixels a side, each snapshotted into a matching WritableImage. An
 * AnimationTimer started in the constructor maps the mouse into mask space every frame, stamps
 * brush lines onto the overlay canvas while the primary button is held, draws the cursor and
 * recomposes everything into the image that displayView shows. On release, updateJobMask merges
 * the overlay into the mask and, on a worker thread, stores the mask as floats in the job. readJob
 * loads the stored mask and reloads it when the job changes; setCanvas must run before painting,
 * since the mouse handlers that enable it are registered there.
 */
package np.app.fixflick.control.filterpanels;

import java.util.concurrent.Semaphore;

import javafx.animation.AnimationTimer;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;

import np.app.fixflick.control.VideoEditor;

import org.op.opencv.CvTools;
import org.op.tools.app.AppFace;
import org.op.tools.fx.FxTools;
import org.op.tools.observers.Delegs;
import org.op.tools.threading.SemaphoreTools;
import org.op.video.job.Job;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class CanvasController{
	/**
	 * The mode gates painting and cursor drawing and picks the play or pause icon inside the
	 * cursor; the paint color itself comes from the brush image given to setBrushes.
	 */
	public static final int 			MODE_NONE=0,
									MODE_PAINT_VIDEO=1,
									MODE_PAINT_STATIC=2;

	/**
	 * Loaded once when the class loads; the play pattern is multiplied over the mask in
	 * redrawComposite.
	 */
	public static Image 	IMG_PLAY_PATTERN=new Image(AppFace.get().getImageResource("playpattern.png").toExternalForm()),
				IMG_PAUSE_BRUSH=new Image(AppFace.get().getImageResource("icon-paint-pause.png").toExternalForm()),
				IMG_PLAY_BRUSH=new Image(AppFace.get().getImageResource("icon-paint-play.png").toExternalForm());
	int	 			mode=0;
	/**
	 * Each canvas is snapshotted into the image of the same role below; all are created in
	 * setCanvas with videoSize dimensions.
	 */
	private Canvas 	maskCanvas=null;
	Canvas 			overlayCanvas=null,
					cursorCanvas=null;

	private Canvas 	compositeCanvas=null;
	
	private ImageView 	sourceView=null,
				displayView=null;
	
	private Size videoSize=null;
	private double aspectRatio=1;
	
	private WritableImage 	maskImage=null;
	WritableImage 		overlayImage=null,
						cursorImage=null;
	
	private WritableImage displayImage=null;
	
	/**
	 * Hardness 10 skips the blur, so the default brush is an unblurred 2x2 white dot until
	 * setBrushes replaces it.
	 */
	private Image brushImage=new BrushCreator().createBrush(BrushCreator.SHAPE_ROUND,10,1,BrushCreator.COLOR_VIDEO);
	
	private final SnapshotParameters snapshotParams=new SnapshotParameters();
	private AnimationTimer paintTimer=null;
	Point2D 				mousePos=new Point2D(0,0),
					shiftAnchor=new Point2D(0,0);
	
	boolean primaryDown=false;
	Point2D lastPaintPoint=new Point2D(0,0);
	private boolean showMask=false;
	
	
	
	boolean mouseInside=false;
	private int brushShape=BrushCreator.SHAPE_ROUND;
	private final VideoEditor editor;
	
	
	
	/**
	 * Set while the worker writes the mask into the job, so the job-change observer from readJob
	 * does not reload the mask that was just written.
	 */
	boolean maskUpdating=false;
	/**
	 * One permit, so mask conversions queued by updateJobMask run one at a time.
	 */
	private final Semaphore maskSemaphore=new Semaphore(1);
	/**
	 * Top-left of the last stamp in mask coordinates; kept across frames and reset to null when
	 * the primary button is up, so each new stroke stamps its first point.
	 */
	Point2D lastStampPos=null;
	private double overlayAlpha=1,
				brushSpacing=1,		
				brushSize=1;
	
	FilterPanelMask maskPanel=null;
	
	public CanvasController(final VideoEditor editor){
		this.editor=editor;
		snapshotParams.setFill(Color.TRANSPARENT);
		
		
		
		paintTimer=new AnimationTimer(){
			@Override public final void handle(final long arg){
					if(mouseInside){
						double 
						x=mousePos.getX(),
						y=mousePos.getY();
						// Maps displayView coordinates to sourceView coordinates, using heights
						// when the mask is taller than wide; a source fit width of 800 and display
						// fit width of 400 give ratio 2, so x 100 becomes 200.
						double ratio=sourceView.getFitWidth()/displayView.getFitWidth();
						if(maskImage.getHeight()>maskImage.getWidth())
							ratio=sourceView.getFitHeight()/displayView.getFitHeight();
						
						x*=ratio;
						y*=ratio;
						
						
						boolean anyChanged=false;
						// Zero coordinates count as unset, matching the (0,0) start of
						// lastPaintPoint; points on the left or top edge are skipped.
						if(x>0&&y>0){
							anyChanged=paintStroke(x,y);
							// Updated every frame even without painting, so a stroke begins at the
							// current hover position.
							lastPaintPoint=new Point2D(x,y);
						}
						
						// drawCursor returns true in every painting mode, so the composite is
						// redrawn each frame while painting is enabled.
						boolean cursorChanged=drawCursor(x,y);
						
						if(cursorChanged||anyChanged)
							redrawComposite();
						
					}
		}};
		paintTimer.start();
		setMode(MODE_NONE);
	}
	
	
	/**
	 * Starts from black, draws the mask at ALPHA_MASK_OVERLAYS and multiplies the play pattern
	 * over it, so the pattern shows only where the mask is light; the blend mode is restored
	 * before the pending overlay and cursor are drawn.
	 */
	final void redrawComposite(){
		
		GraphicsContext ogc=compositeCanvas.getGraphicsContext2D();
		
		ogc.setGlobalAlpha(1);
		ogc.setFill(Color.BLACK);
		ogc.fillRect(0,0,compositeCanvas.getWidth(),compositeCanvas.getHeight());
		
		
		final BlendMode mode2=ogc.getGlobalBlendMode();
		{
			ogc.setGlobalAlpha(CanvasControllerConsts.ALPHA_MASK_OVERLAYS);
			ogc.drawImage(maskImage,0,0);
			
			ogc.setGlobalBlendMode(BlendMode.MULTIPLY);
			ogc.drawImage(IMG_PLAY_PATTERN,0,0);
			
			ogc.setGlobalBlendMode(mode2);
		}
		
		ogc.setGlobalAlpha(overlayAlpha);
		ogc.drawImage(overlayImage,0,0);
		ogc.setGlobalAlpha(1);
		ogc.drawImage(cursorImage,0,0);
		
		snapshotTo(compositeCanvas,displayImage);
	}
	
	
	/**
	 * Only repaints locally; fillStatic and fillVideo follow it with updateJobMask to store the
	 * result in the job.
	 */
	private void fillMask(final Color color){
		GraphicsContext tmpgc=maskCanvas.getGraphicsContext2D();
		tmpgc.setFill(color);
		tmpgc.setGlobalAlpha(1);
		tmpgc.fillRect(0,0,maskCanvas.getWidth(),maskCanvas.getHeight());
		snapshotTo(maskCanvas,maskImage);
		redrawComposite();
	}
	
	public synchronized void fillStatic(){
		fillMask(BrushCreator.COLOR_STATIC);
		updateJobMask();
	}
	
	public synchronized void fillVideo(){
		fillMask(BrushCreator.COLOR_VIDEO);
		updateJobMask();
	}
	
	public WritableImage getMaskImg(){
		return maskImage;
	}
	
	/**
	 * Scale from mask pixels to the sourceView fit box, taken from the limiting axis; a fit box of
	 * 800x400 (ratio 2) against a 16:9 video is height-limited, so a mask height of 720 gives
	 * 400/720, about 0.56.
	 */
	private double getScale(){
		
		final double fitw=sourceView.getFitWidth();
		final double fith=sourceView.getFitHeight();
		
		final double scale;
		final double ratio=fitw/fith;
		if(ratio>aspectRatio){ 
			scale=fith/videoSize.height;
		}
		else{
			scale=fitw/videoSize.width;
		}
		
		
		return scale;
	}
	
	
	
	/**
	 * Inverts the image in place, then draws it back onto maskCanvas; without that, the next
	 * snapshot of maskCanvas would restore the uninverted mask.
	 */
	public void invert(){
		FxTools.invert(maskImage);
		maskCanvas.getGraphicsContext2D().setGlobalAlpha(1);
		maskCanvas.getGraphicsContext2D().drawImage(maskImage,0,0);
		
		redrawComposite();
		updateJobMask();
	}
	
	/**
	 * A null or empty stored mask leaves the canvas as it is; the local maskImage shadows the
	 * field, which is reached through this.maskImage.
	 */
	final void applyJobMask(){
		float[] tmp=editor.getJob().getJobParts().getMaskedOverlay().getMask();
		
		if(tmp!=null)if(tmp.length>0){
			WritableImage maskImage=(new MaskMakerFx().getMask(tmp,(int)maskCanvas.getWidth(),(int)maskCanvas.getHeight()));
			
			maskCanvas.getGraphicsContext2D().setGlobalAlpha(1);
			maskCanvas.getGraphicsContext2D().drawImage(maskImage,0,0);
			snapshotTo(maskCanvas,this.maskImage);
			
			redrawComposite();
			
			updateVisibility();
		}
	}
	/** stamps the brush along the line from (x1,y1) to (x2,y2), given in view coordinates **/
	final void drawBrushLine(final GraphicsContext gc,double x1,double y1,double x2,double y2){
		final Image brush=brushImage;
		
		
		
		// Dividing by the scale turns view coordinates into mask pixels.
		final double scale=getScale();
		x1/=scale;
		y1/=scale;
		x2/=scale;
		y2/=scale;
	
		
		// distance between stamps, shrinks with higher spacing values
		final int 	mean=(int)(Math.max(1,brushSize)/(1+(Math.max(1,brushSize)-1)*brushSpacing)),
					maxloops=2000;
		
		// Each step points from the start toward the end point on both axes.
		double	xadd=mean*(x1<x2 ? +1 : -1),
				yadd=mean*(y1<y2 ? +1 : -1);
		
		// the step along the shorter axis is scaled down so the stamps follow the line
		final double xdiff=x1<x2 ? x2-x1 : x1-x2;
		final double ydiff=y1<y2 ? y2-y1 : y1-y2;
		
		if(xdiff>ydiff)				yadd*=Math.max(((double)ydiff)/((double)xdiff),0.001);
		else if(ydiff>xdiff)		xadd*=Math.max(((double)xdiff)/((double)ydiff),0.001);
		
		// The stamp is centered on the point by offsetting half the brush size.
		double 	w=brush.getWidth(),
				h=brush.getHeight();
		
		
		// At most 2000 stamps per call, so a very long line with tight spacing stops before its
		// end.
		for(int i=0;i<maxloops;i++){
			final double 
				xx=x1-w/2,
				yy=y1-h/2;
			
			// Stamps only after moving at least mean on some axis since the last stamp, which also
			// stops consecutive frames from stamping the same spot again.
			if(lastStampPos==null||Math.abs(xx-lastStampPos.getX())>=mean||Math.abs(yy-lastStampPos.getY())>=mean){
				gc.drawImage(
					brush,
					xx,yy);
				
				lastStampPos=new Point2D(xx,yy);
			}
			double xd=Math.abs(x2-x1);
			double yd=Math.abs(y2-y1);
			// The loop ends once both axes are within mean of the end point, which may itself get
			// no stamp.
			if(xd<mean&&yd<mean)		break;
			
			// Each axis advances only while still at least mean away, so one axis can stop while
			// the other continues.
			if(xd>=mean){
				
				x1+=xadd;
			}
			if(yd>=mean){
				y1+=yadd;
			}
		}
	}
	
	
	private boolean paintStroke(double x,double y){
		if(mode==MODE_NONE)	return false;
		
		
		// Paints only with the primary button held and a positive previous point, joining last
		// frame's position to this one.
		if(primaryDown){
			
			
			final double x1,y1;
			
			x1=lastPaintPoint.getX();
			y1=lastPaintPoint.getY();
			if(x1>0&&y1>0){
				drawBrushLine(
						overlayCanvas.getGraphicsContext2D(),
						x1,y1,x,y);
				snapshotTo(overlayCanvas,overlayImage);
				return true;
			}
		}
		return false;
	}
	/**
	 * Clears the cursor canvas each frame, outlines the brush shape at the brush image's size and
	 * overlays the mode icon at 66% of that size.
	 */
	private boolean drawCursor(double x,double y){
		if(mode==MODE_NONE)	return false;
			
			double scale=getScale();
			x/=scale;
			y/=scale;
			
			final Image brush=brushImage;
			double 	w=brush.getWidth(),
					h=brush.getHeight();
			
			Color color=Color.WHITE;
			GraphicsContext tmpgc=cursorCanvas.getGraphicsContext2D();
			
			tmpgc.clearRect(0,0,cursorCanvas.getWidth(),cursorCanvas.getHeight());
			
			
			tmpgc.setStroke(color);
			final double 	radx=w/2,
							rady=h/2;
			// Line width is 6% of the brush size; brush size 50 gives a 3 pixel outline.
			tmpgc.setLineWidth(6*brushSize/100);
			if(brushShape==BrushCreator.SHAPE_SQUARE)
				tmpgc.strokeRect(x-radx,y-rady,w,h);
			
			else
				tmpgc.strokeOval(x-radx,y-rady,w,h);
			
			
			
			final double 	w2=w*0.66,
							h2=h*0.66;
			if(mode==MODE_PAINT_STATIC)		
				tmpgc.drawImage(IMG_PAUSE_BRUSH,x-w2/2,y-h2/2,w2,h2);
			else if(mode==MODE_PAINT_VIDEO)
				tmpgc.drawImage(IMG_PLAY_BRUSH,x-w2/2,y-h2/2,w2,h2);
			
			
			snapshotTo(cursorCanvas,cursorImage);
			
			return true;
	}
	
	
	
	
	
	public void readJob(){
		// Each call registers another observer; updates are marshalled to the UI thread and
		// skipped while this controller's own worker is writing the mask.
		editor.getJob().getAdditionalData().obsDataChanged.add(new Delegs.VoidObserver(){
			@Override public final void invoke(){
				if(!maskUpdating)
					FxTools.runInUiThread(new Runnable(){
						@Override public final void run(){
							applyJobMask();
			}});}});
		
		applyJobMask();
	}
	/**
	 * Only stores the values; the cursor and overlay alpha take effect on the next frame, and
	 * spacing and size on the next stroke.
	 */
	public void setBrushes(final Image imgBrush,int brushShape,double overlayAlpha,double brushSpacing,double brushSize){
		this.brushImage=imgBrush;
		this.brushShape=brushShape;
		this.overlayAlpha=overlayAlpha;
		this.brushSpacing=brushSpacing;
		this.brushSize=brushSize;
	}
	public void setCanvas(final ImageView sourceView,final ImageView displayView,Size s){
		
		this.sourceView=sourceView;
		this.displayView=displayView;
		this.videoSize=s;
		
		// Sides above 1000 are fitted into 1000x1000 by CvTools.fitIn, while aspectRatio keeps the
		// uncapped proportions.
		final var maxsize=1000;
		if(s.width>maxsize||s.height>maxsize){
			this.videoSize=CvTools.fitIn(s.width,s.height,maxsize,maxsize);
		}
		
		
		
		aspectRatio=s.width/s.height;
		
		
		final double 
			w=videoSize.width,
			h=videoSize.height;
		cursorImage=new WritableImage((int)w,(int)h);
		maskImage=new WritableImage((int)w,(int)h);
		displayImage=new WritableImage((int)w,(int)h);
		
		displayView.setImage(displayImage);
		
		maskCanvas=new Canvas();
		maskCanvas.setWidth(w);
		maskCanvas.setHeight(h);
		
		overlayCanvas=new Canvas();
		overlayCanvas.setWidth(w);
		overlayCanvas.setHeight(h);
		overlayImage=new WritableImage((int)w,(int)h);
		
		cursorCanvas=new Canvas();
		cursorCanvas.setWidth(w);
		cursorCanvas.setHeight(h);
		
		compositeCanvas=new Canvas();
		compositeCanvas.setWidth(w);
		compositeCanvas.setHeight(h);
		
		// The starting mask is all COLOR_VIDEO and is not stored in the job here.
		fillMask(BrushCreator.COLOR_VIDEO);
		
		this.displayView.setOnScroll(new EventHandler<Event>(){
			@Override public void handle(Event event){
				final var e=(ScrollEvent)event;
				
				if(maskPanel!=null){
					// Only the sign of each delta counts: horizontal scrolling adjusts by 0.04 and
					// vertical by 4 per event, and a zero delta passes 0.
					double da=.04;
					double ds=4;
					double delta=Math.signum(e.getDeltaX())*da;
					double delta2=Math.signum(e.getDeltaY())*ds;
					maskPanel.adjustBrush(delta,delta2);
				}
				
				event.consume();
			}
		});
		displayView.addEventFilter(MouseEvent.MOUSE_ENTERED,new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent arg0){
				mouseInside=true;
			}});
		displayView.addEventFilter(MouseEvent.MOUSE_EXITED,new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent arg0){mouseInside=false;
				// Leaving the view clears and recomposes the cursor, since the timer stops drawing
				// once mouseInside is false.
				GraphicsContext tmpgc=cursorCanvas.getGraphicsContext2D();
				tmpgc.setFill(Color.TRANSPARENT);
				tmpgc.clearRect(0,0,cursorCanvas.getWidth(),cursorCanvas.getHeight());
				final SnapshotParameters snapParams=new SnapshotParameters();
				snapParams.setFill(Color.TRANSPARENT);

				snapshotTo(cursorCanvas,cursorImage);
				redrawComposite();
			}});

		displayView.addEventFilter(MouseEvent.MOUSE_RELEASED,new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent arg0){
				if(mode!=MODE_NONE)
					if(arg0.getButton()==MouseButton.PRIMARY){
						// The release point, in display coordinates, becomes the start of the next
						// shift-click line, and the stroke is then committed into the mask.
						shiftAnchor=new Point2D(arg0.getX(),arg0.getY());
						updateJobMask();
					}
			}});
		displayView.addEventFilter(MouseEvent.MOUSE_PRESSED,new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent arg0){
				// A secondary press switches the brush and does nothing else.
				if(arg0.isSecondaryButtonDown()){
					if(maskPanel!=null)
						maskPanel.switchBrush();
					return;
				}
				if(arg0.isPrimaryButtonDown())
				if(arg0.isShiftDown()){
				
				// shift-click draws a straight line from the last release point
				double ratio=sourceView.getFitWidth()/displayView.getFitWidth();
				if(maskImage.getHeight()>maskImage.getWidth())
					ratio=sourceView.getFitHeight()/displayView.getFitHeight();
				double sax=shiftAnchor.getX()*ratio,
						say=shiftAnchor.getY()*ratio;
				// The anchor starts at (0,0), so shift-click draws nothing until a primary release
				// has set it.
				if(sax>0&&say>0){
					drawBrushLine(
							overlayCanvas.getGraphicsContext2D(),
							sax,say,arg0.getX()*ratio,arg0.getY()*ratio);
					snapshotTo(overlayCanvas,overlayImage);
					
					redrawComposite();
					return;
				}
				}
				
			}
		});

		displayView.addEventFilter(MouseEvent.ANY,new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent arg0){
						// Only positive coordinates update the position and button state; a
						// missing primary button resets lastStampPos so the next stroke starts
						// fresh.
						if(arg0.getX()>0&&arg0.getY()>0){
						mousePos=new Point2D(arg0.getX(),arg0.getY());
						
							
							primaryDown=arg0.isPrimaryButtonDown();
							if(!primaryDown){
								lastStampPos=null;
							}
					}
				
				
			}
		});
		
		setMode(MODE_NONE);
	}
	public void setMaskPanel(FilterPanelMask panel){ maskPanel=panel;}
	
	
	final void updateJobMask(){
		GraphicsContext 
			ovrgc=maskCanvas.getGraphicsContext2D();
		// The overlay is merged at overlayAlpha and then cleared, so the same stroke is not merged
		// twice and the composite shows it only through the mask.
		ovrgc.setGlobalAlpha(overlayAlpha);
		
		ovrgc.drawImage(overlayImage,0,0);
		snapshotTo(maskCanvas,maskImage);
			
			overlayCanvas.getGraphicsContext2D().clearRect(0,0,(int)overlayImage.getWidth(),(int)overlayImage.getHeight());
		
			snapshotTo(overlayCanvas,overlayImage);
			
		FxTools.runInWorker(new Runnable(){@Override public final void run(){
			try{
				// Reads the shared maskImage field, converts it to a Mat and back to an image, and
				// stores the resulting floats in the job's masked overlay.
				SemaphoreTools.acquire(maskSemaphore);
				maskUpdating=true;
				
				
				
				
				final Job j=editor.getJob();
				
				final Mat rMat=FxCvTools.getMat(getMaskImg());
				
				final float[] tmpf=new MaskMakerFx().getMask(FxCvTools.getImage(rMat));
				rMat.release();
				
				j.getJobParts().getMaskedOverlay().setMask(tmpf,false);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				maskSemaphore.release();
				// The flag is cleared in finally, so a failed conversion cannot leave job-change
				// reloads disabled.
				maskUpdating=false;
			}
		}},new Runnable(){public @Override void run(){
			editor.updateFilterCacheAndShowCurrentFrameDelayed();
			
			
		}});
	}
	/**
	 * The mode is stored even before setCanvas; the cursor and visibility are updated only once
	 * displayView exists.
	 */
	public void setMode(int mode){
		this.mode=mode;
		
		
		if(displayView==null)
			return ;
		
		if(mode==MODE_NONE){
			displayView.setCursor(Cursor.DEFAULT);
			updateVisibility();
		}
		else{
			displayView.setCursor(Cursor.CROSSHAIR);
			updateVisibility();
		}
	}
	
	
	public void setShowMask(boolean showMask){
		this.showMask=showMask;
		updateVisibility();
	}
	private void updateVisibility(){
		// The display stays visible while painting or when showMask is set.
		displayView.setVisible(mode!=MODE_NONE||showMask);
		
	}

	/**
	 * Snapshot failures are swallowed, leaving the target image unchanged.
	 */
	private void snapshotTo(final Canvas canvas,final WritableImage img){
		try{
		canvas.snapshot(snapshotParams,img);
		}
		catch(Exception ex){
		
		}
	}
	
	
	public void stopPainting(){
		// Stops per-frame painting and cursor drawing; the timer is started only in the
		// constructor.
		paintTimer.stop();
	}


	
	
}
