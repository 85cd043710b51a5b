package app.ui;

import android.widget.TextView;

import app.callback.ActionHandler;

public class TemperatureCallback implements ActionHandler {
    public final DeviceAddFragment fragment;
    public final boolean isOut;
    public final TextView text;

    public TemperatureCallback(DeviceAddFragment fragment, boolean isOut, TextView text) {
        this.fragment = fragment;
        this.isOut = isOut;
        this.text = text;
    }

    @Override
    public void handleAction(ActionKey key, Object value) {
        if (value != null) {
            if (fragment.hasTwoOffsets(fragment.device.productType) && isOut) {
                fragment.device.secondOffset = (Double) value;
                text.setText(String.format("%.1f", fragment.device.secondOffset));
            } else {
                fragment.device.offset = (Double) value;
                text.setText(String.format("%.1f", fragment.device.offset));
            }
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... values) {
    }
}
