/*
 * Runnable that recomputes the video layout of the player view held by the given CameraInfo.
 */
package app.picker;

public class DelayedLayoutTask implements Runnable {

    public final CameraInfo config;

    public DelayedLayoutTask(CameraInfo cfg) {
        config = cfg;
    }

    @Override
    public void run() {
        VideoPlayerView.refreshVideoLayout(config.playerView);
    }
}
