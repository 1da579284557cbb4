package com.beltarix.pro.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The video player opens on the file it is given and starts playing it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    @Test
    public void playsTheFileItIsOpenedWith() {
        Uri video = Uri.parse("file:///sdcard/Movies/holiday.mp4");
        Intent intent = new Intent(Application.getAppContext(), PlayVideoActivity.class).setData(video);
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();

        Player player = ((StyledPlayerView) controller.get().findViewById(R.id.playerView)).getPlayer();
        assertEquals(video, player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
    }
}
