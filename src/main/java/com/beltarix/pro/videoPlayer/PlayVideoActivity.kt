/*
 * Plays the video at the launching intent's data URI and ties the player's life to the activity
 * lifecycle. On API 24 and up the player is created in onStart and released in onStop, so it keeps
 * running while visible in multi-window mode. Below 24 this happens in onResume and onPause
 * instead.
 */
package com.beltarix.pro.videoPlayer

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.beltarix.pro.R

class PlayVideoActivity : AppCompatActivity() {

    private lateinit var playerView: StyledPlayerView
    private var player: ExoPlayer? = null

    private fun startPlayback(uri: Uri?) {
        player = ExoPlayer.Builder(this).build()
        // The MIME type is always set to MP4, whatever the URI actually points at.
        val mediaItem = MediaItem.Builder().setUri(uri).setMimeType("application/mp4").build()
        val factory = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(this))
        val mediaSource = factory.createMediaSource(mediaItem)
        player?.setMediaSource(mediaSource)
        player?.playWhenReady = true
        // Window 0 at position 0 means each newly built player starts from the beginning.
        player?.seekTo(0, 0)
        player?.prepare()
        playerView.player = player
    }

    private fun releasePlayer() {
        // Returns early when there is no player, so repeated release calls do nothing.
        player ?: return
        player?.release()
        player = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        playerView = findViewById(R.id.playerView)
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startPlayback(intent?.data)
        }
    }

    override fun onResume() {
        super.onResume()
        // On API 24 and up, a player is built here only if onStart left none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || player == null) {
            startPlayback(intent?.data)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }
    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }
}
