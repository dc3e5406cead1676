/*
 * Exports one clip in three HTML5 formats and checks the page written beside them. The job's codec
 * list is replaced before JobProcessor runs, so one run writes all three files under web/files.
 * writeHtml then builds video.html from the same job, and each written file is probed to confirm
 * its codec.
 */
package org.op.video.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.op.video.VideoTestApp;
import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.JobProcessor;
import org.op.video.job.codec.OutputCodec;
import org.op.video.processor.ffmpeg.meta.VideoMetaReader;

public class Html5CodeWriterTest {

	@Test
	public void exportMp4OggWebmAndWriteHtml() throws Exception {
		File dir = VideoTestApp.start();
		Job job = JobFactory.getInstance().getJob(VideoTestApp.makeVideo(dir, "clip.mp4", 2));
		// as Html5Pane.setCodecs does
		List<OutputCodec> codecs = job.getOutputSettings().getOutCodecs();
		// Clearing first drops the default codec, so only the three HTML5 codecs remain, in the
		// order the source tags are checked below.
		codecs.clear();
		codecs.add(Html5CodecBuilder.getMp4());
		codecs.add(Html5CodecBuilder.getOgg());
		codecs.add(Html5CodecBuilder.getWebM());
		File out = new File(dir, "web");
		out.mkdir();
		assertTrue(new JobProcessor(out.getAbsolutePath()).process(job, true));
		// With these options the video tag takes the source's 160x120 size, and shows controls,
		// auto preload and a poster.
		new Html5CodeWriter().writeHtml(job, new Html5Options(-1, -1, true, false, true, false, false, "Frame #10", false));

		String html = new String(Files.readAllBytes(new File(out, "video.html").toPath()));
		assertTrue(html.contains("<video width=\"160\" height=\"120\" controls=\"controls\" preload=\"auto\" poster=\"files/poster.jpg\""));
		String[][] expected = { { "clip.mp4", "mp4", "h264" }, { "clip.ogv", "ogg", "theora" }, { "clip.webm", "webm", "vp8" } };
		for (String[] e : expected) {
			assertTrue(html.contains("<source src=\"files/" + e[0] + "\" type=\"video/" + e[1] + "\"/>"));
			String file = new File(out, "files/" + e[0]).getAbsolutePath();
			// getInfoSilent reads the written file's metadata; the decoder format must be the
			// codec the builder set for that container.
			assertEquals(e[2], new VideoMetaReader().getInfoSilent(job, file, null, null).getVideo().getDecoderFormat());
		}
		assertTrue(new File(out, "files/poster.jpg").length() > 0);
	}
}
