package org.op.video.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;

public class JobTools {
	
	
	
	
	/** Creates a hashmap with the given job as the only key, and a list containing only this job as the key's value.
	 * @param job The job that should be contained in the map.
	 */
	public static HashMap<Job, List<Job>> getJobsMap(Job job) {
		
		HashMap<Job,List<Job>> map = new HashMap<>();
		ArrayList<Job> list = new ArrayList<Job>();
		list.add(job);
		map.put(job, list);
		return map;
	}

	
	
	/** Creates a hashmap with each given job as a key. The value is the list of the job's cut section jobs
	 * if it has more than one cut section and exports sections individually, else a list with only the job itself.
	 * @param jobs The Jobs that should be contained in the map. 
	 */
	public static HashMap<Job, List<Job>> getJobsMap(List<Job> jobs) {
		
		HashMap<Job,List<Job>> map = new HashMap<>();
		
		for (Job job : jobs) {
			
			//add as many lists as there are cut sections, if exportSectionsIndividually is enabled
			if (job.getCutSections().size() > 1  &&  job.getOutputSettings().isExportSectionsIndividually()) {
				
				// Section jobs are copied into a new list so the map does not share the
				// cut-section list.
				List<Job> list_orig = job.getCutSections().getCutSectionJobs();
				List<Job> list = new ArrayList<Job>();
				
				for (Job lj : list_orig) {
					list.add(lj);				
				}
				
				map.put(job, list);
			
			} else {
				ArrayList<Job> list = new ArrayList<Job>();
				list.add(job);				
				map.put(job, list);
			}
		}

		return map;
	}

	
	
	/** get time string from frame number, using the job's fps; "" on errors */
	public static String getTimeString(int frame, Job job, boolean millisecondPrecision) {
		try {
			// Example: frame 50 at 25 fps gives 2000 ms; a zero fps or null job throws and gives
			// "".
			int ms = (int) (frame / job.getFps() * 1000.0);			
			return StringTools.getMsToTimeStringReadable(ms, millisecondPrecision);
		} catch (Exception e) {
			return "";
		}
	}
	
	
	
	/** get the remaining time string from frame number until the job's last frame; "" on errors */
	public static String getTimeStringTMinusEnd(int frame, Job job, boolean millisecondPrecision) {
		try {
			// Clamped at 0, so frames past the end show zero remaining time.
			int ms = (int) (Math.max(0, job.getFramesCount() - frame) / job.getFps() * 1000.0);	
			return StringTools.getMsToTimeStringReadable(ms, millisecondPrecision);
		} catch (Exception e) {
			return "";
		}
	}
	
	
	/** sort given list by input file names (ascending, non case sensitive) */
	public static void sortByFileNameJ(List<Job> jobs2Create) {	
		Collections.sort(jobs2Create, new Comparator() {

			@Override
			public int compare(Object j1, Object j2) {
				return compareByFileName((Job) j1, (Job) j2);
			}
		});
	}
	/** compares jobs by input file name, case insensitive; 0 on errors */
	private static int compareByFileName(Job job1, Job job2) {
		
		try {
			// Only the file name part is compared; any error makes the jobs compare equal.
			return FileTools.getFileName(job1.getInputFile().getFileName()).toLowerCase().compareTo(FileTools.getFileName(job2.getInputFile().getFileName()).toLowerCase());
		} catch (Exception e) {
		}
		return 0;
	}

}
