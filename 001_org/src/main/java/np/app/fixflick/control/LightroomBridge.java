package np.app.fixflick.control;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import np.app.fixflick.FxApp;

import org.op.tools.app.JavaApplication;
import org.op.tools.files.FileTools;
import org.op.tools.fx.FxBrowser;
import org.op.tools.os.OsTools;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;

public class LightroomBridge {

	public LightroomBridge() {
	}

	public String getLrPluginPath() {
		Path jar = Paths.get(FxApp.getApp().getCurrentJarPath());

		Path jarDir;
		if (OsTools.isOsMac()) {
			// On Mac the jar is five levels below the plugin folder, elsewhere two; e.g.
			// /p/a/b/c/d/app.jar gives /p on Mac, and /p/x/app.jar gives /p elsewhere.
			jarDir = jar.getParent().getParent().getParent().getParent().getParent();
		} else {
			jarDir = jar.getParent().getParent();
		}

		return jarDir.toString();
	}

	public String getLviArgsFilePath() {
		String argsFile = Paths.get(getLrPluginPath(), "lviargs.txt").toString();
		return argsFile;
	}

	public void importFilesInLightroom(final List<File> files) {
		// A null list does nothing; an empty list still writes an empty file and opens the retfile
		// URL.
		if (files == null) {
			return;
		}

		// send all files at once through the ret file
		{
			boolean ok = sendFilesViaRetFile2(files);
			if (ok) {
				return;
			}
		}

		// fall back to calling the plugin URL once per file
		Runnable action = new Runnable() {
			@Override
			public void run() {
				for (File file : files) {
					try {
						String url = "lightroom://com.nullplussoftware.liquivid.videoimprove/";
						// URLEncoder form-encodes spaces as '+', so they are turned into %20; a
						// literal '+' in a path is already encoded as %2B and is not touched.
						url += URLEncoder.encode(file.getAbsolutePath()).replace("+", "%20");
						JavaApplication.log("Calling LR: " + url);
						FxBrowser.navigate(url);
					} catch (Exception ex) {
						JavaApplication.log(ex);
					}
					// Runs after every file, successful or not, so calls are always spaced 2.5 s
					// apart.
					ThreadTools.sleep(2500);
				}
			}
		};
		// The loop runs on a pooled executor keyed by this class name, so the caller is never
		// blocked by the sleeps.
		NpThreadPool.getInstance().getExecutor(getClass().getName(), 1).execute(action);
	}

	private boolean sendFilesViaRetFile2(List<File> files) {
		try {
			StringBuilder sb = new StringBuilder();
			for (File file : files) {
				sb.append(file.getAbsolutePath());
				sb.append("\n");
			}
			String content = sb.toString();

			// lviret.txt sits in the same folder as lviargs.txt
			String retFilePath = Paths.get(getLrPluginPath(), "lviret.txt").toString();
			JavaApplication.log("LviRet path: " + retFilePath);
			JavaApplication.log("content: " + content + "\n");

			// write and verify
			File retFile = new File(retFilePath);
			FileTools.writeStringToFile(retFile, content);
			String verContent = FileTools.readFileToString(retFile);
			JavaApplication.log("verify " + verContent + "\n");
			// Trimmed on both sides so a trailing newline difference does not count; a mismatch
			// throws, which returns false and triggers the per-file fallback.
			if (!verContent.trim().equals(content.trim())) {
				throw new Exception("sendFilesViaRetFile() written string does not equal");
			}

			{
				String url = "lightroom://com.nullplussoftware.liquivid.videoimprove/retfile";
				JavaApplication.log("Calling LR: " + url);
				FxBrowser.navigate(url);
			}

			return true;
		} catch (Exception ex) {
			JavaApplication.log(ex);
			return false;
		}
	}

}
