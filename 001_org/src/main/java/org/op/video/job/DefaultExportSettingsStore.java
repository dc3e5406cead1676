/*
 * Singleton OptionsStore that names the table and columns for stored default export settings,
 * taken from OptDbC.
 */
package org.op.video.job;

import org.op.tools.db.OptDbC;
import org.op.tools.db.options.OptionsStore;

public class DefaultExportSettingsStore extends OptionsStore {

    /**
     * Option ids; for camera through quality the matching value id below is the option id plus
     * 100, while OPT_UNDISTORT, OPT_REMAUDIO and OPT_DEINTERLACE have none.
     */
    public final static int OPT_UNDISTORT = 1;
    public final static int OPT_CAMERA = 2;
    public final static int OPT_META_ARTIST = 3;
    public final static int OPT_META_COPYRIGHT = 4;
    public final static int OPT_META_COMMENT = 5;
    public final static int OPT_FORMAT_VIDEO = 6;
    public final static int OPT_FORMAT_PHOTO = 7;
    public final static int OPT_QUALITY = 8;
    public final static int OPT_REMAUDIO = 9;
    public final static int OPT_DEINTERLACE = 10;

    public final static int VAL_CAMERA = 102;
    public final static int VAL_META_ARTIST = 103;
    public final static int VAL_META_COPYRIGHT = 104;
    public final static int VAL_META_COMMENT = 105;
    public final static int VAL_FORMAT_VIDEO = 106;
    public final static int VAL_FORMAT_PHOTO = 107;
    public final static int VAL_QUALITY = 108;

    public static DefaultExportSettingsStore getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null despite being
     * declared above it; the private constructor keeps this the only instance.
     */
    private static DefaultExportSettingsStore instance = new DefaultExportSettingsStore();

    private DefaultExportSettingsStore() {
    }

    @Override
    public String getIdColName() {
        return OptDbC.C_DES_ID;
    }

    @Override
    public String getTableName() {
        return OptDbC.T_DEFAULTEXPORTSETTINGS_DES;
    }

    @Override
    public String getValColName() {
        return OptDbC.C_DES_VALUE;
    }

}
