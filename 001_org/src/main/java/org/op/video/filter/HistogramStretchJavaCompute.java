package org.op.video.filter;

import org.op.opencv.effects.HistogramStretchComp;

/**
 * The levels of the colour filter; the computation is HistogramStretchComp's.
 */
public class HistogramStretchJavaCompute extends HistogramStretchComp {
}
