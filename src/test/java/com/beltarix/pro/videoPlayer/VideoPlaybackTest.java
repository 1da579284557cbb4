package com.beltarix.pro.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Seed;

/**
 * A video found by the large-files tool opens in the app's player, which starts playing it at
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    @Test
    public void largeFilesVideoTapPlaysItInTheAppPlayer() {
        Seed.file("Movies/holiday.mp4", 20L << 20);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(1);

        main.findViewById(R.id.card_view_large_files).performClick();
        Seed.idle(2);
        RecyclerView list = main.findViewById(R.id.large_files_list);
        list.getChildAt(0).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getData().toString().endsWith("holiday.mp4"));
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        Player player = ((StyledPlayerView) controller.get().findViewById(R.id.playerView)).getPlayer();
        assertEquals(play.getData(), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
    }
}
