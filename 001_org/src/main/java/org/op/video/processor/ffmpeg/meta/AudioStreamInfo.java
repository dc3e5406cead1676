package org.op.video.processor.ffmpeg.meta;

import org.op.video.job.JobFactory;

public class AudioStreamInfo {

	private String decoder;
	/**
	 * A value of -1 means not set.
	 */
	private int samplingRate = -1;
	private int channels = -1;
	private int bitRate = -1;
	
	/**
	 * Stays true until setDecoder finds out otherwise.
	 */
	private boolean decodable = true; // default for compatible


	/**
	 *
	 * @return
	 */
	public int getBitRate() {
		return bitRate;
	}

	/**
	 *
	 * @return channels, returned as positive value
	 */
	public int getChannels() {
		// Negative stored values are turned positive, so an unset -1 reads as 1.
		return Math.abs(channels);
	}

	/**
	 *
	 * @return
	 */
	public String getDecoder() {
		return decoder;
	}

	/**
	 * first space separated chunk of the decoder, reduced to
	 * letters and digits in lower case
	 *
	 * @return format or null
	 */
	public String getDecoderFormat() {
		String[] decodings = null;
		String decoding = null;
		try {
			// Returns null when decoder is null or has no text before the first space. For example
			// "AAC (LC)" gives "aac".
			decodings = decoder.split(" ");
			decoding = decodings[0].replaceAll("[^A-Za-z0-9]", "").toLowerCase();
		} catch (Exception e) {
			decoding = null;
		}
		return decoding;
	}

	/**
	 *
	 * @return
	 */
	public int getSamplingRate() {
		return samplingRate;
	}

	public boolean isDecodable() {
		return decodable;
	}

	/**
	 *
	 * @param bitRate
	 */
	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 *
	 * @param channels
	 */
	public void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 *
	 * @param decoder
	 */
	public void setDecoder(String decoder) {
		this.decoder = decoder;

		try {
			String decoding = getDecoderFormat();
			// If the format lookup throws, decodable keeps the value it had before.
			decodable = JobFactory.getInstance().isDecodable(decoding);
		} catch (Exception e) {
			// decodable keeps its previous value
		}
	}

	/**
	 *
	 * @param rate
	 */
	public void setSamplingRate(int rate) {
		samplingRate = rate;
	}

	/**
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rt;
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(" (");
		sb.append("decoder=");
		sb.append(decoder);
		sb.append(", samplingRate=");
		sb.append(samplingRate);
		sb.append(", channels=");
		sb.append(channels);
		sb.append(", bitRate=");
		sb.append(bitRate);

		sb.append(")");

		rt = sb.toString();
		return rt;
	}

}
