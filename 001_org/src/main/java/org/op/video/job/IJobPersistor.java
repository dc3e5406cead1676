package org.op.video.job;

/**
 * loads and saves the settings of a job
 */
public interface IJobPersistor
{
	/**
	 * @return true, if saved settings were found and applied to the job
	 */
	boolean loadSettings(Job job);

	void saveSettings(Job job, boolean skipUndo);
}
