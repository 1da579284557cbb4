package media.extractor;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;

import id3.Id3Decoder;

import java.io.EOFException;
import java.io.IOException;

import util.ParsableByteArray;

/**
 * Facilitates extracting ID3 data by peeking during extractor sniffing.
 */
public final class Id3Peeker {

  private final ParsableByteArray headerBuffer;

  public Id3Peeker() {
    // Room for one 10-byte ID3 header.
    headerBuffer = new ParsableByteArray(10);
  }

  /**
   * Peeks over all consecutive ID3 tags at the start but decodes only the first. Returns null if
   * the input does not start with one. The peek position is left just past the last tag.
   */
  @Nullable
  public Metadata peekId3Metadata(ExtractorInput input,
                                  @Nullable Id3Decoder.FramePredicate id3FrameFilter)
      throws IOException {
    Metadata metadata = null;
    int peekedId3Bytes = 0;
    while (true) {
      try {
        input.peekFully(headerBuffer.d(), 0, 10);
      } catch (EOFException e) {
        // We're parsing the end of the stream.
        break;
      }

      headerBuffer.P(0);
      int id = headerBuffer.G();
      // "ID3" read as a 24-bit value.
      if (id != 4801587) {
        break;
      }

      headerBuffer.Q(3); // Skip major version, minor revision and flags.
      int framesLength = headerBuffer.C();
      // The stored size excludes the 10-byte header, e.g. a size of 1000 gives a 1010-byte tag.
      int tagLength = 10 + framesLength;
      if (metadata == null) {
        byte[] id3Data = new byte[tagLength];
        System.arraycopy(headerBuffer.d(), 0, id3Data, 0, 10);
        input.peekFully(id3Data, 10, framesLength);
        metadata = new Id3Decoder(id3FrameFilter).e(id3Data, tagLength);
      } else {
        // Later tags are skipped without decoding, but they still count toward the peeked length.
        input.advancePeekPosition(framesLength);
      }
      peekedId3Bytes += tagLength;
    }

    // Reset the peek position.
    input.resetPeekPosition();
    // Skip the peeked data if there is any.
    input.advancePeekPosition(peekedId3Bytes);
    return metadata;
  }

}
