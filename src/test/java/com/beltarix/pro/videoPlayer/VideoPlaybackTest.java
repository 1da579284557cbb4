package com.beltarix.pro.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import host.Screens;
import host.Seed;

/**
 * A video found by the large-files tool opens in the app's player, which reads it and gets ready
 * to play it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    @Test
    public void largeFilesVideoTapPlaysItInTheAppPlayer() {
        // The device's H.264 decoder: Robolectric's codec hands each sample on as a frame.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel62;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder("avc.decoder", new ShadowMediaCodec.CodecConfig(64 * 48 * 3, 64 * 48 * 3,
                (in, out) -> out.put(in)));
        // Half a second of 64x48 video, padded past the tool's 10 MB.
        Seed.video("Movies/holiday.mp4", 11L << 20);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(1);

        main.findViewById(R.id.card_view_large_files).performClick();
        Seed.idle(2);
        RecyclerView list = main.findViewById(R.id.large_files_list);
        list.getChildAt(0).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        ExoPlayer player = (ExoPlayer) ((StyledPlayerView) controller.get().findViewById(R.id.playerView)).getPlayer();
        Screens.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(64, player.getVideoFormat().width);
        controller.pause().stop().destroy();
    }
}
