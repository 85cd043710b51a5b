package app.ui;

public class UpdateUiTask implements Runnable {
    public final FirmwareUpdateReceiver receiver;

    public UpdateUiTask(FirmwareUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.mainActivity.updateUpdateBadge();
    }
}
