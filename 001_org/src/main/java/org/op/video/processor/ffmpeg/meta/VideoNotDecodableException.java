/*
 * Signals that a video stream uses a codec configured as non-decodable.
 */
package org.op.video.processor.ffmpeg.meta;

public class VideoNotDecodableException extends Exception {

    private static final long serialVersionUID = -5793888960611546079L;

}
