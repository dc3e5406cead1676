/*
 * Stores a named preset as a dummy job that holds every setting copied from a template job, plus a
 * copy choice that picks which of those settings a later apply writes to a target. Both
 * construction and each apply move settings through the shared preset clipboard (SettingsClipboard
 * ID_PRESETS). Each one first saves the clipboard's current content into a temporary dummy job and
 * puts it back in a finally block. Because of that pairing, callers find the clipboard unchanged
 * after a preset is built or applied. Two presets are equal when name and group match.
 */
package org.op.video.job.presets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.op.video.job.Job;
import org.op.video.job.JobFactory;
import org.op.video.job.copypaste.JobXml;
import org.op.video.job.copypaste.SettingsClipboard;
import org.op.video.job.copypaste.SettingsCopyChoice;
import org.op.video.job.copypaste.SettingsCopyChoiceXml;
import org.op.video.job.jobparts.JobParts;

public class Preset {

	public static final String GROUP_LPL = "Liquivid Preset Library";

	/**
	 * Linear search with an exact, case-sensitive name match that returns the first hit. It
	 * returns null when nothing matches, and also when any exception occurs, for example when the
	 * list or presetName is null.
	 */
	public static Preset get(List<Preset> listOfPresets, String presetName) {
		try {
			for (Preset preset : listOfPresets) {
				if (presetName.equals(preset.getName())) {
					return preset;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Names come back in list order, and duplicates are kept.
	 */
	public static List<String> getNames(List<Preset> listOfPresets) {
		List<String> names = new ArrayList<String>();
		for (Preset preset : listOfPresets) {
			names.add(preset.getName());
		}
		return names;
	}

	/**
	 * Sorts the list in place by lowercased name, so "alpha" comes before "Beta" even though 'B' <
	 * 'a' in plain compareTo.
	 */
	public static void sort(List<Preset> presets) {
		Collections.sort(presets, new Comparator() {

			// The raw Comparator needs Object parameters, so each one is cast to Preset here.
			@Override
			public int compare(Object o1, Object o2) {
				return compareNames((Preset) o1, (Preset) o2);
			}

			private int compareNames(Preset p1, Preset p2) {
				// A null name throws inside the try, and the pair is then treated as equal (0), so
				// such presets keep no defined position.
				try {
					return p1.getName().toLowerCase()
							.compareTo(p2.getName().toLowerCase());
				} catch (Exception e) {
					return 0;
				}
			}
		});
	}

	/**
	 * Applied at apply time only; the dummy job itself always receives every setting.
	 */
	private final SettingsCopyChoice copyChoice;

	private String group;

	/**
	 * Holds the template job's full settings and is the source for every apply.
	 */
	private final Job jobDummy;

	private String name;

	/**
	 * Stays null until setCat is called.
	 */
	private PresetCategory cat = null;

	// use this constructor to create a preset from a job
	public Preset(String presetName, String groupName, Job templateJob,
			SettingsCopyChoice choice) {

		// Saves the clipboard before the copy below overwrites it; the finally block restores it
		// even if copying or pasting throws.
		Job tempJob = createDummyJob();

		try {

			// The all-choice makes the dummy keep every setting, so a narrower choice passed in
			// filters later applies without losing data.
			SettingsCopyChoice allChoice = new SettingsCopyChoice();
			allChoice.setAll(true);

			name = presetName;
			group = groupName;

			jobDummy = JobFactory.getInstance().getJobDummy();
			jobDummy.getInputFile().setIsImage(false);

			// Template settings go into the clipboard first and are then pasted into the dummy;
			// the clipboard holds them until the finally block restores the saved content.
			SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
					.copySettings(templateJob, allChoice);

			SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
					.pasteSettings(jobDummy);

			copyChoice = choice;

		} finally {
			copyJobSettings(tempJob);
		}

	}

	/**
	 * Copies only the copyChoice settings from the dummy into the clipboard, then pastes them into
	 * targetJob, with the clipboard saved and restored around both steps.
	 */
	public void apply(Job targetJob) {
		Job tempJob = createDummyJob();
		try {
			SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
					.copySettings(jobDummy, copyChoice);

			SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
					.pasteSettings(targetJob);
		} finally {
			copyJobSettings(tempJob);
		}
	}

	/**
	 * Copies chosen settings straight from the dummy's job parts into targetParts through the
	 * clipboard's copySettings overload; the clipboard is still saved and restored.
	 */
	public void apply(JobParts targetParts) {
		Job tempJob = createDummyJob();
		try {
			SettingsClipboard
					.getInstance(SettingsClipboard.ID_PRESETS)
					.copySettings(jobDummy.getJobParts(), targetParts, null,
							null, null, null, copyChoice);
		} finally {
			copyJobSettings(tempJob);
		}
	}

	// saves the current content of the preset clipboard into a dummy job
	private static Job createDummyJob() {
		// A fresh dummy from the factory on each call, so every save gets its own job.
		Job tempJob = JobFactory.getInstance().getJobDummy();
		tempJob.getInputFile().setIsImage(false);

		SettingsCopyChoice allChoice = new SettingsCopyChoice();
		allChoice.setAll(true);

		SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
				.pasteSettings(tempJob);

		return tempJob;
	}

	/**
	 * A null or non-Preset argument throws inside the try, and false is returned; a null name on
	 * this preset also yields false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			Preset p = (Preset) o;
			if (getName().equals(p.getName())
					&& String.valueOf(getGroup()).equals(p.getGroup())) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public PresetCategory getCat() {
		return cat;
	}

	public SettingsCopyChoice getCopyChoice() {
		return copyChoice;
	}

	/**
	 * Serializes only the copy choice, not the job settings.
	 */
	public String getCopyChoiceXml() {
		return new SettingsCopyChoiceXml().getXml(copyChoice);
	}

	public String getGroup() {
		return group;
	}

	public Job getJob() {
		return jobDummy;
	}

	/**
	 * Serializes the full settings held in the dummy job.
	 */
	public String getJobXml() {
		return new JobXml().getXml(jobDummy);
	}

	public String getName() {
		return name;
	}

	/**
	 * True only when the group string equals GROUP_LPL exactly.
	 */
	public boolean isFromLpl() {
		return GROUP_LPL.equals(getGroup());
	}

	// puts the settings saved in the given job back into the preset clipboard
	private static void copyJobSettings(Job builtInJob) {
		// An all-choice so every setting saved by createDummyJob goes back into the clipboard.
		SettingsCopyChoice allChoice = new SettingsCopyChoice();
		allChoice.setAll(true);
		SettingsClipboard.getInstance(SettingsClipboard.ID_PRESETS)
				.copySettings(builtInJob, allChoice);
	}

	public void setCat(PresetCategory cat) {
		this.cat = cat;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setName(String name) {
		this.name = name;
	}

}
