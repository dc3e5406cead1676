package org.op.video.job.presets;

/**
 * category a preset is listed under
 */
public class PresetCategory
{
}
