/*
 * Collects timestamped log text in memory and echoes each entry to standard output and to
 * registered string observers. On finish() it writes the whole buffer to a text file in a log
 * folder. A static accessor returns the most recently constructed instance, creating one on first
 * use, so callers share one buffer. deleteOldLogs and getPreviousLogFile both scan the folder
 * newest first and count only names that contain the prefix and end in .txt.
 */
package org.op.tools.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.op.tools.files.FileTools;
import org.op.tools.misc.StringTools;
import org.op.tools.observers.Delegs;
import org.op.tools.os.OsTools;

public class Logger {

	/**
	 * Every constructor call sets this, so a later new Logger() replaces the instance that
	 * getLogger returns.
	 */
	protected static Logger lastInstance=null;
	
	public static Logger getLogger() {
		if(lastInstance == null) {
			lastInstance = new Logger();
		}
		return lastInstance;
	}


	private String logPath = null;
	public ArrayList<Delegs.StringObserver> observersLog = new ArrayList<Delegs.StringObserver>();
	
	/**
	 * Holds everything logged since construction; finish writes it out but does not clear it.
	 */
	protected StringBuilder sb = new StringBuilder();
	protected String savedFile = "";
	
	private String filenamePrefix = "log";
	
	public Logger() {
		lastInstance = this;
	}
	
	public void deleteOldLogs() {
		List<File>files = FileTools.getFilesFromFolderSortedByNewest(new File(getLogFolder()));
		// Files come newest first and the counter starts at 1, so the newest matching log is kept
		// (two with the one finish() writes next) and each older one is deleted.
		int i = 1;
		for(File f : files) {
			if(f.isFile()) {
				String fn = f.getName();
				if(fn.indexOf(filenamePrefix) >= 0) {
					if(fn.endsWith(".txt")) {
						if(i<=0)f.delete();
						i--;
					}
				}
			}
		}
	}
	
	public void finish() {
	    try {
            logStep("Logger.finish()", 1000);
            deleteOldLogs();
            String complete = sb.toString();
            if(complete.length() > 0) {
                
                // The file is named prefix_yyyyMMdd_hhmmss.txt, and savedFile records its full
                // path.
                String suc = new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date());
                String fn = filenamePrefix + "_" + suc + ".txt";
                String path = getLogFolder();
                savedFile = path + fn;
                BufferedWriter out = new BufferedWriter(new FileWriter(savedFile));
                out.write(complete);
                out.close();
            }
        } catch (Exception e) {
        }
	}
	
	public String getFullMessage() {
		return sb.toString();
	}
    
    /**
     * A path set through setLogPath is returned as given, so it should end with a separator
     * because finish appends the file name directly. Otherwise the folder is javalog under the
     * user directory, with a separator added where needed.
     */
    private String getLogFolder() {
        if(logPath != null) {
            return logPath;
        }
        
        String path = OsTools.getUserDir();
        if(!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        path += "javalog" + File.separator;
        return path;
    }
    
	public File getPreviousLogFile() {
		List<File>files = FileTools.getFilesFromFolderSortedByNewest(new File(getLogFolder()));
		for(File f : files) {
			if(f.isFile()) {
				String fn = f.getName();
				if(fn.indexOf(filenamePrefix) >= 0) {
					if(fn.endsWith(".txt")) {
						return f;
					}
				}
			}
		}
		return null;
	}

	private static String getTimestamp() {
	    return new SimpleDateFormat("hh:mm:ss.SSS").format(new Date());
	}
	
	public void log(String msg) {
	    String m = getTimestamp() + " " + msg;
		System.out.println(m);
		sb.append(m);
		sb.append(StringTools.BR);
		notifyObservers(m);
	}

	public void log(Throwable e) {
		e.printStackTrace();
		// Unlike log(String), the trace first goes to standard error through printStackTrace, and
		// the formatted text then also goes to standard output.
		String es = StringTools.toStringWithStackTrace(e);
		String es2 = getTimestamp() + " " + es;
		sb.append(es2);
		sb.append(StringTools.BR);
		System.out.println(es2);
		notifyObservers(es2);
	}

	/**
	 * Frames go only to the buffer, with no timestamp, no console output and no observer
	 * notification.
	 */
	public void logStackTrace() {
		StackTraceElement [] st = Thread.currentThread().getStackTrace();
		if(st != null && st.length > 0) {
			for(StackTraceElement ste : st) {
				sb.append(ste.toString());
				sb.append(StringTools.BR);
			}
		}
	}

	public void logStep(String stepName, int lines) {
		// Writes three timestamped entries; the middle one holds whatever
		// StringTools.getStackTrace returns for the lines argument.
		log("**** " + stepName + " ****");
		log(StringTools.getStackTrace(lines));
		log("**** END " + stepName + " END ****");
	}

	public void setFilenamePrefix(String filenamePrefix) {
		this.filenamePrefix = filenamePrefix;
	}
	
	public void setLogPath(String logPath) {
	    this.logPath = logPath;
	}

    private void notifyObservers(String msg) {
        // Observers run synchronously on the logging thread, in registration order.
        for (Delegs.StringObserver obs : observersLog) {
            obs.invoke(msg);
        }
    }
    
}
