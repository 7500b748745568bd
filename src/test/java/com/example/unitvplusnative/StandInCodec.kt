package com.example.unitvplusnative

import android.media.MediaFormat
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Test side stand-in for the device's AAC decoder, which Robolectric lacks: a plain pass-through
 * codec that turns each AAC frame into one frame of silent 16-bit stereo PCM (1024 samples x 2
 * channels x 2 bytes), so ExoPlayer reaches STATE_READY and plays the stand-in's silent ADTS audio.
 * Robolectric clears its codec lists after every test: call install() in each test, before the
 * player is built.
 */
object StandInCodec {
    /**
     * The same name is used for the codec list entry and the shadow decoder, which ties them
     * together.
     */
    private const val NAME = "standin.audio.aac"
    /**
     * Each frame is 1024 samples x 2 channels x 2 bytes = 4096 bytes.
     */
    private const val PCM_BYTES_PER_FRAME = 1024 * 2 * 2

    fun install() {
        // "audio/mp4a-latm" is the AAC MIME type ExoPlayer looks up decoders for.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mp4a-latm") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(NAME)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build()
        )
        // ShadowMediaCodec finds a decoder by codec name, the way ExoPlayer creates it.
        ShadowMediaCodec.addDecoder(NAME, ShadowMediaCodec.CodecConfig(8192, PCM_BYTES_PER_FRAME) { input, output ->
            if (input.hasRemaining()) {
                // The whole input is consumed; an AAC frame is never split.
                input.position(input.limit())
                // The frame is all zero bytes, so the output is silence.
                output.put(ByteArray(PCM_BYTES_PER_FRAME))
            }
        })
        // ExoPlayer keeps decoder look-ups for the JVM's life; an earlier test may have found none.
        MediaCodecUtil.clearDecoderInfoCache()
    }
}
