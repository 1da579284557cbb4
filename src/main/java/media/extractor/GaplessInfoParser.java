package media.extractor;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.Util;

/**
 * Holds gapless playback information.
 */
public final class GaplessInfoParser {

  /**
   * A leading space, then three 8-digit hex groups. Only the second and third are captured, e.g. "
   * 00000000 00000210 00000A1C" gives delay 528 and padding 2588.
   */
  private static final Pattern gaplessPattern = Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

  // -1 marks a value that has not been set.
  public int encoderDelay = -1;
  public int encoderPadding = -1;

  /**
   * Returns true if both encoder delay and padding have been set by a previous call to
   * {@link #parseMetadata(Metadata)} or {@link #setFromPackedValue(int)}.
   */
  public boolean hasGaplessInfo() {
    return encoderDelay != -1 && encoderPadding != -1;
  }

  /**
   * Parses {@code metadata} for iTunes style encoder delay and padding info.
   *
   * <p>Invalid values are not stored.
   *
   * @param metadata Metadata to be parsed.
   * @return {@code true} if valid gapless info was found, {@code false} otherwise.
   */
  public boolean parseMetadata(Metadata metadata) {
    // The first entry that yields valid values ends the search; later entries are not examined.
    for (int i = 0; i < metadata.f(); i++) {
      Metadata.Entry entry = metadata.d(i);
      if (entry instanceof CommentFrame) {
        CommentFrame frame = (CommentFrame) entry;
        if ("iTunSMPB".equals(frame.c) && parseSmpbComment(frame.d)) {
          return true;
        }
      } else if (entry instanceof InternalFrame) {
        InternalFrame frame = (InternalFrame) entry;
        if ("com.apple.iTunes".equals(frame.b)
            && "iTunSMPB".equals(frame.c) && parseSmpbComment(frame.d)) {
          return true;
        }
      }
    }

    return false;
  }

  private boolean parseSmpbComment(String comment) {
    Matcher matcher = gaplessPattern.matcher(comment);
    if (matcher.find()) {
      try {
        // Eight hex digits can exceed Integer.MAX_VALUE, e.g. FFFFFFFF. parseInt then throws, and
        // the fields keep their old values.
        int encoderDelay = Integer.parseInt(Util.j(matcher.group(1)), 16);
        int encoderPadding = Integer.parseInt(Util.j(matcher.group(2)), 16);
        // Both values being zero counts as no gapless info, and the fields are left as they were.
        if (encoderDelay > 0 || encoderPadding > 0) {
          this.encoderDelay = encoderDelay;
          this.encoderPadding = encoderPadding;
          return true;
        }
      } catch (NumberFormatException ignored) {
        // Do nothing.
      }
    }
    return false;
  }

  /**
   * Updates internal state from packed value specifying gapless information.
   *
   * <p>The encoder padding is taken from the low 12 bits and the encoder delay from the bits above.
   *
   * @param gaplessValue A packed integer value specifying the gapless information.
   * @return {@code true} if gapless info is extracted, {@code false} otherwise.
   */
  public boolean setFromPackedValue(int gaplessValue) {
    // e.g. 2165276 (0x210A1C) gives delay 528 and padding 2588.
    int encoderDelay = gaplessValue >> 12;
    int encoderPadding = gaplessValue & 0xFFF;
    // Rejected only when neither part is positive; the fields then keep their old values.
    if (encoderDelay <= 0 && encoderPadding <= 0) {
      return false;
    }
    this.encoderDelay = encoderDelay;
    this.encoderPadding = encoderPadding;
    return true;
  }
}
