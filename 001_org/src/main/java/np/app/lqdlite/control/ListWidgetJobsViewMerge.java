/*
 * Widget for one merge-list row that edits the cut section of its job. Four handlers move the
 * start or end frame by one, point the shared VideoPlayerC at this row's player, and seek it. For
 * example, with start at 10, "next" sets 11 and seeks frame 10, and "prev" sets 9 and seeks frame
 * 8. Size refreshes go through the owning JobsViewMerge to its root pane.
 */
package np.app.lqdlite.control;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import np.app.fixflick.control.ListWidgetJobsViewWithCutSection;

import org.op.tools.app.AppFace;
import org.op.video.job.Job;
import org.op.video.player.VideoPlayerC;

public class ListWidgetJobsViewMerge extends ListWidgetJobsViewWithCutSection
{
	@FXML
	public Button fxBtnOutput;

	@FXML
	public void fxHandleHyFromNext()
	{
		int curStartFrame = cutSectModel.getStartFrame();
		cutSectModel.setStartFrame(curStartFrame + 1);
		VideoPlayerC.getInstance().setUi(vPlayer);
		vPlayer.goToFrame(curStartFrame, true);
	}

	@FXML
	public void fxHandleHyFromPrev()
	{
		int curStartFrame = cutSectModel.getStartFrame();
		cutSectModel.setStartFrame(curStartFrame - 1);
		VideoPlayerC.getInstance().setUi(vPlayer);
		vPlayer.goToFrame(curStartFrame - 2, true);
	}

	@FXML
	public void fxHandleHyTillNext()
	{
		int curEndframe = cutSectModel.getEndFrame();
		cutSectModel.setEndFrame(curEndframe + 1);
		VideoPlayerC.getInstance().setUi(vPlayer);
		vPlayer.goToFrame(curEndframe, true);
	}

	@FXML
	public void fxHandleHyTillPrev()
	{
		int curEndFrame = cutSectModel.getEndFrame();
		cutSectModel.setEndFrame(curEndFrame - 1);
		VideoPlayerC.getInstance().setUi(vPlayer);
		vPlayer.goToFrame(curEndFrame - 2, true);
	}

	@Override
	public String getPlayerFxmlFile()
	{
		return AppFace.get().getFxml("VideoPlayerMiniV2");
	}

	@FXML
	public void initialize()
	{
		// Starts the widget with no job shown until a cell binds one.
		showDetails(null);
	}

	@Override
	public void show()
	{
		super.show();
		if (job != null)
		{
			// Shows the file name, thumbnail and range slider only when a job is set, and
			// otherwise clears the path text.
			fxHyPath.setText(job.getInputFile().getFileName());
			updateThumbnail();
			initRangeSlider();
		} else
		{
			fxHyPath.setText("");
		}
	}

	@Override
	public void showDetails(Job jobDetails)
	{
		// The range slider and the cut-section controls are refreshed only for a non-null job,
		// after the parent has bound it.
		super.showDetails(jobDetails);
		if (jobDetails != null)
		{
			initRangeSlider();
		}
		if (jobDetails != null)
		{
			updateCutSectUiFromModel();
		}
	}

	@Override
	public void updateExpectedSizeUi()
	{
		((JobsViewMerge) jobsView).getRootPane().updateExpectedSizeUi();
	}

}
