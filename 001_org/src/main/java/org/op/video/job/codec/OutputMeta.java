package org.op.video.job.codec;

import org.op.tools.misc.StringTools;
import org.op.video.job.Job;

public class OutputMeta
{
  private final Job job;
  /**
   * The fields start as empty strings. hasData still guards against null, since
   * StringTools.normalize may return a different stored value.
   */
  private String          title     = "";
  private String          artist    = "";
  private String          copyright = "";
  private String          comment   = "";
  private boolean         enabled   = false;

  public OutputMeta(final Job job)
  {
    super();
    this.job = job;
  }

  public String getArtist()
  {
    return artist;
  }

  public String getComment()
  {
    return comment;
  }

  public String getCopyright()
  {
    return copyright;
  }

  public String getTitle()
  {
    return title;
  }

  public boolean hasData()
  {
    // A field counts only if it is non-null, not blank after trimming, and not the text "null" in
    // any case. For example, a title of "  " with an artist of "NULL" and the other fields empty
    // gives false.
    if (artist != null && artist.trim().length() > 0 && !artist.equalsIgnoreCase("null") || comment != null && comment.trim().length() > 0 && !comment.equalsIgnoreCase("null") || copyright != null && copyright.trim().length() > 0 && !copyright.equalsIgnoreCase("null") || title != null && title.trim().length() > 0 && !title.equalsIgnoreCase("null"))
    {
      return true;
    }
    return false;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * The setter returns the stored, normalized value, which may differ from the argument. Callers
   * can use it to show what was actually kept.
   */
  public String setArtist(final String artist)
  {
    final String value = StringTools.normalize(artist);
    if (!StringTools.equalsStr(this.artist, value))
    {
      this.artist = value;
      job.changed(false);
    }
    return this.artist;
  }

  public String setComment(final String comment)
  {
    final String value = StringTools.normalize(comment);
    if (!StringTools.equalsStr(this.comment, value))
    {
      this.comment = value;
      job.changed(false);
    }
    return this.comment;
  }

  public String setCopyright(final String copyright)
  {
    final String value = StringTools.normalize(copyright);
    if (!StringTools.equalsStr(this.copyright, value))
    {
      this.copyright = value;
      job.changed(false);
    }
    return this.copyright;
  }

  public void setEnabled(final boolean enabled)
  {
    // A change to the enabled flag also notifies the job; setting the same value again does
    // nothing.
    if (enabled != this.enabled)
    {
      this.enabled = enabled;
      job.changed(false);
    }
  }

  public String setTitle(final String title)
  {
    final String value = StringTools.normalize(title);
    if (!StringTools.equalsStr(this.title, value))
    {
      this.title = value;
      job.changed(false);
    }
    return this.title;
  }
}
