/*
 * Collects logs for the library's problem report and sends the report after a crash. The attach
 * method saves the current log text to a temporary file, clears the report's file list, and adds
 * that file plus the previous log, if any, each under a readable alias. handleCrash does the same
 * and then sends the report with the window handle that AshAppWrap.check stored.
 */
package np.app.videoimprove.face.ash.wrap;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;

import java.io.File;

import org.op.tools.app.ICrashHandler;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;

public class AshCrashHandler implements ICrashHandler {

    public void addAppLogToProblemReport() {
        try {
            JavaApplication app = JavaApplication.getApp();
            String logMsg = app.getLogger().getFullMessage();
            File f = FileTools.createTempFile(app.getAppDesc().folderName, "txt");
            FileTools.saveStringToFile(f, logMsg);
            

            AshInetWrap.theInstance.ainet_ProblemReportClearFiles();
            AshInetWrap.theInstance.ainet_ProblemReportAddFileWithAlias(new WString(f.getAbsolutePath()), new WString("Log: " + app.getAppDesc().appName));
            File prevlog = app.getLogger().getPreviousLogFile();
            if (prevlog != null) {
                AshInetWrap.theInstance.ainet_ProblemReportAddFileWithAlias(new WString(prevlog.getAbsolutePath()), new WString("Previous Log: " + app.getAppDesc().appName));
            }
        } catch (Exception ex) {
            JavaApplication.log(ex);
        }
    }

    @Override
    public void handleCrash(String stackTrace) {
        // The face's app wrap must be an AshAppWrap or the cast throws. The stack trace argument
        // is unused, and the report is still sent when attaching logs failed, because that step
        // logs its own errors.
        addAppLogToProblemReport();
        JavaApplication app = JavaApplication.getApp();
        AshAppWrap aw = (AshAppWrap) app.getFace().getAppWrap();
        WinDef.HWND checkedHwnd = aw.getCheckedHwnd();
        AshInetWrap.theInstance.ainet_ProblemReportSend(checkedHwnd);
    }
}
