/*
 * Abstract base for job data that is stored in a database column as a String-keyed map. Subclasses
 * name the column and convert to and from the map, and a dirty flag marks unsaved changes.
 */
package org.op.video.job;

import java.util.HashMap;

import org.op.tools.misc.SerializerTools;

public abstract class PersistableJobData {
	private boolean dirty = false;

	/**
	 * Passes the other object's map through SerializerTools bytes and back, so this object
	 * receives a rebuilt map rather than the other's own map. Failures are only printed.
	 */
	public void copyFrom(PersistableJobData other) {
		try {
			byte[] b = SerializerTools.getBytes(other.getPersistableData());
			Object o = SerializerTools.getObject(b);
			HashMap<String, Object> m;
			m = (HashMap<String, Object>) o;
			setPersistedData(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract String getDbColumn();

	public abstract HashMap<String, Object> getPersistableData();

	public boolean isDirty() {
		return dirty;
	}

	public abstract void setPersistedData(HashMap<String, Object> dataMapFromDb);

	public synchronized void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
