/*
 * Runnable that recomputes one player view's video layout; toggleOverlay posts it after a
 * scale-mode change.
 */
package app.picker;

public class LayoutRefreshTask implements Runnable {

    public final VideoPlayerView playerView;

    public LayoutRefreshTask(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        VideoPlayerView.refreshVideoLayout(playerView);
    }

}
