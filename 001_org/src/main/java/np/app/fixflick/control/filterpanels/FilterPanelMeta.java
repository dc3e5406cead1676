package np.app.fixflick.control.filterpanels;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyBoolean;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.Job;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.codec.OutputMeta;
import org.op.video.job.jobparts.JobPart;

public class FilterPanelMeta extends FilterPanelBase {

  //<editor-fold defaultstate="collapsed" desc="FXML Controls">  
	@FXML
	public Label fxLblMetaArtist;
	@FXML
	public Label fxLblMetaTitle;
	@FXML
	public Label fxLblMetaComment;
	@FXML
	public Label fxLblMetaCopyright;
	@FXML
	public TextField fxTxtMetaArtist;
	@FXML
	public TextField fxTxtMetaTitle;
	@FXML
	public TextField fxTxtMetaComment;
	@FXML
	public TextField fxTxtMetaCopyright;
  //</editor-fold>  
	
  //<editor-fold defaultstate="collapsed" desc="private">  
	private NpPropertyBoolean enabled = new NpPropertyBoolean( null, false );
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Implementation FilterPanelBase">  
	@Override
	protected String getTpUiBindId(){
		return "FiltersPanel.fxTpMeta";
	}
	@Override
	protected void enableSubControls() {	}

	@Override
	protected Control[] getFilterControls() {
		// Empty array, so the metadata fields are not reported as filter controls.
		return new Control[ 0 ];
	}
	@Override
	protected void initControls() {
		enabled.addListener( new NpPropertyListener() {
			@Override
			public void invoke(@SuppressWarnings("rawtypes") NpProperty property, Object newVal) {
				// Stores the new flag before updateUiFromJob reads it back, so the checkbox shows
				// the stored value.
				jobModel.getOutputSettings().getMeta().setEnabled((Boolean) newVal );
				updateUiFromJob();
			}
		});
		TextField[] controls = new TextField[]{fxTxtMetaArtist, fxTxtMetaComment, fxTxtMetaCopyright, fxTxtMetaTitle };
		for( TextField control : controls){
			//*** if typing
			control.setOnKeyReleased( new EventHandler<KeyEvent>() {
				@Override
				public void handle( KeyEvent event ) {
					// Each released key copies all four fields into the model, not only the field
					// being typed in.
					updateJobFromUi();
				}
			});
			//*** if focus loss
			control.focusedProperty().addListener( new ChangeListener<Boolean>() {
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldVal, Boolean newVal) {
					// Losing focus stores the fields and re-reads the model, so the field shows
					// the stored value once the user leaves it.
					if( !(Boolean) newVal ){	// we only act on focus OFF
						updateJobFromUi();
						updateUiFromJob();
					}
				};
			});
		}
	}
	@Override
	public NpPropertyBoolean getEnabledBooleanProperty(Job job){
		return enabled;
	}
	@Override
	protected JobPart getJobPart() {
		// Returns null because this panel works on the job's output settings and has no job part.
		return null;
	}
	@Override
	protected void updateJobFromUi() {
		OutputMeta meta = jobModel.getOutputSettings().getMeta();
		// Sets the local property from the checkbox, which can run its listener and so also
		// updateUiFromJob.
		enabled.set(fxChkFix.isSelected());
		meta.setEnabled(fxChkFix.isSelected());
		meta.setArtist(fxTxtMetaArtist.getText());
		meta.setComment(fxTxtMetaComment.getText());
		meta.setCopyright(fxTxtMetaCopyright.getText());
		meta.setTitle(fxTxtMetaTitle.getText());
		refreshSupportedControls();
	}
	@Override
	protected void updateUiFromJob() {
		OutputMeta meta = jobModel.getOutputSettings().getMeta();
		fxChkFix.setSelected(meta.isEnabled());
		
		// A focused field is skipped so that text still being typed is not replaced; the field is
		// read back on focus loss.
		if( !fxTxtMetaArtist.isFocused() )
		fxTxtMetaArtist.setText( meta.getArtist() );
		
		if( !fxTxtMetaComment.isFocused() )
		fxTxtMetaComment.setText( meta.getComment() );
		
		if( !fxTxtMetaCopyright.isFocused() )
		fxTxtMetaCopyright.setText( meta.getCopyright() );
		
		if( !fxTxtMetaTitle.isFocused() )
		fxTxtMetaTitle.setText( meta.getTitle() );
		refreshSupportedControls();
	}
	//</editor-fold>  

  //<editor-fold defaultstate="collapsed" desc="local Methods">  
	private void refreshSupportedControls(){
		// Calls made before a model is set return here, and nothing is disabled.
		if( jobModel != null ){
			OutputCodec outCodec = jobModel.getOutputSettings().getOutCodec();
			// A field and its label are disabled when the codec reports no support for their key.
			// For example, a codec without "metatitle" greys out both title controls but keeps
			// their text.
			fxTxtMetaArtist.setDisable( !outCodec.supportsMeta("metaartist") );
			fxTxtMetaCopyright.setDisable( !outCodec.supportsMeta("metacopyright") );
			fxTxtMetaComment.setDisable( !outCodec.supportsMeta("metacomment") );
			fxTxtMetaTitle.setDisable( !outCodec.supportsMeta("metatitle") );
			// and labels correspondingly
			fxLblMetaArtist.setDisable( !outCodec.supportsMeta("metaartist") );
			fxLblMetaCopyright.setDisable( !outCodec.supportsMeta("metacopyright") );
			fxLblMetaComment.setDisable( !outCodec.supportsMeta("metacomment") );
			fxLblMetaTitle.setDisable( !outCodec.supportsMeta("metatitle") );
			
		}
	}
 //</editor-fold>
}
