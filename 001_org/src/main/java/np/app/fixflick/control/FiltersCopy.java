/*
 * A dialog that lets the user choose which groups of job settings to copy: color, output, metadata
 * and the individual filters. After FXML loading, initialize registers every checkbox with
 * ValueRestore and builds each label as "group - item". The caller then passes in the source job,
 * its parts, the output settings and a locked flag through setJob, which disables the boxes that
 * cannot apply. Pressing OK turns the enabled, visible, ticked boxes into a SettingsCopyChoice and
 * stores it for getMadeChoice. Unless setDoCopy(false) was called, it also hands that choice and
 * the sources to the UI settings clipboard before closing.
 */
package np.app.fixflick.control;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.controls.ValueRestore;
import org.op.tools.fx.dialogs.PseudoModalDialog2;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.copypaste.SettingsClipboard;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.jobparts.JobParts;

public class FiltersCopy  extends PseudoModalDialog2 {
	
	/**
	 * The source job, parts and output settings are passed unchanged to the clipboard on OK, so
	 * setJob has to run before OK is pressed.
	 */
	private Job job;
	private OutputSettings outputSettings;
	private JobParts jobParts;
	/**
	 * Set by setJob; when true it disables the speed, shake, flicker and output audio, volume,
	 * music and interlace boxes.
	 */
	private boolean locked=false;
	
	@FXML
	public CheckBox fxChkColorShadHlCol;
	@FXML
	public CheckBox fxChkMetaArtist;
	@FXML
	public CheckBox fxChkMetaComment;
	@FXML
	public CheckBox fxChkMetaCopyright;
	@FXML
	public CheckBox fxChkMetaTitle;
	
	
	@FXML
	public CheckBox fxChkEffect;
	@FXML
	public CheckBox fxChkFlicker;
	@FXML
	public CheckBox fxChkColorExposure;
	@FXML
	public CheckBox fxChkFisheye;
	@FXML
	public CheckBox fxChkSharp;
	@FXML
	public CheckBox fxChkShake;
	@FXML
	public CheckBox fxChkNoise;
	@FXML
	public CheckBox fxChkColorLevels;
	@FXML
	public CheckBox fxChkColorSat;
	@FXML
	public CheckBox fxChkColorWb;
	@FXML
	public CheckBox fxChkRotCrop;
	@FXML
	public CheckBox fxChkSpeed;
	@FXML
	public CheckBox fxChkOutSize;
	@FXML
	public CheckBox fxChkOutFormat;
	@FXML
	public CheckBox fxChkOutQuality;
	@FXML
	public CheckBox fxChkOutAudio;
	@FXML
	public CheckBox fxChkOutInterlace;
	@FXML
	public CheckBox fxChkColorVignette;
	@FXML
	public CheckBox fxChkText;
	@FXML
	public CheckBox fxChkOutVolume;
	@FXML
	public CheckBox fxChkOutMusic;
	@FXML
	public CheckBox fxChkTiltShift;
	@FXML
	public CheckBox fxChkRoundedCorners;
	
	@FXML
	public CheckBox fxChkWatermark;
	
	/**
	 * Stays null until OK is pressed, so after Cancel getMadeChoice returns null.
	 */
	private SettingsCopyChoice madeChoice=null;
	/**
	 * Defaults to true; when false, OK only records the choice and leaves the clipboard untouched.
	 */
	private boolean doCopy=true;
	
	@Override
	protected void doWhenDialogOpen() {
		
	}
	
	@FXML
	public void fxHandleBtnAll() {
		// This also ticks disabled boxes, but OK still ignores them because isCheckedAndEnabled
		// checks the disabled state.
		setAllChecked(true);
	}
	
	@FXML
	public void fxHandleBtnCancel() {
		close();
	}
	
	@FXML
	public void fxHandleBtnNone() {
		setAllChecked(false);
	}
	
	@FXML
	public void fxHandleBtnOk() {
		// Each flag is true only for a box that exists, is enabled, is visible and is selected.
		// For example, with no output settings the noise box is disabled, so noise comes out false
		// even if its checkmark was restored as ticked.
		SettingsCopyChoice choice=new SettingsCopyChoice();
		
		choice.colorLevels=isCheckedAndEnabled(fxChkColorLevels);
		choice.colorExp=isCheckedAndEnabled(fxChkColorExposure);
		choice.colorSat=isCheckedAndEnabled(fxChkColorSat);
		choice.colorWb=isCheckedAndEnabled(fxChkColorWb);
		choice.colorShadHlCol=isCheckedAndEnabled(fxChkColorShadHlCol);
		choice.colorVignette=isCheckedAndEnabled(fxChkColorVignette);
		
		choice.fisheye=isCheckedAndEnabled(fxChkFisheye);
		choice.noise=isCheckedAndEnabled(fxChkNoise);
		choice.outAudio=isCheckedAndEnabled(fxChkOutAudio);
		choice.outFormat=isCheckedAndEnabled(fxChkOutFormat);
		choice.outInterlace=isCheckedAndEnabled(fxChkOutInterlace);
		choice.outQuality=isCheckedAndEnabled(fxChkOutQuality);
		choice.outSize=isCheckedAndEnabled(fxChkOutSize);
		
		choice.rotCrop=isCheckedAndEnabled(fxChkRotCrop);
		choice.shake=isCheckedAndEnabled(fxChkShake);
		choice.sharp=isCheckedAndEnabled(fxChkSharp);
		choice.speed=isCheckedAndEnabled(fxChkSpeed);
		choice.flicker=isCheckedAndEnabled(fxChkFlicker);
		choice.effect=isCheckedAndEnabled(fxChkEffect);
		choice.watermark=isCheckedAndEnabled(fxChkWatermark);
		choice.text=isCheckedAndEnabled(fxChkText);

		choice.metaArtist=isCheckedAndEnabled(fxChkMetaArtist);
		choice.metaComment=isCheckedAndEnabled(fxChkMetaComment);
		choice.metaCopyright=isCheckedAndEnabled(fxChkMetaCopyright);
		choice.metaTitle=isCheckedAndEnabled(fxChkMetaTitle);
		
		choice.outVolume=isCheckedAndEnabled(fxChkOutVolume);
		choice.outMusic=isCheckedAndEnabled(fxChkOutMusic);
		
		choice.roundedCorners=isCheckedAndEnabled(fxChkRoundedCorners);
		choice.tiltShift=isCheckedAndEnabled(fxChkTiltShift);
		
		// The choice is stored before the copy so callers using setDoCopy(false) can still read it
		// through getMadeChoice.
		this.madeChoice=choice;

		if(doCopy) {
	  		// The copy reads the fields captured by setJob together with the choice, using the
	  		// clipboard instance for ID_UI.
	  		SettingsClipboard.getInstance(SettingsClipboard.ID_UI).copySettings(jobParts, outputSettings, job,locked, choice);
		}
		close();
	}
	

	public Job getJob() {
		return job;
	}


	public SettingsCopyChoice getMadeChoice() {
		return madeChoice;
	}
	
	@FXML
	public void initialize() {
		// Each box is registered under a key that repeats its field name.
		ValueRestore.bind(fxChkColorExposure, "fxChkColorExposure");
		ValueRestore.bind(fxChkColorLevels, "fxChkColorLevels");
		ValueRestore.bind(fxChkColorSat, "fxChkColorSat");
		ValueRestore.bind(fxChkColorWb, "fxChkColorWb");
		ValueRestore.bind(fxChkColorShadHlCol, "fxChkColorShadHlCol");
		ValueRestore.bind(fxChkFisheye, "fxChkFisheye");
		ValueRestore.bind(fxChkNoise, "fxChkNoise");
		ValueRestore.bind(fxChkOutAudio, "fxChkOutAudio");
		ValueRestore.bind(fxChkOutFormat, "fxChkOutFormat");
		ValueRestore.bind(fxChkOutInterlace, "fxChkOutInterlace");
		ValueRestore.bind(fxChkOutQuality, "fxChkOutQuality");
		ValueRestore.bind(fxChkOutSize,"fxChkOutSize");
		ValueRestore.bind(fxChkRotCrop, "fxChkRotCrop");
		ValueRestore.bind(fxChkSharp, "fxChkSharp");
		ValueRestore.bind(fxChkSpeed, "fxChkSpeed");
		ValueRestore.bind(fxChkShake, "fxChkShake");
		ValueRestore.bind(fxChkFlicker, "fxChkFlicker");
		ValueRestore.bind(fxChkEffect, "fxChkEffect");
		
		ValueRestore.bind(fxChkMetaArtist, "fxChkMetaArtist");
		ValueRestore.bind(fxChkMetaComment, "fxChkMetaComment");
		ValueRestore.bind(fxChkMetaCopyright, "fxChkMetaCopyright");
		ValueRestore.bind(fxChkMetaTitle, "fxChkMetaTitle");
		ValueRestore.bind(fxChkColorVignette, "fxChkColorVignette");
		ValueRestore.bind(fxChkText, "fxChkText");
		ValueRestore.bind(fxChkOutVolume, "fxChkOutVolume");
		ValueRestore.bind(fxChkOutMusic, "fxChkOutMusic");
		ValueRestore.bind(fxChkWatermark, "fxChkWatermark");
		
		ValueRestore.bind(fxChkTiltShift, "fxChkTiltShift");
		ValueRestore.bind(fxChkRoundedCorners, "fxChkRoundedCorners");
		
		// The color boxes are used without null checks, so the FXML must define them; the output
		// and meta boxes below are null-checked, so a layout may leave them out. The text is the
		// "color" label, then " - ", then the item label.
		fxChkColorExposure.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("colorexposure"));
		fxChkColorLevels.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("colorlevels"));
		fxChkColorSat.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("colorsat"));
		fxChkColorWb.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("whitebal"));
		fxChkColorShadHlCol.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("colorshadhl"));
		fxChkColorVignette.setText(JavaApplication.getLabel("color")+" - "+JavaApplication.getLabel("vignette"));
		
		if(fxChkOutAudio!=null)
			fxChkOutAudio.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("remaudio"));
		if(fxChkOutFormat!=null)
			fxChkOutFormat.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("format2"));
		if(fxChkOutInterlace!=null)
			fxChkOutInterlace.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("deinterlace2"));
		if(fxChkOutQuality!=null)
			fxChkOutQuality.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("quality2"));
		if(fxChkOutSize!=null)
			fxChkOutSize.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("size2"));
		if(fxChkOutVolume!=null)
			fxChkOutVolume.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("origvol").replace(":", ""));
		if(fxChkOutMusic!=null)
			fxChkOutMusic.setText(JavaApplication.getLabel("btnoutput")+" - "+JavaApplication.getLabel("music").replace(":", ""));
		
		if(fxChkMetaArtist!=null)
			fxChkMetaArtist.setText(JavaApplication.getLabel("meta")+" - "+JavaApplication.getLabel("metaartist"));
		if(fxChkMetaComment!=null)
			fxChkMetaComment.setText(JavaApplication.getLabel("meta")+" - "+JavaApplication.getLabel("metacomment"));
		if(fxChkMetaCopyright!=null)
			fxChkMetaCopyright.setText(JavaApplication.getLabel("meta")+" - "+JavaApplication.getLabel("metacopyright"));
		if(fxChkMetaTitle!=null)
			fxChkMetaTitle.setText(JavaApplication.getLabel("meta")+" - "+JavaApplication.getLabel("metatitle"));
	}

	/**
	 * A null, disabled, hidden or unselected box returns false, so OK only copies what the user
	 * can see and act on.
	 */
	private static boolean isCheckedAndEnabled(CheckBox fxChk) {
		 if(fxChk!=null && !fxChk.isDisabled() && fxChk.isVisible() && fxChk.isSelected()) {
			 return true;
		 }
		return false;
	}
	
	/**
	 * Tolerates null so layouts without a given box still work with setAllChecked.
	 */
	private static void setChecked(CheckBox fxChk, boolean checked) {
		if(fxChk!=null)
			fxChk.setSelected(checked);
	}
	
	private void setAllChecked(boolean checked) {
		
		
		setChecked(fxChkColorExposure, checked);
		setChecked(fxChkColorExposure, checked);
		setChecked(fxChkTiltShift, checked);
		
		setChecked(fxChkColorLevels, checked);
		setChecked(fxChkColorSat, checked);
		setChecked(fxChkColorWb, checked);
		setChecked(fxChkColorShadHlCol, checked);
		setChecked(fxChkColorVignette, checked);
		setChecked(fxChkFisheye, checked);
		setChecked(fxChkNoise, checked);
		setChecked(fxChkOutAudio, checked);
		setChecked(fxChkOutFormat, checked);
		setChecked(fxChkOutInterlace, checked);
		setChecked(fxChkOutQuality, checked);
		setChecked(fxChkOutSize,checked);
		
		setChecked(fxChkRotCrop, checked);
		setChecked(fxChkSharp, checked);
		setChecked(fxChkSpeed, checked);
		setChecked(fxChkShake, checked);
		setChecked(fxChkFlicker, checked);
		setChecked(fxChkEffect, checked);
		setChecked(fxChkText, checked);
		
		setChecked(fxChkMetaArtist, checked);
		setChecked(fxChkMetaComment, checked);
		setChecked(fxChkMetaCopyright, checked);
		setChecked(fxChkMetaTitle, checked);
		
		setChecked(fxChkOutVolume, checked);
		setChecked(fxChkOutMusic, checked);
		
		setChecked(fxChkWatermark, checked);
		setChecked(fxChkRoundedCorners, checked);
	}
	

	public void setDoCopy(boolean doCopy) {
		this.doCopy = doCopy;
	}

	/**
	 * Disabling is recomputed on every call, so a later call can re-enable boxes. For example,
	 * with locked true and non-null output settings, speed, shake, flicker, audio, volume, music
	 * and interlace are disabled, while format, quality, size, noise and the meta boxes stay
	 * enabled. The color, rotate/crop and other filter boxes are not touched here.
	 */
	public void setJob(Job job,JobParts jobParts, OutputSettings outputSettings,boolean locked) {
		this.job=job;
		this.jobParts=jobParts;
		this.outputSettings=outputSettings;
		this.locked=locked;
		
		// Noise depends only on output settings being present, not on the locked flag.
		if(fxChkNoise!=null)
			fxChkNoise.setDisable(outputSettings==null);
		
		if(fxChkSpeed!=null)
			fxChkSpeed.setDisable(locked);
		
		if(fxChkOutAudio!=null)
			fxChkOutAudio.setDisable(locked || outputSettings==null);
		
		if(fxChkOutVolume!=null)
			fxChkOutVolume.setDisable(locked || outputSettings==null);
		if(fxChkOutMusic!=null)
			fxChkOutMusic.setDisable(locked || outputSettings==null);
		if(fxChkOutInterlace!=null)
			fxChkOutInterlace.setDisable(locked || outputSettings==null);
		if(fxChkShake!=null)
			fxChkShake.setDisable(locked);
		if(fxChkFlicker!=null)
			fxChkFlicker.setDisable(locked || outputSettings==null);
		if(fxChkOutFormat!=null)
			fxChkOutFormat.setDisable(outputSettings==null);
		if(fxChkOutQuality!=null)
			fxChkOutQuality.setDisable(outputSettings==null);
		if(fxChkOutSize!=null)
			fxChkOutSize.setDisable(outputSettings==null);
		
		if(fxChkMetaArtist!=null)
			fxChkMetaArtist.setDisable(outputSettings==null);
		
		if(fxChkMetaComment!=null)
			fxChkMetaComment.setDisable(outputSettings==null);
		
		if(fxChkMetaCopyright!=null)
			fxChkMetaCopyright.setDisable(outputSettings==null);
		
		if(fxChkMetaTitle!=null)
			fxChkMetaTitle.setDisable(outputSettings==null);
		
	}
	
}
