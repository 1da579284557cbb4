/*
 * Holds the fixed fields of a FLAC stream-info block plus an optional seek table and metadata, and
 * derives playback values from them. The public constructor reads the fields from a byte array in
 * a fixed sequence. The with* methods return new instances that copy every field and change only
 * the seek table or the merged metadata, so an instance never changes after construction. The
 * other methods turn the fields into a frame-size bound, a sample index, a duration or a Format.
 */
package media.extractor;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.flac.PictureFrame;

import java.util.Collections;
import java.util.List;

import util.ParsableBitArray;
import util.Util;

/**
 * Information parsed from a FLAC stream info metadata block in a FLAC stream.
 */
public final class FlacStreamInfo {

  /**
   * A seek table within a FLAC stream.
   */
  public static class SeekTable {

    /**
     * Seek point positions.
     */
    public final long[] positions;
    /**
     * Corresponding times in microseconds.
     */
    public final long[] timesUs;

    /**
     * Stores the given arrays as they are, without copying; positions[i] pairs with timesUs[i].
     */
    public SeekTable(long[] positions, long[] timesUs) {
      this.positions = positions;
      this.timesUs = timesUs;
    }

  }

  public final int minBlockSize;
  public final int maxBlockSize;
  public final int minFrameSize;
  public final int maxFrameSize;
  public final int sampleRate;
  public final int sampleRateCode;
  public final int channels;
  public final int bitsPerSample;
  public final int bitsPerSampleCode;
  public final long totalSamples;
  @Nullable public final SeekTable seekTable;

  @Nullable private final Metadata metadata;

  /**
   * Parses the FLAC stream info data and constructs a new {@code FlacStreamInfo} instance.
   *
   * @param data The FLAC stream info data to be parsed.
   * @param offset The offset of the stream info data within {@code data}.
   */
  public FlacStreamInfo(byte[] data, int offset) {
    ParsableBitArray scratch = new ParsableBitArray(data);
    // Skip to the stream info block, then read its fixed-width bit fields.
    scratch.p(offset * 8);
    // These reads follow the field order of the block; reordering them would assign the wrong bits
    // to each field.
    minBlockSize = scratch.h(16);
    maxBlockSize = scratch.h(16);
    minFrameSize = scratch.h(24);
    maxFrameSize = scratch.h(24);
    sampleRate = scratch.h(20);
    sampleRateCode = sampleRateToCode(sampleRate);
    // The stored values are one less than the real ones: a stored 1 gives 2 channels, and a stored
    // 15 for bit depth gives 16 bits.
    channels = scratch.h(3) + 1;
    bitsPerSample = scratch.h(5) + 1;
    bitsPerSampleCode = bitsPerSampleToCode(bitsPerSample);
    totalSamples = scratch.j(36);

    // A freshly parsed instance has neither; the with* methods add them later.
    seekTable = null;
    metadata = null;
  }

  /**
   * Both codes are recomputed from the rate and bit depth instead of being passed in, so they
   * always match those fields.
   */
  private FlacStreamInfo(
      int minBlockSize,
      int maxBlockSize,
      int minFrameSize,
      int maxFrameSize,
      int sampleRate,
      int channels,
      int bitsPerSample,
      long totalSamples,
      @Nullable SeekTable seekTable,
      @Nullable Metadata metadata) {
    this.minBlockSize = minBlockSize;
    this.maxBlockSize = maxBlockSize;
    this.minFrameSize = minFrameSize;
    this.maxFrameSize = maxFrameSize;
    this.sampleRate = sampleRate;
    this.sampleRateCode = sampleRateToCode(sampleRate);
    this.channels = channels;
    this.bitsPerSample = bitsPerSample;
    this.bitsPerSampleCode = bitsPerSampleToCode(bitsPerSample);
    this.totalSamples = totalSamples;
    this.seekTable = seekTable;
    this.metadata = metadata;
  }

  public FlacStreamInfo withSeekTable(@Nullable SeekTable seekTable) {
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        metadata);
  }

  /**
   * The comment-derived metadata is merged onto any existing metadata through appendMetadata.
   */
  public FlacStreamInfo withVorbisComments(List<String> vorbisComments) {
    Metadata metadata = appendMetadata(TempCategory.fromVorbisComments(vorbisComments));
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        metadata);
  }

  public FlacStreamInfo withPictureFrames(List<PictureFrame> pictureFrames) {
    Metadata metadata = appendMetadata(new Metadata(pictureFrames));
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        metadata);
  }

  public long getMaxFrameSizeEstimate() {
    long maxDecodedFrameSize;
    // With a known max frame size, the result is the midpoint plus one: min 100 and max 300 give
    // 201.
    if (maxFrameSize > 0) {
      maxDecodedFrameSize = ((long) minFrameSize + maxFrameSize) / 2 + 1;
    } else {
      int blockSizeEstimate;
      // Block size may be variable, so estimate the block size only if we know it's constant.
      if (minBlockSize != maxBlockSize || minBlockSize <= 0) {
        // Fall back to a default block size.
        blockSizeEstimate = 4096;
      } else {
        blockSizeEstimate = minBlockSize;
      }
      // The uncompressed size of one block plus 64, computed in int arithmetic: 4096 samples, 2
      // channels and 16 bits give 4096*2*16/8+64 = 16448.
      maxDecodedFrameSize = (blockSizeEstimate * channels * bitsPerSample) / 8 + 64;
    }
    return maxDecodedFrameSize;
  }

  public long getSampleIndexForTimeUs(long timeUs) {
    // Example: 2,000,000 µs at 44100 Hz gives sample 88200.
    long sampleIndex = (timeUs * sampleRate) / 1000000;
    // Clamp to the range of valid sample indices.
    return Util.q(sampleIndex, 0, totalSamples - 1);
  }

  /**
   * Example: 441000 samples at 44100 Hz give 10,000,000 µs.
   */
  public long getDurationUs() {
    // An unknown total sample count gives an unset duration.
    return (totalSamples == 0)
        ? -9223372036854775807L
        : (totalSamples * 1000000L) / sampleRate;
  }

  /**
   * Writes into the caller's array in place, so the caller sees the change; the array needs at
   * least five bytes.
   */
  public Format createFormat(
      byte[] streamMarkerAndInfoBlock,
      @Nullable Metadata id3Metadata) {
    // Set the last-metadata-block flag.
    streamMarkerAndInfoBlock[4] = (byte) 0x80;
    // A stored max frame size of 0 is passed on as -1.
    int maxDecodedFrameSize = maxFrameSize > 0 ? maxFrameSize : -1;
    Metadata metadata = appendMetadata(id3Metadata);
    return new Format.Builder()
        .e0("audio/flac")
        .W(maxDecodedFrameSize)
        .H(channels)
        .f0(sampleRate)
        .T(Collections.singletonList(streamMarkerAndInfoBlock))
        .X(metadata)
        .E();
  }

  @Nullable
  public Metadata appendMetadata(@Nullable Metadata otherMetadata) {
    // Returns otherMetadata unchanged when this instance holds none; otherwise returns the result
    // of metadata.b applied to otherMetadata.
    return metadata != null ? metadata.b(otherMetadata) : otherMetadata;
  }

  /**
   * Listed rates map to fixed codes (44100 gives 0x9), and any other rate gives -1.
   */
  private static int sampleRateToCode(int sampleRate) {
    switch (sampleRate) {
      case 8000:
        return 0x4;
      case 88200:
        return 0x1;
      case 176400:
        return 0x2;
      case 192000:
        return 0x3;
      case 16000:
        return 0x5;
      case 22050:
        return 0x6;
      case 24000:
        return 0x7;
      case 32000:
        return 0x8;
      case 44100:
        return 0x9;
      case 48000:
        return 0xA;
      case 96000:
        return 0xB;
      default:
        return -1;
    }
  }

  /**
   * Same pattern for bit depth: 16 gives 0x4, and an unlisted depth such as 32 gives -1.
   */
  private static int bitsPerSampleToCode(int bitsPerSample) {
    switch (bitsPerSample) {
      case 8:
        return 0x1;
      case 12:
        return 0x2;
      case 16:
        return 0x4;
      case 20:
        return 0x5;
      case 24:
        return 0x6;
      default:
        return -1;
    }
  }
}
