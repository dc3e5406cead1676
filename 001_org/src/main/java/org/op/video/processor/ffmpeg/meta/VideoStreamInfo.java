package org.op.video.processor.ffmpeg.meta;

import org.opencv.core.Size;

public class VideoStreamInfo {

    private Size size = null;

    /** The bitrate of the video stream in kb/s. */
    private int bitRate = -1;

    /** The number of frames per second. */
    private double frameRate = -1;

    /** The name of the decoder */
    private String decoder;

    public VideoStreamInfo() {
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getDecoder() {
        return decoder;
    }

    /**
     * trim decoders, example: extracts from 'vp3 (Main)' 'vp3'
     * @return cleaned name
     */
    public String getDecoderFormat() {
        try {
            // Takes the text before the first space, drops every non-alphanumeric character and
            // lowercases it; a null decoder gives null.
            String input = decoder.split(" ")[0];
            input = input.replaceAll("[^A-Za-z0-9]", "");
            return input.toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    public double getFrameRate() {
        return frameRate;
    }

    public Size getSize() {
        return size;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setDecoder(String decoder) {
        this.decoder = decoder;
    }

    /**
     * 
     * @param frameRate if smaller than current value
     */
    public void setFrameRate(double frameRate) {
        // Only the first value or a lower one is kept, so among fps and tbr the smallest wins; an
        // unknown rate (0 or less) is always replaced.
        if (this.frameRate <= 0 || this.frameRate > frameRate) {
            this.frameRate = frameRate;
        }
    }

    public void setSize(Size size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getName()).append(" (").append("decoder=").append(decoder)
                .append(", ").append("size=").append(size).append(", ").append("bitRate=").append(bitRate)
                .append(", ").append("frameRate=").append(frameRate).append(")").toString();
    }

}
