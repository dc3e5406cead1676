/*
 * A concrete job row with a thumbnail, the short file name and a tooltip holding the full path
 * plus metadata. It is styled as a photo or a video row according to the input type.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;

public class ListWidgetJobsViewAdvanced extends ListWidgetJobsView
{
	@FXML
	public ImageView fxImgThumbnail;
	@FXML
	public Label fxLbFileName;
	@FXML
	public Tooltip fxTtMeta;

	@FXML
	public void initialize()
	{
		// Clears all controls at FXML load time. With job still null, showDetails only calls show
		// and does no rebinding.
		this.showDetails( null );
	}

	@Override
	public void show()
	{
		// Both classes are cleared first so that repeated calls leave at most one of them.
		fxRoot.getStyleClass().remove( "jobwidgetvideo" );
		fxRoot.getStyleClass().remove( "jobwidgetphoto" );

		if ( job == null || job == null )
		{
			fxImgThumbnail.setImage( null );
			fxLbFileName.setText( "" );
			fxTtMeta.setText( "" );
		}
		else
		{
			updateThumbnail();

			String fileName = job.getInputFile().getFileName();
			fxLbFileName.setText( FileTools.getFileName( fileName ) );

			try
			{
				// The plain path is set first so the tooltip keeps it if reading the metadata
				// throws. That exception is ignored.
				fxTtMeta.setText( fileName );
				fxTtMeta.setText( fileName + StringTools.BR + StringTools.BR + job.getMeta().getMetaInfo() );
			}
			catch ( Exception e )
			{
			}

			if ( job.getInputFile().isImage() )
			{
				fxRoot.getStyleClass().add( "jobwidgetphoto" );
			}
			else
			{
				fxRoot.getStyleClass().add( "jobwidgetvideo" );
			}
		}
	}

	@Override
	public void updateThumbnail()
	{
		// Needs jobsView to be set. While the view is hidden, getImage is not called and the old
		// image stays.
		if ( !jobsView.isShowing )
		{
			return;
		}

		Image img = getImage();
		fxImgThumbnail.setImage( img );
	}
}
