/*
 * Shows the review request at most once per options store. It needs a configured review link,
 * option 60 not yet set, and enough usage counted in options 570, 59 and 58. Option 60 is set
 * before the dialog opens, so later calls return early.
 */
package np.app.fixflick;

import np.app.fixflick.control.AskForReview;

import org.op.tools.app.AppFace;
import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.fx.FxRootControl;
import org.op.tools.fx.FxTools;

public class FxAppAskReview {

    public FxAppAskReview() {
    }

    public void askForReview() {
	// A missing review link reads as an empty string, which means no review link is configured.
	boolean hasLink = getLink().length() > 0;
	if (!hasLink) {
	    return;
	}
	boolean reviewed = AppOptionsStore.getInstance().getOptionBool(60);
	if (reviewed) {
	    return;
	}
	int startcount = AppOptionsStore.getInstance().getOptionAsInt(570);
	int photocount = AppOptionsStore.getInstance().getOptionAsInt(59);
	int videocount = AppOptionsStore.getInstance().getOptionAsInt(58);
	// Example: 8 starts, 5 videos and 10 photos give 15 items, so the request is shown; with 9
	// photos the total is 14 and it is not.
	boolean show = startcount >= 8 && videocount >= 5 && (photocount + videocount) >= 15 ? true : false;
	boolean eligible = show;
	if (eligible) {
	    AppOptionsStore.getInstance().setOption(60, true);
	    FxRootControl root = FxTools.load(AppFace.get().getFxml("AskForReview"));
	    AskForReview cnt = (AskForReview) root.controller;
	    cnt.show(root, JavaApplication.getLabel("review"), true);
	}
    }

    public String getLink() {
	return FxApp.getApp().getPropertyString("reviewlink");
    }
}
