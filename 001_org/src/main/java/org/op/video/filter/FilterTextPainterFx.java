/*
 * Draws text through JavaFX. The frame becomes an image view in a scene graph, each text line
 * becomes a Text node placed with the shared layout helpers, and a snapshot of the scene is copied
 * back into the frame's Mat. Unlike the AWT painter it keeps no cache and does not scale the font
 * to the frame size.
 */
package org.op.video.filter;

import java.awt.Color;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.text.Text;

import org.op.opencv.CvTools;
import org.op.opencv.JMat;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Mat;

public class FilterTextPainterFx extends FilterTextPainter {
	protected static final int SHADOWSIZE = 10;
	protected static final Color SHADOWCOLOR = Color.BLACK;

	@Override
	public void drawText(Image2Process image2Process, List<FormattedText> textList, boolean useAwt) {
		Mat srcMat = image2Process.getMat();
		Image srcImage = FxCvTools.getImage(srcMat);

		// The lines are added over a view of the frame and the whole group is snapshot once into a
		// writable image of the frame's size.
		WritableImage image = new WritableImage(srcImage.getPixelReader(), (int) srcImage.getWidth(),
				(int) srcImage.getHeight());
		Group root = new Group(new ImageView(srcImage));

		for (FormattedText it : textList) {
			FormattedText text = it;
			String[] lines = text.getText().replace("\n", " \n ").split("\n");

			int hAlign = text.gethAlign();
			int vAlign = text.getvAlign();

			int bx = getStartPoint(srcMat.width(), srcMat.height(), srcMat.width(), hAlign);
			int by = getStartPoint(srcMat.width(), srcMat.height(), srcMat.height(), vAlign);

			for (int i=0 ; i<lines.length ; i++) {
				String line = lines[i];
				Text fxText = new Text();
				// Trimming drops the spaces that the newline padding adds around each line.
				fxText.setText(line.trim());

				fxText.setFont(FxCvTools.getFxFontFromAwt(text.getFont()));
				fxText.setFill(FxCvTools.getFxColorFromAwt(text.getColorText()));

				// Alignment uses this fixed 100x30 box for every line instead of measuring the
				// text.
				int width = 100;
				int height = 30;

				int x = getLineX(width, hAlign, bx);
				int y = getLineY(i, lines.length, height, vAlign, by);
				fxText.setX(x);
				fxText.setY(y);

				root.getChildren().addAll(new Node[]{fxText});
			}
		}

		// The scene has the frame's size, so the snapshot matches the writable image and the Mat
		// it is copied into.
		Scene scene = new Scene(root, srcImage.getWidth(), srcImage.getHeight());
		scene.snapshot(image);

		JMat mat = FxCvTools.getMat(image);
		mat.copyTo(srcMat);
		CvTools.release(mat);
	}

	@Override
	protected float getFontSizeMultiplier() {
		return 1;
	}

}
