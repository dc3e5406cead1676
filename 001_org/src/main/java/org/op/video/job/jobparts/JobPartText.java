/*
 * Keeps the job's text overlays in a list sorted by start frame and supplies one FilterText that
 * draws them. getTextAtFrame picks the overlays active at a given frame, or all of them for image
 * inputs. getNamesList builds display labels, with time ranges for videos. Every add, remove or
 * clear notifies the job.
 */
package org.op.video.job.jobparts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.op.tools.misc.StringTools;
import org.op.video.filter.FilterBase;
import org.op.video.filter.FilterText;
import org.op.video.filter.FormattedText;
import org.op.video.filter.TextOverlay;
import org.op.video.job.Job;
import org.op.video.job.JobTools;
import org.opencv.core.Size;

public class JobPartText extends JobPart {

    private final List<TextOverlay> overlays = new ArrayList<>();

    public JobPartText(Job job, boolean doUpdateJobThumbnail) {
        super(job, doUpdateJobThumbnail);
    }

    public void add(TextOverlay o) {
        overlays.add(o);
        sortOverlays();
        // Passes whether the overlay starts at frame 0 as the argument to job.changed; clear
        // always passes true.
        job.changed(o.getStartFrame() == 0);
    }

    public void clear() {
        overlays.clear();
        job.changed(true);
    }

    /**
     * Any index outside the list yields null instead of an exception.
     */
    public TextOverlay get(int i) {
        try {
            return overlays.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<FilterBase> getFilters(boolean preview, Size size) {
        List<FilterBase> filters = new ArrayList<>();
        filters.add(new FilterText(this, preview));
        return filters;
    }

    public List<String> getNamesList() {
        sortOverlays();
        List<String> names = new ArrayList<>();
        for (TextOverlay o : overlays) {

            String name = StringTools.truncate(
                    o.getText().getText().replace("\n", " "), 50); //$NON-NLS-1$ //$NON-NLS-2$
            String timeInfo = ""; //$NON-NLS-1$
            // Images have no timeline, so their labels carry only the text: truncated to 50
            // characters, with line breaks turned into spaces.
            if (!job.getInputFile().isImage())
                timeInfo = JobTools.getTimeString(o.getStartFrame(), job, true)
                        + " - " //$NON-NLS-1$
                        + JobTools.getTimeString(o.getEndFrame(), job, true)
                        + " - "; //$NON-NLS-1$
            names.add( timeInfo + name);
        }
        return names;

    }

    public List<FormattedText> getTextAtFrame(int nr) {
        List<FormattedText> tl = new ArrayList<>();
        // The end frame is exclusive: an overlay from 10 to 20 shows on frames 10 through 19.
        for (TextOverlay o : overlays)
            if (o != null && (job.getInputFile().isImage()
                    || (o.getStartFrame() <= nr && o.getEndFrame() > nr)))
                tl.add(o.getText());
        return tl;
    }

    /**
     * Returns the live list, so callers that change it bypass both sorting and job notification.
     */
    public List<TextOverlay> getTextList() { return overlays; }

    @Override
    public boolean isAvailable() { return true; }

    @Override
    public boolean isEnabled() { return super.isEnabled(); }

    @Override
    public boolean needsAnalysis() { return false; }

    public void remove(TextOverlay t) {
        overlays.remove(t);
        // The overlay's start frame is read after removal, so t must not be null.
        job.changed(t.getStartFrame() == 0);
    }

    @Override
    public void reset() { clear(); }

    private void sortOverlays() {
        // List.sort is stable, so overlays with equal start frames keep their insertion order; a
        // comparison that throws counts as equal.
        overlays.sort(new Comparator<TextOverlay>() {
            @Override
            public int compare(TextOverlay a, TextOverlay b) {
                try {
                    return new Integer(a.getStartFrame())
                            .compareTo(new Integer(b.getStartFrame()));
                } catch (Exception e) { return 0; }
            }
        });
    }

}
