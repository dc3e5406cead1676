/*
 * Keeps the cut ranges of several selected videos aligned. When the first cut section of one bound
 * job changes its start frame, the others get the same start time. When its end frame changes, the
 * others get the same distance from the end of their own video. doBinding, called with each new
 * selection, detaches the old listeners and attaches one start listener and one end listener to
 * every video job's first section.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import org.op.tools.app.JavaApplication;
import org.op.tools.numbers.MathTools;
import org.op.tools.properties.NpProperty;
import org.op.tools.properties.NpPropertyListener;
import org.op.video.job.CutSection;
import org.op.video.job.Job;

public class JobsPaneSectionsBinder {
	
	
	private List<CutSection> sections = new ArrayList<>();
	private List<NpPropertyListener> listeners = new ArrayList<>();
	
	
	
	/**
	 * Old listeners are first removed from each previously bound section; a failure there is
	 * logged and rebinding still goes ahead.
	 */
	public 	void doBinding(ObservableList<Job> list) {
		try {
			try {
				for (CutSection section : sections) {
					if (section == null) continue;
					for (NpPropertyListener listener : listeners) {
						section.endFrameProperty().removeListener(listener);
						section.startFrameProperty().removeListener(listener);
					}
				}
			}
			catch (Exception e) {
				JavaApplication.log(e);
			}
			sections.clear();
			// A selection of one job or none leaves nothing bound.
			if (list.size() > 1) {
				for (Job job : list) {
					if (job == null || job.getInputFile().isImage()) {
						continue;
					}
					final CutSection c = job.getCutSections().get(0);
					NpPropertyListener endFrameListener = new NpPropertyListener() {
						public void invoke(NpProperty prop, Object value) {
							syncEndFrames(c, (Integer) value);
						}
					};
					c.endFrameProperty().addListener(endFrameListener);
					listeners.add(endFrameListener);
					NpPropertyListener startFrameListener = new NpPropertyListener() {
						@Override
						public void invoke(NpProperty prop, Object value) {
							syncStartFrames(c, (Integer) value);
						}
					};
					c.startFrameProperty().addListener(startFrameListener);
					listeners.add(startFrameListener);
					sections.add(c);
				}
			}
		}
		catch (Exception e) {
			JavaApplication.log(e);
		}
	}

	// section currently being set by this binder; its own change events are ignored
	private	CutSection updatingSection = null;
	
	// keeps the same distance to the end of the video in all bound sections
	private void syncEndFrames(CutSection cutSection, int value) {
		try {
			if (cutSection == updatingSection) {
				return;
			}
			Job job1 = cutSection.getJob();
			double time = value / job1.getFps();
			double reverseEndTime = job1.getVideoInfo().getDuration() / 1000d - time;
			for ( CutSection cs : sections) {
				if (cs == null || cs == cutSection) continue;
				Job cursorJob = cs.getJob();
				// Example: a source with duration 10000 at 25 fps and end frame 200 ends at 8 s, 2
				// s before its end. A 20 s target at 30 fps then gets 18 s, which is frame 540,
				// clamped between its start frame and its frame count.
				double tt = cursorJob.getVideoInfo().getDuration() / 1000d - reverseEndTime;
				int frame = (int) (tt * cursorJob.getFps());
				int end = MathTools.clamp(frame, cs.startFrameProperty().get(), cursorJob.getFramesCount(false));
				// Marking cs before the set makes the listener fired by that set return early
				// instead of syncing back.
				updatingSection = cs;
				cs.endFrameProperty().set(end);
				updatingSection = null;
			}
		}
		catch (Exception e) {
		}
	}
	
	private void syncStartFrames(CutSection cutSection, int value) {
		try {
			if (cutSection == updatingSection) {
				return;
			}
			Job job = cutSection.getJob();
			double time = value / job.getFps();
			for ( CutSection cs : sections) {
				if (cs == null || cs == cutSection) continue;
				Job cj = cs.getJob();
				// Example: start frame 50 at 25 fps is 2 s, which becomes frame 60 at 30 fps,
				// clamped between 0 and this section's end frame.
				int start = MathTools.clamp((int) (time * cj.getFps()), 0, cs.endFrameProperty().get());
				updatingSection = cs;
				cs.startFrameProperty().set(start);
				updatingSection = null;
			}
		}
		catch (Exception e) {
		}
	}
	
}
