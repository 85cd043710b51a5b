/*
 * Deferred playback starter that VideoPlayerView.startPlayback posts four seconds after binding
 * the output view. It attaches the output views, builds a Media from the view's LibVLC and stream
 * URL, and hands that Media to the view's MediaPlayer with the view as event listener. It then
 * releases the local Media reference and starts playing. Any exception is only printed, so a
 * failed start leaves the player idle.
 */
package app.picker;

import android.net.Uri;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;

public class PlayerStartTask implements Runnable {

    public final VideoPlayerView playerView;
    public final IVLCVout vout;

    public PlayerStartTask(VideoPlayerView playerView, IVLCVout vout) {
        this.playerView = playerView;
        this.vout = vout;
    }

    @Override
    public void run() {
        try {
            vout.attachViews(playerView);
            Media media = new Media(VideoPlayerView.getLibVlc(playerView), Uri.parse(VideoPlayerView.getStreamUrl(playerView)));
            VideoPlayerView.getMediaPlayer(playerView).setMedia(media);
            VideoPlayerView.getMediaPlayer(playerView).setEventListener(playerView);
            media.release();
            VideoPlayerView.getMediaPlayer(playerView).play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
