/*
 * Draws a filled circle or square of the given color at full opacity, optionally softened by a box
 * blur that widens as hardness falls, and snapshots it onto a transparent background to make a
 * brush stamp image.
 */
package np.app.fixflick.control.filterpanels;

import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxTools;

public class BrushCreator{
	public static final int SHAPE_ROUND=0,SHAPE_SQUARE=1;
	public static final Color COLOR_VIDEO=Color.WHITE,
			COLOR_STATIC=Color.BLACK;
	
	/** creates a brush for the image editor**/
	public Image createBrush(int shape,double hardness,double size,Color color){
		try{
		
			// Circle takes a radius, so both shapes span 2*size per side; size 10 gives 20x20
			// bounds.
			Shape brush=new Circle(size);
			if(shape==SHAPE_SQUARE)
				brush=new Rectangle(size*2,size*2);
			brush.setFill(new Color(color.getRed(),color.getGreen(),color.getBlue(),1));
			
			Node node=brush;
			
			SnapshotParameters snapParams=new SnapshotParameters();
			snapParams.setFill(Color.TRANSPARENT);
			
			int w=(int)node.getBoundsInLocal().getWidth();
			int h=(int)node.getBoundsInLocal().getHeight();
			int len=10;
			double mean=(int)Math.min(w,h);
			// Hardness above 0.99 skips the blur; hardness 0.5 with 20x20 bounds gives a blur of
			// 20-10=10 pixels, run for 10 iterations.
			if(hardness<=0.99){
				double diff=hardness*mean;
			
				// softer brushes get a wider blur
				double f=mean-diff;
				node.setEffect(new BoxBlur(f,f,len));
			
			}
			
			// the blur widens the bounds, the final image keeps the unblurred size
			int bw=(int)node.getBoundsInLocal().getWidth();
			int bh=(int)node.getBoundsInLocal().getHeight();
			WritableImage img=new WritableImage(bw,bh);
			
			
			node.snapshot(snapParams,img);
			
			ImageView iv=FxTools.getImageView(img,w,h);
			return iv.snapshot(snapParams,null);
		}catch(Exception e){
			JavaApplication.log(e);
			return null;
		}
	}
}
