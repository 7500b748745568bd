// The project's stand-in for the outside servers (not the real services): the media it plays,
// made here rather than stored. An AAC-LC ADTS stream of silent frames (44100 Hz, stereo, 1024
// samples a frame), and live HLS packed-audio segments (an ID3 PRIV timestamp, then ADTS frames).
package com.example.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdtsAudio {
    static final int RATE = 44100;
    static final int SAMPLES_PER_FRAME = 1024;
    /** Frames in one live segment: 172 x 1024 / 44100 = 3.994 s. */
    static final int SEGMENT_FRAMES = 172;
    static final double SEGMENT_SECONDS = SEGMENT_FRAMES * (double) SAMPLES_PER_FRAME / RATE;
    /** Complete segments listed in a live playlist. */
    static final int WINDOW = 5;

    /**
     * raw_data_block() of a silent stereo frame: a channel pair element with a common window of
     * zero scale-factor bands, so no section, scale-factor or spectral data follows, then END.
     */
    private static final byte[] SILENT_BLOCK = bits(
            "001" + "0000"                          // id_syn_ele = CPE, element_instance_tag = 0
            + "1"                                   // common_window
            + "0" + "00" + "0" + "000000" + "0"     // ics_info: reserved, ONLY_LONG_SEQUENCE, sine window, max_sfb 0, no prediction
            + "00"                                  // ms_mask_present = 0
            + "01100100" + "0" + "0" + "0"          // channel 1: global_gain 100; no pulse, TNS or gain-control data
            + "01100100" + "0" + "0" + "0"          // channel 2: the same
            + "111");                               // id_syn_ele = END, then zero bits to the byte boundary
    private static final byte[] FRAME = frame();
    private static final Map<Integer, byte[]> BY_SECONDS = new ConcurrentHashMap<>();

    private AdtsAudio() {}

    private static byte[] bits(String s) {
        byte[] out = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '1') out[i / 8] |= (byte) (0x80 >>> (i % 8));
        return out;
    }

    /** A 7-byte ADTS header (MPEG-4, no CRC, AAC LC, 44100 Hz, 2 channels) and the silent block. */
    private static byte[] frame() {
        int len = 7 + SILENT_BLOCK.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;                                  // syncword
        f[1] = (byte) 0xF1;                                  // syncword, ID 0, layer 0, protection_absent 1
        f[2] = (byte) ((1 << 6) | (4 << 2) | (2 >> 2));      // profile LC (object type 2 - 1), 44100 Hz index 4, channels high bit
        f[3] = (byte) (((2 & 3) << 6) | ((len >> 11) & 3));  // channels low bits, frame_length bits 12-11
        f[4] = (byte) ((len >> 3) & 0xFF);                   // frame_length bits 10-3
        f[5] = (byte) (((len & 7) << 5) | 0x1F);             // frame_length bits 2-0, buffer fullness 0x7FF (VBR)
        f[6] = (byte) 0xFC;                                  // buffer fullness, one raw data block
        System.arraycopy(SILENT_BLOCK, 0, f, 7, SILENT_BLOCK.length);
        return f;
    }

    static byte[] frames(int count) {
        byte[] out = new byte[count * FRAME.length];
        for (int i = 0; i < count; i++) System.arraycopy(FRAME, 0, out, i * FRAME.length, FRAME.length);
        return out;
    }

    /** A progressive ADTS file lasting the given number of seconds (rounded up to whole frames). */
    static byte[] seconds(int seconds) {
        return BY_SECONDS.computeIfAbsent(seconds,
                s -> frames((int) Math.ceil(s * (double) RATE / SAMPLES_PER_FRAME)));
    }

    /** Number of the live segment being "recorded" now; segments are counted from the Unix epoch. */
    static long liveSequence(long nowMillis) {
        return (long) (nowMillis / 1000.0 / SEGMENT_SECONDS);
    }

    /** A live media playlist (no ENDLIST) of the last complete segments; URIs are prefix + seq + ".aac". */
    static String livePlaylist(String prefix, long nowMillis) {
        long first = liveSequence(nowMillis) - WINDOW;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((int) Math.ceil(SEGMENT_SECONDS)).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long seq = first; seq < first + WINDOW; seq++) {
            sb.append(String.format(java.util.Locale.ROOT, "#EXTINF:%.5f,\n", SEGMENT_SECONDS)).append(prefix).append(seq).append(".aac\n");
        }
        return sb.toString();
    }

    /** One packed-audio segment: ID3 PRIV transportStreamTimestamp (90 kHz, 33 bits), then its frames. */
    static byte[] segment(long seq) {
        long samples = seq * SEGMENT_FRAMES * SAMPLES_PER_FRAME;
        long ticks = (samples * 900 / 441) & ((1L << 33) - 1); // samples * 90000 / 44100
        byte[] owner = "com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.ISO_8859_1);
        int frameSize = owner.length + 1 + 8;
        // Both sizes are below 128, where a syncsafe integer reads the same as a plain one.
        ByteBuffer id3 = ByteBuffer.allocate(10 + 10 + frameSize)
                .put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put((byte) 4).put((byte) 0).put((byte) 0)
                .putInt(10 + frameSize)
                .put("PRIV".getBytes(StandardCharsets.ISO_8859_1)).putInt(frameSize).putShort((short) 0)
                .put(owner).put((byte) 0).putLong(ticks);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(id3.array());
        out.writeBytes(frames(SEGMENT_FRAMES));
        return out.toByteArray();
    }
}
