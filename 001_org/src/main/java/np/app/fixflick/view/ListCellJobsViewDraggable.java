/*
 * An abstract ListCell<Job> that lets the user reorder jobs by drag and drop inside the list. A
 * drag carries the input file names of the selected jobs as newline-separated text. A drop matches
 * list items against those names and rebuilds the list with the matched jobs placed just before
 * the target cell's job. Drag-entered and drag-exited show and clear a top border on the pane that
 * the subclass returns from getCellRoot, which marks the drop point.
 */
package np.app.fixflick.view;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

import org.op.video.job.Job;

public abstract class ListCellJobsViewDraggable extends ListCell<Job> {
    public ListCellJobsViewDraggable() {
        setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public final void handle(final MouseEvent event) {
            	final MouseEvent e = (MouseEvent) event;
                // An empty cell returns before consume, so it neither starts a drag nor consumes
                // the event.
                if (getItem() == null) return;
                // Each name is followed by "\n", so a.mp4 and b.mp4 give "a.mp4\nb.mp4\n". split
                // later drops the trailing empty part.
                String items = "";
                for (Job job: getListView().getSelectionModel().getSelectedItems()) {
                	items += job.getInputFile().getFileName()+"\n";
                }
                // With nothing selected the string stays empty and no drag starts.
                if (items.length()>0) {
                	final Image image = getListView().getSelectionModel().getSelectedItem().getThumbnail().getImage();
                	final Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
                	final ClipboardContent content = new ClipboardContent();
                	content.putString(items);            
                	dragboard.setDragView(image);
                	dragboard.setContent(content);            
                }
                e.consume();
            }
        });

        setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public final void handle(final DragEvent event) {
            	final DragEvent e = (DragEvent) event;
                // Accepts text drags from any source except this cell, including sources outside
                // the list. Names that match no item simply have no effect on drop.
                if (e.getGestureSource() != ListCellJobsViewDraggable.this && e.getDragboard().hasString()) e.acceptTransferModes(TransferMode.MOVE);
            }
        });

        setOnDragEntered(new EventHandler<DragEvent>() {
            @Override
            public final void handle(final DragEvent event) {
            	final DragEvent e = (DragEvent) event;
                // Draws a 2px border along the top edge only, pulled outward by a negative top
                // inset.
                if (e.getGestureSource() != ListCellJobsViewDraggable.this && e.getDragboard().hasString()) getCellRoot().setStyle("-fx-border-color: -contcolor2-light; -fx-border-width: 2 0 0 0; -fx-border-insets: -6 0 0 0;");
            }
        });

        setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public final void handle(final DragEvent event) {
            	final DragEvent e = (DragEvent) event;
                // Setting an empty style clears every inline style on the root, not only the
                // border.
                if (e.getGestureSource() != ListCellJobsViewDraggable.this && e.getDragboard().hasString()) getCellRoot().setStyle("");
            }
        });

        setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public final void handle(final DragEvent event) {
            	final DragEvent e = (DragEvent) event;
                if (getItem() == null) return;
                final Dragboard dragboard = e.getDragboard(); 
                if (!dragboard.hasString()) return;
                // indexOf gives the position of the first item equal to the target's job.
                final int indexFirst = getListView().getItems().indexOf(getItem());
                final List<Job> jobsBefore = new ArrayList<Job>();
                final List<Job> jobsAfter = new ArrayList<Job>();
                final List<Job> jobsSelected = new ArrayList<Job>();
                final List<Job> jobsUnselected = new ArrayList<Job>();
                final String strJobs = dragboard.getString();
                final String[] names = strJobs.split("\n");
                int index = 0;
                // dragged jobs are moved in front of the drop target, the rest keep their order
                for (Job job: getListView().getItems()) {
                	boolean selected = false;
                	for (String name: names) {
                		if (job.getInputFile().getFileName().equals(name)) {
                            jobsSelected.add(job);
                            selected = true;
                            break;
                		}
                	}
                	if (!selected) {
                		if (index < indexFirst) {
                			jobsBefore.add(job);
                		} else {
                			jobsAfter.add(job);
                		}
                	}
                	index++;
                }
                jobsUnselected.addAll(jobsBefore);
                jobsUnselected.addAll(jobsSelected);
                jobsUnselected.addAll(jobsAfter);
                // The same items list is cleared and refilled, so the ListView keeps its list
                // object.
                getListView().getItems().clear();
                getListView().getItems().addAll(jobsUnselected);
                e.setDropCompleted(true);
                e.consume();
            }
        });

        setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public final void handle(final DragEvent event) {
            	final DragEvent e = (DragEvent) event;
                // Nothing is removed here, because the drop handler already rearranged the shared
                // list.
                e.consume();
            }
        });
    }
    /**
     * The pane that receives the drop-indicator style.
     */
    protected abstract Pane getCellRoot();
}
