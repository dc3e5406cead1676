/*
 * Sorts a list of jobs in place by the lowercased FileTools.getFileName of each input file name.
 */
package np.app.fixflick.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.op.tools.files.FileTools;
import org.op.video.job.Job;

public class JobModelTools {
	
	public static void sortByFileNameJm(List<Job> jobModel) {
		Collections.sort(jobModel,new Comparator<Job>() {
			@Override
			public int compare(Job j1, Job j2) {
				return compareFileNames(j1, j2);
			}
			
			private int compareFileNames(Job o1, Job o2) {
				// Any exception, such as a missing input file, compares the pair as equal, so the
				// stable sort keeps their current order.
				try {
					return FileTools.getFileName(o1.getInputFile().getFileName()).toLowerCase().compareTo(FileTools.getFileName(o2.getInputFile().getFileName()).toLowerCase());
				} catch (Exception e) {}
				return 0;
			}
		});
	}
}
