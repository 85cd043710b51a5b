package app.picker;

import android.view.View;

public class CameraInfo implements View.OnLayoutChangeListener {

    public final VideoPlayerView playerView;
    public final Runnable layoutTask = new DelayedLayoutTask(this);

    public CameraInfo(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            VideoPlayerView.getHandler(playerView).removeCallbacks(layoutTask);
            VideoPlayerView.getHandler(playerView).post(layoutTask);
        }
    }
}
