/*
 * Plain stand-in for the native FFmpegMediaPlayer, which no registry serves: it is Android's MediaPlayer.
 */
package wseemann.media;

import android.media.MediaPlayer;

public class FFmpegMediaPlayer extends MediaPlayer {
}
