/*
 * Keeps a shared list of cut sections and, from one background task started when the single
 * instance is built, calls refreshUi on every section about once a second. A round is skipped
 * whenever any section reports its thumb as hovered, so nothing is redrawn while the mouse is over
 * a thumb.
 */
package np.app.fixflick.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;

/**
 * Updates ui of the cutSection objects
 */
public class VideoEditorCutSectionFixer {

    // a singleton
    private static VideoEditorCutSectionFixer instance = new VideoEditorCutSectionFixer();

    public static VideoEditorCutSectionFixer getInstance() {
        return instance;
    }

    /**
     * Copy-on-write so the refresh loop can iterate while add is called from another thread; each
     * loop sees a snapshot of the list.
     */
    private final List<VideoEditorCutSection> sections = new CopyOnWriteArrayList<>();

    private VideoEditorCutSectionFixer() {
        // refresh sections at regular time, unless one of them is hovered
        NpThreadPool.getInstance().getExecutor("VideoEditorCutSectionFixer", 1).execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    boolean anyHovered = false;
                    for (VideoEditorCutSection section : sections) {
                        // Once true it stays true, so a single hovered thumb suppresses the
                        // refresh of every section.
                        anyHovered = anyHovered ? anyHovered : section.thumbHovered;
                    }
                    if (!anyHovered) {
                        for (VideoEditorCutSection section : sections) {
                            section.refreshUi();
                        }
                    }
                    ThreadTools.sleep(1000);
                }

            }
        });
    }

    public void add(VideoEditorCutSection videoEditorCutSection) {
        sections.add(videoEditorCutSection);
    }

}
