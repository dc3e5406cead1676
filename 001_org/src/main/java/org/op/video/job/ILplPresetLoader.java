package org.op.video.job;

import org.op.video.job.presets.Preset;

/**
 * Loads a preset by its LPL preset file name.
 */
public interface ILplPresetLoader {

    /**
     * Loads the preset stored under the given file name.
     */
    public Preset getLplPreset(String lplPresetFileName);

}
