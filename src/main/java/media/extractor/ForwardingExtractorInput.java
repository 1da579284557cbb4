/*
 * Wraps another ExtractorInput and passes every call through with the same arguments, returning
 * its result and letting its IOExceptions propagate. Read position, peek position and length all
 * belong to the wrapped input, so calls through this object and direct calls on the wrapped input
 * move the same state. A subclass can override single methods and inherit the rest.
 */
package media.extractor;

import java.io.IOException;

/**
 * An {@link ExtractorInput} that forwards all of the methods to {@code input}.
 */
public class ForwardingExtractorInput implements ExtractorInput {

  /**
   * Not null-checked; a null input makes every later call throw NullPointerException.
   */
  private final ExtractorInput input;

  public ForwardingExtractorInput(ExtractorInput input) {
    this.input = input;
  }

  @Override
  public long getPosition() {
    return input.getPosition();
  }

  @Override
  public long getLength() {
    return input.getLength();
  }

  @Override
  public long getPeekPosition() {
    return input.getPeekPosition();
  }

  @Override
  public void resetPeekPosition() {
    input.resetPeekPosition();
  }

  @Override
  public boolean advancePeekPosition(int length, boolean allowEndOfInput)
      throws IOException {
    // Each overload forwards on its own, so a subclass that overrides one overload does not change
    // the other.
    return input.advancePeekPosition(length, allowEndOfInput);
  }

  @Override
  public void advancePeekPosition(int length) throws IOException {
    input.advancePeekPosition(length);
  }

  @Override
  public int read(byte[] target, int offset, int length) throws IOException {
    return input.read(target, offset, length);
  }

  @Override
  public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
      throws IOException {
    return input.readFully(target, offset, length, allowEndOfInput);
  }

  @Override
  public void readFully(byte[] target, int offset, int length) throws IOException {
    input.readFully(target, offset, length);
  }

  @Override
  public int skip(int length) throws IOException {
    return input.skip(length);
  }

  @Override
  public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
      throws IOException {
    return input.peekFully(target, offset, length, allowEndOfInput);
  }

  @Override
  public void peekFully(byte[] target, int offset, int length) throws IOException {
    input.peekFully(target, offset, length);
  }

  @Override
  public void skipFully(int length) throws IOException {
    input.skipFully(length);
  }

  @Override
  public int c(byte[] target, int offset, int length) throws IOException {
    return input.c(target, offset, length);
  }
}
