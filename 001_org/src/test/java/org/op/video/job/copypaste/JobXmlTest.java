package org.op.video.job.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.op.tools.misc.StringTools;
import org.op.tools.numbers.Rectangle4d;
import org.op.video.VideoTestApp;
import org.op.video.filter.FormattedText;
import org.op.video.filter.TextOverlay;
import org.op.video.job.CutSection;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.OutputSettings;
import org.op.video.job.codec.OutputCodec;
import org.op.video.job.jobparts.JobParts;

public class JobXmlTest {

	@Test
	public void settingsSurviveCloneUndoAndOutputOnly() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "xml.mp4", 2));
		JobParts parts = job.getJobParts();
		job.setInterlaced(true);
		parts.getColor().setEnabled(true);
		parts.getColor().setLevels(0.1, 0.4, 0.9);
		parts.getColor().setShadowColor(Color.decode("#102030"));
		parts.getEffect().setEffectName("Mono");
		parts.getRotateCrop().setEnabled(true);
		parts.getRotateCrop().setCropRect(new Rectangle4d(0.1, 0.1, 0.5, 0.5));
		parts.getText().add(new TextOverlay(job, new FormattedText(job, "a < b & \"c\""), 3, 30));
		parts.getTiltShift().setX(0.3);
		job.getCutSections().get(0).setEndFrame(20);
		CutSection second = new CutSection(job);
		second.setStartFrame(30);
		second.setMergeOwnJobPartsWithJob(true);
		second.getJobParts().getSpeed().setEnabled(true);
		second.getJobParts().getSpeed().setSpeed(3);
		job.getCutSections().add(second);
		OutputSettings os = job.getOutputSettings();
		os.setOutCodec(OutputCodec.getCodec(OutputCodec.OUT_FORMAT_WEBM));
		os.setQuality(60);
		os.setOutSize(80, 60);
		os.setOutFps(30);
		os.getMeta().setEnabled(true);
		os.getMeta().setArtist("Artist");

		JobXml jobXml = new JobXml();
		String xml = jobXml.getXml(job);
		Job clone = (Job) job.clone();
		assertEquals(xml, jobXml.getXml(clone));
		assertEquals(3, clone.getCutSections().get(1).getMergedJobParts().getSpeed().getSpeed(), 0);
		assertEquals("a < b & \"c\"", clone.getJobParts().getText().get(0).getText().getText());
		assertEquals(60, clone.getOutputSettings().getWrittenOutputSize().height, 0);

		// undo: the saved state replaces later changes, lists included
		parts.getColor().setSaturation(0.2);
		parts.getText().add(new TextOverlay(job));
		job.getCutSections().add(new CutSection(job));
		os.setOutCodec(OutputCodec.getCodec(OutputCodec.OUT_FORMAT_GIF));
		assertNotEquals(xml, jobXml.getXml(job));
		jobXml.parseXml(job, xml, true);
		assertEquals(xml, jobXml.getXml(job));

		// output settings alone, wrapped as the merge dialog stores them
		OutputSettings stored = new OutputSettings(null);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		jobXml.parseOutputSettings(dbf.newDocumentBuilder().parse(StringTools.getInputStream("<xml>" + jobXml.getXml(null, os) + "</xml>"))
				.getDocumentElement().getChildNodes().item(0), stored);
		assertEquals(OutputCodec.OUT_FORMAT_WEBM, stored.getOutCodec().getDisplayName());
		assertEquals(60, stored.getQuality());
		assertEquals(80, stored.getOutWidth());
		assertEquals(30, stored.getOutFps(), 0);
	}

	@Test
	public void mergedSectionTakesItsOwnEnabledWatermark() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "watermark.mp4", 1));
		CutSection section = new CutSection(job);
		section.setMergeOwnJobPartsWithJob(true);
		section.getJobParts().getWatermark().setEnabled(true);
		job.getCutSections().add(section);
		assertSame(section.getJobParts().getWatermark(), section.getMergedJobParts().getWatermark());
	}
}
