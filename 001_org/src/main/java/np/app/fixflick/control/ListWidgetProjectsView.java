/*
 * A row in the projects list showing a job's thumbnail, file name, last-use date, and a tooltip
 * with the full input path and metadata. initialize resets the row through showDetails(null), and
 * show fills or clears all four fields depending on whether a job is set.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;

public class ListWidgetProjectsView extends ListWidgetJobsView {
    public @FXML
    ImageView fxImgThumbnail;
    public @FXML
    Label fxLbFileName;
    public @FXML
    Label fxLbLastUse;
    public @FXML
    Tooltip fxTtMeta;

    public ListWidgetProjectsView() {
        super();
    }

    @FXML
    public void initialize() {
        showDetails(null);
    }

    public void show() {
        // With no job, every field is cleared so a reused row shows nothing stale.
        if ((this.job == null) || (this.job == null)) {
            this.fxImgThumbnail.setImage(null);
            this.fxLbFileName.setText("");
            this.fxTtMeta.setText("");
            this.fxLbLastUse.setText("");
            return;
        }
        updateThumbnail();
        this.fxLbFileName.setText(FileTools.getFileName(this.job.getInputFile().getFileName()));
        this.fxLbLastUse.setText(this.job.getLastHistoryUseDate());
        try {
            // The tooltip holds the full path, two line breaks, then the metadata; if the metadata
            // cannot be read, the tooltip is left empty.
            this.fxTtMeta.setText(this.job.getInputFile().getFileName() + StringTools.BR + StringTools.BR + this.job.getMeta().getMetaInfo());
        } catch (Exception ex) {
            this.fxTtMeta.setText("");
        }
    }

    public void updateThumbnail() {
        Image img = getImage();
        this.fxImgThumbnail.setImage(img);
    }
}
