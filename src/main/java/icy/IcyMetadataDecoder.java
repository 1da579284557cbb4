/*
 * Decodes ICY stream metadata blocks into an ExoPlayer IcyInfo entry. The bytes are decoded as
 * UTF-8, falling back to ISO-8859-1, then key='value'; pairs are scanned and StreamTitle and
 * StreamUrl are kept, matched case-insensitively. The raw bytes are always stored in IcyInfo, even
 * when text decoding fails and the title and URL are null.
 */
package icy;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import text.Charsets;
import text.StringUtil;

import metadata.CategoryItem;
import metadata.MetadataDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends MetadataDecoder {
    /**
     * Non-greedy groups, so each match ends at the first "';" after a key; a value containing "';"
     * is cut short there.
     */
    private static final Pattern kvPattern = Pattern.compile("(.+?)='(.*?)';", 32);

    /**
     * Decoders are stateful and reused across calls, so each path in decodeText resets the one it
     * used.
     */
    private final CharsetDecoder utf8Decoder;
    private final CharsetDecoder fallbackDecoder;

    public IcyMetadataDecoder() {
        this.utf8Decoder = Charsets.UTF_8.newDecoder();
        this.fallbackDecoder = Charsets.ISO_8859_1.newDecoder();
    }

    /**
     * Every path rewinds the buffer, so decode can then copy the raw bytes from the start; returns
     * null only when both charsets fail.
     */
    @Nullable
    private String decodeText(ByteBuffer data) {
        String decodedString;
        try {
            decodedString = this.utf8Decoder.decode(data).toString();
        } catch (CharacterCodingException e) {
            this.utf8Decoder.reset();
            ((Buffer) data).rewind();
            try {
                return this.fallbackDecoder.decode(data).toString();
            } catch (CharacterCodingException fallbackDecodingException) {
                return null;
            } finally {
                this.fallbackDecoder.reset();
                ((Buffer) data).rewind();
            }
        } catch (Throwable t) {
            // Any other failure still resets the decoder and rewinds the buffer before being
            // rethrown.
            this.utf8Decoder.reset();
            ((Buffer) data).rewind();
            throw t;
        }
        this.utf8Decoder.reset();
        ((Buffer) data).rewind();
        return decodedString;
    }

    @Override
    protected Metadata decode(CategoryItem categoryItem, ByteBuffer data) {
        String decodedData = decodeText(data);
        // Depends on the rewind in decodeText: copies from position 0 up to the limit.
        byte[] buffer = new byte[data.limit()];
        data.get(buffer);
        String title = null;
        if (decodedData == null) {
            return new Metadata(new IcyInfo(buffer, null, null));
        }
        // Example: "StreamTitle='Song';StreamUrl='x';" gives title "Song" and url "x".
        Matcher matcher = kvPattern.matcher(decodedData);
        String url = null;
        int start = 0;
        while (matcher.find(start)) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key != null) {
                // Keys are lowercased so any casing matches; a later duplicate key overwrites the
                // earlier value, and unknown keys are ignored.
                switch (StringUtil.toLowerCase(key)) {
                    case "streamurl":
                        url = value;
                        break;
                    case "streamtitle":
                        title = value;
                        break;
                    default:
                }
            }
            // The next search starts where this match ended, so pairs are read left to right
            // without overlap.
            start = matcher.end();
        }
        return new Metadata(new IcyInfo(buffer, title, url));
    }
}
