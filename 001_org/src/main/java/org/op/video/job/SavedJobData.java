/*
 * Snapshot of a job made of its XML and, when given, a separately built copy of its additional
 * data, with static comparisons of both.
 */
package org.op.video.job;

public class SavedJobData {
	private final String xml;
	private final JobAdditionalData data;

	public static boolean equals(SavedJobData s1, SavedJobData s2) {
		if (!equalsXml(s1, s2)) {
			return false;
		}
		return JobAdditionalData.equals(s1.getData(), s2.getData());
	}

	/**
	 * String.valueOf turns a null XML into "null", so two null XMLs compare equal.
	 */
	public static boolean equalsXml(SavedJobData s1, SavedJobData s2) {
		return String.valueOf(s1.getXml()).equals(String.valueOf(s2.getXml()));
	}

	public SavedJobData(String xml, JobAdditionalData data) {
		this.xml = xml;
		if (data != null) {
			this.data = new JobAdditionalData(null);
			this.data.copyFrom(data);
		} else {
			this.data = null;
		}
	}

	public JobAdditionalData getData() {
		return data;
	}

	public String getXml() {
		return xml;
	}
}
