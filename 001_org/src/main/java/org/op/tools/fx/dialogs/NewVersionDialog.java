/*
 * Shows an update prompt with the current and new version and offers three actions: open a
 * download page, open the version history, or download an installer and launch it. setData must
 * run before the dialog opens, because doWhenDialogOpen builds the label from the versions it
 * stores. For download and install, a downloader dialog is loaded from FXML and writes into a temp
 * file whose extension depends on the OS. Its completion callback either launches the installer
 * and exits the app, or deletes the file.
 */
package org.op.tools.fx.dialogs;

import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.op.tools.app.AppDescriptor;
import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;
import org.op.tools.misc.StringTools;
import org.op.tools.os.OsTools;
import org.op.tools.threading.ProcessTools;

public class NewVersionDialog extends PseudoModalDialog2
{
	public static final String FXML = "/org/op/tools/fx/dialogs/NewVersionDialog.fxml";

	@FXML
	public Label fxLblVersion;

	private String currentVersion;
	private String newVersion;
	private String visitPageUrl;
	private String directDownloadUrl;
	private String versionHistoryUrl;

	@Override
	public void doWhenDialogOpen()
	{
		String sVersion = currentVersion + " -> " + newVersion;
		fxLblVersion.setText(sVersion);
	}

	@FXML
	public void fxHandleBtnCancel()
	{
		close();
	}

	@FXML
	public void fxHandleBtnDownloadInstall() throws InterruptedException, IOException
	{
		FxRootControl ctrlUI = FxTools.load("/org/op/tools/fx/dialogs/DownloaderDialogFxml.fxml");
		final DownloaderDialog downloader = (DownloaderDialog)ctrlUI.controller;
		// "pkg" is used on macOS and "exe" on every other OS, including ones where the callback
		// below launches nothing.
		String installerExt = "exe";
		if (OsTools.isOsMac())
			installerExt = "pkg";
		AppDescriptor appDesc = JavaApplication.getApp().getAppDesc();
		final File installer = FileTools.createTempFile(appDesc.folderName, appDesc.appName + " Setup", installerExt, false);
		downloader.setData(JavaApplication.getLabel("autoinstallwhenfinished"), directDownloadUrl, installer.getAbsolutePath(), null, 120 * 1024 * 1024, new Runnable() { @Override public final void run()
		{
			// The callback forces the bar to full whatever the outcome, then branches on the
			// downloader's own success flag.
			downloader.fxProgressBar.setProgress(1.0);
			if (downloader.isSuccess())
				try
				{
					if (OsTools.isOsWindows())
					{
						Runtime.getRuntime().exec(new String[] { installer.getAbsolutePath() });
					}
					else if (OsTools.isOsMac())
					{
						ProcessBuilder processBuilder = new ProcessBuilder("open", installer.getName());
						processBuilder.directory(installer.getParentFile());
						Process process = ProcessTools.start(processBuilder);
						// On macOS the app waits for "open" to return before exiting. On Windows
						// exec returns as soon as the installer process starts.
						process.waitFor();
					}
					// This exit runs whenever launching throws nothing, even when neither OS
					// branch matched.
					System.exit(0);
				}
				catch (Exception e)
				{
					JavaApplication.log(e);
					// If the launch fails, the error is logged, the installer is removed and the
					// app keeps running.
					installer.delete();
				}
			else
				installer.delete(); // clean up
		}});
		downloader.show(ctrlUI, JavaApplication.getLabel("download"), false);
	}

	@FXML
	public void fxHandleBtnVisitPage()
	{
		FxBrowser.navigate(visitPageUrl);
	}

	@FXML
	public void fxHandleHypVersion()
	{
		FxBrowser.navigate(versionHistoryUrl);
	}

	public void setData(String newVersion)
	{
		this.currentVersion = JavaApplication.getApp().getAppDesc().appVersion;
		this.newVersion = newVersion;
		this.directDownloadUrl = JavaApplication.getApp().getPropertyString("directdownload");
		this.versionHistoryUrl = JavaApplication.getApp().getPropertyString("versionhist");
		// The localized label takes priority, and the "downloadlink" property is read only when
		// that label is empty.
		this.visitPageUrl = JavaApplication.getLabel("linkdownload");
		if (StringTools.isEmpty(visitPageUrl))
			this.visitPageUrl = JavaApplication.getApp().getPropertyString("downloadlink");
	}
}
