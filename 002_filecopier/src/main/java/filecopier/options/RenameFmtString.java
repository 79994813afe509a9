package filecopier.options;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The format that renamed files get between their name and extension, with its preview for one
 * calendar. Each conversion of the user's format that takes an argument is bound to the one
 * calendar, so "_%tY%tm%td" formats as "_%1$tY%1$tm%1$td".
 */
public class RenameFmtString {
  /**
   * A "%" followed by nothing that names an argument: "%%" and "%n" take none, and "%2$" or "%<"
   * already name one.
   */
  private static final Pattern conversion = Pattern.compile( "%(%|n|\\d+\\$|<)?" );

  private String renameFmtString = null;
  private String internalFmtString = null;
  private String previewRenameFmtString = null;
  private Calendar cal = null;

  public RenameFmtString ( String renameFmtString, Calendar cal ) {
    this.cal = cal;
    this.renameFmtString = renameFmtString;
    this.internalFmtString = toInternalFmtString( renameFmtString );
    validateRenameFmtString( cal );
  }

  /**
   * @return the format as the user wrote it
   */
  public String getRenameFmtString () {
    return renameFmtString;
  }

  /**
   * @return the format applied to the held calendar, or null when it could not be applied
   */
  public String getPreviewRenameFmtString () {
    return previewRenameFmtString;
  }

  /**
   * Takes a new format and recomputes the preview. A format that Formatter rejects throws its
   * IllegalFormatException and leaves the held format and preview as they were.
   */
  public void setRenameFmtString ( String renameFmtString ) {
    String internalFmtString = toInternalFmtString( renameFmtString );
    this.previewRenameFmtString = String.format( internalFmtString, cal );
    this.renameFmtString = renameFmtString;
    this.internalFmtString = internalFmtString;
  }

  /**
   * Moves the calendar to the given time zone and recomputes the preview.
   */
  public void validateRenameFmtString ( TimeZone timeZone ) {
    cal.setTimeZone( timeZone );
    validateRenameFmtString( cal );
  }

  /**
   * Takes the calendar, for example set to a file's last-modified time, and recomputes the
   * preview.
   */
  public void validateRenameFmtString ( Calendar cal ) {
    this.cal = cal;
    this.previewRenameFmtString = Options.validateRenameFmtString( internalFmtString, cal );
  }

  private static String toInternalFmtString ( String renameFmtString ) {
    Matcher m = conversion.matcher( renameFmtString );
    StringBuffer sb = new StringBuffer();
    while ( m.find() ) {
      m.appendReplacement( sb, Matcher.quoteReplacement( m.group( 1 ) == null ? "%1$" : m.group() ) );
    }
    m.appendTail( sb );
    return sb.toString();
  }
}
