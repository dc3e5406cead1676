package org.op.video.filter;

import java.awt.Color;
import java.awt.Font;

import org.op.video.job.Job;

/**
 * Text settings for an overlay; the setters for text, text color, font and alignment mark the job
 * changed when a job is attached.
 */
public class FormattedText {
	public static final Color	DEFAULT_COLOR_TEXT		= Color.black;
	public static final Color	DEFAULT_COLOR_STROKE		= Color.white;
	private String	text						= "";
	private Color	textColor					= DEFAULT_COLOR_TEXT;
	
	private Color	strokeColor					= DEFAULT_COLOR_STROKE;
	private int		hAlign						= 0;
	/**
	 * Default vertical alignment 3, matching the top code used for watermark alignment.
	 */
	private int		vAlign						= 3;
	
	public static final int DEFAULT_FONT_SIZE = 48;
	private Font	font						= new Font(Font.SANS_SERIF, Font.PLAIN, DEFAULT_FONT_SIZE);
	
	/**
	 * assigned job<br>
	 * nullable !
	 */
	private final Job	job;
	
	/** the stroke */
	private boolean		stroke						= false;
	
	public FormattedText(Job job) {
		this.job = job;
		// Sending the initial text through setText already marks the attached job changed at
		// construction.
		setText("");
	}
	
	public FormattedText(Job job, String text) {
		this.job = job;
		setText(text);
	}
	
	/**
	 * Takes a copy of the text color and font; the stroke color is not copied, and the job is not
	 * flagged changed.
	 */
	public void copyFrom(FormattedText src) {
		if (src == null) {
			return;
		}
		textColor = new Color(src.getColorText().getRGB());
		vAlign = src.vAlign;
		hAlign = src.hAlign;
		text = String.valueOf(src.text);
		font = src.getFont().deriveFont(src.getFont().getSize2D());
		stroke = src.stroke;
	}
	
	/**
	 * @return the colorStroke
	 */
	public Color getColorStroke() {
		return strokeColor;
	}
	
	/**
	 * @return the colorText
	 */
	public Color getColorText() {
		return textColor;
	}
	
	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * @return the hAlign
	 */
	public int gethAlign() {
		return hAlign;
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @return the vAlign
	 */
	public int getvAlign() {
		return vAlign;
	}
	
	/**
	 * @return the stroke
	 */
	public boolean isStroke() {
		return stroke;
	}
	
	/** @param value the colorStroke to set */
	public void setColorStroke(Color value) {
		strokeColor = value;
	}
	
	/** @param value the colorText to set */
	public void setColorText(Color value) {
		textColor = value;
		if (job != null) {
			job.changed(true);
		}
	}
	
	/** @param value the font to set */
	public void setFont(Font value) {
		font = value;
		if (job != null) {
			job.changed(true);
		}
	}
	
	/** @param value the hAlign to set */
	public void sethAlign(int value) {
		hAlign = value;
		if (job != null) {
			job.changed(true);
		}
	}
	
	/** @param value the stroke to set */
	public void setStroke(boolean value) {
		this.stroke = value;
	}
	
	/** @param value the text to set */
	public void setText(String value) {
		text = value;
		if (job != null) {
			job.changed(true);
		}
	}
	
	/** @param value the vAlign to set */
	public void setvAlign(int value) {
		vAlign = value;
		if (job != null) {
			job.changed(true);
		}
	}
	
}
