/*
 * Checks whether another running instance already holds an exclusive lock on a file named after
 * the application in the user directory. isAppActive tries to take that lock. On success the lock
 * stays held for the life of the JVM, and a shutdown hook releases it and deletes the file.
 */
package org.op.tools.misc;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.op.tools.os.OsTools;

public class JustOneLock {

	private final String appName;
	private File lockFile;
	private FileChannel lockChannel;
	private FileLock fileLock;

	public JustOneLock(String appName) {
		this.appName = appName;
	}

	private void releaseLock() {
		try {
			fileLock.release();
		} catch (Exception e) { }
		try {
			lockChannel.close();
		} catch (Exception e) { }
	}

	public boolean isAppActive() {
		try {
			lockFile = new File(OsTools.getUserDir(), appName + ".tmp");
			lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();

			try {
				fileLock = lockChannel.tryLock();
			} catch (OverlappingFileLockException e) {
				// did we already get a lock?
				releaseLock();
				return true;
			}

			// tryLock returns null when another program holds an overlapping lock, and this is
			// read as the app being active.
			if (fileLock == null) {
				releaseLock();
				return true;
			}

			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public final void run() {	
					releaseLock();
					try {
						lockFile.delete();
					} catch (Exception e) {	}
				}
			});
			return false;
		} catch (Exception e) {
			releaseLock();
			return true;
		}
	}
}
