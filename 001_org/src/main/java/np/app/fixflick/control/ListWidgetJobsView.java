/*
 * An abstract JavaFX row that shows one Job from a JobsView list and lets the user move it up,
 * move it down or remove it. showDetails switches the shown job by unbinding from the old job,
 * assigning the new one and binding again, so the thumbnail-reset observer stays registered only
 * on the current job. A thumbnail-reset notification sets a volatile flag and queues a refresh on
 * the FX thread, where the subclass redraws through updateThumbnail. Removal happens either at
 * once or after a short collapse-and-fade animation, which then removes the job from the JobsView.
 */
package np.app.fixflick.control;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import org.op.tools.app.JavaApplication;
import org.op.tools.observers.Delegs;
import org.op.video.job.Job;

public abstract class ListWidgetJobsView extends HBox
{
	private static final Duration ANIMATIONDURATION = Duration.millis( 100 );

	@FXML
	public HBox fxRoot;

	public Job job = null;
	public JobsView jobsView;

	/**
	 * Kept in a field so that bind and unbind pass the same observer instance when adding and
	 * removing it.
	 */
	private final Delegs.VoidObserver thumbnailResetObserver = new Delegs.VoidObserver()
	{
		@Override
		public final void invoke()
		{
			handleJobThumbnailReset();
		}
	};

	/**
	 * Coalescing flag. If several resets arrive before the FX thread runs, several runnables are
	 * queued, but only the first one to see the flag true clears it and refreshes, and the rest do
	 * nothing.
	 */
	private volatile boolean thumbnailResetPending = false;

	protected void bind()
	{
		if ( job != null )
		{
			job.addObserverThumbnailReset( thumbnailResetObserver );
		}
	}

	@FXML
	public void fxHandleBtnDown()
	{
		JobsView jv = this.jobsView;
		Job jb = this.job;

		ObservableList<Job> jobs = jv.getJobs();
		int index = jobs.indexOf( jb );

		// Skips the last position. Example: with 3 jobs and this one at index 1, the job is
		// removed (size becomes 2) and reinserted at min(2, 2) = 2, which is the end of the list.
		if ( index < ( jobs.size() - 1 ) )
		{
			jobs.remove( jb );
			jobs.add( Math.min( jobs.size(), index + 1 ), jb );
		}
	}

	@FXML
	public synchronized void fxHandleBtnRemove()
	{
		removeJob( true );
	}

	@FXML
	public void fxHandleBtnUp()
	{
		JobsView jv = this.jobsView;
		Job jb = this.job;

		ObservableList<Job> jobs = jv.getJobs();
		int index = jobs.indexOf( jb );

		// The guard skips index 0 and also skips a job that is not found (-1). Example: a job at
		// index 2 is removed and reinserted at index 1.
		if ( index > 0 )
		{
			jobs.remove( jb );
			jobs.add( Math.max( 0, index - 1 ), jb );
		}
	}

	/**
	 * Returns null when no job is bound or when getting the filtered thumbnail throws. The
	 * exception is logged and not rethrown, so a refresh shows an empty image instead of failing.
	 */
	protected Image getImage()
	{
		if ( job == null ) { return null; }

		try
		{
			return job.getThumbnailFiltered().getImage();
		}
		catch ( Exception e )
		{
			JavaApplication.log( e );
			return null;
		}
	}

	protected void handleJobThumbnailReset()
	{
		// The flag is set before posting so that the queued runnable sees it.
		thumbnailResetPending = true;
		Platform.runLater( new Runnable() {
			@Override
			public final void run()
			{
				if ( thumbnailResetPending )
				{
					thumbnailResetPending = false;
					updateThumbnail();
				}
			}
		} );
	}

	public abstract void show();

	public abstract void updateThumbnail();

	public void removeJob( boolean animate )
	{
		removeJob( animate, null );
	}

	/**
	 * With animate false the job is removed at once and finishRunnable is not run. Otherwise
	 * preferred height and opacity go to 0 over 100 ms, and only then is the job removed and
	 * finishRunnable run, if one was given.
	 */
	public void removeJob( boolean animate, final Runnable finishRunnable )
	{
		if ( !animate )
		{
			jobsView.removeJob( job );
			return;
		}

		// animate removal
		KeyValue kvh = new KeyValue(
			fxRoot.prefHeightProperty(),
			0 );
		KeyValue kvo = new KeyValue(
			fxRoot.opacityProperty(),
			0 );

		KeyFrame kf = new KeyFrame(
			ANIMATIONDURATION,
			kvh,
			kvo );

		Timeline timeline = new Timeline();
		timeline.setCycleCount( 0 );
		timeline.setAutoReverse( false );
		timeline.getKeyFrames().addAll( kf );
		timeline.onFinishedProperty().set(
			new EventHandler<ActionEvent>()
			{
				@Override
				public final void handle( ActionEvent event )
				{
					jobsView.removeJob( job );

					if ( finishRunnable != null )
					{
						finishRunnable.run();
					}
				}
			} );

		// play animation
		timeline.play();
	}

	public void setJobsView( JobsView jobsView )
	{
		this.jobsView = jobsView;
	}

	/**
	 * Always refreshes the display first. When the job differs, the order unbind, assign, show,
	 * bind makes sure the observers and bindings move from the old job to the new one. Passing the
	 * current job again only refreshes the display.
	 */
	public void showDetails( Job job )
	{
		show();
		if ( job != this.job )
		{
			unbind();
			this.job = job;
			show();
			bind();
		}
	}

	protected void unbind()
	{
		if ( job != null )
		{
			job.removeObserverThumbnailReset( thumbnailResetObserver );
		}
	}
}
