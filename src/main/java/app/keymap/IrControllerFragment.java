/*
 * Shows a 22-button infrared remote, gives the active look to buttons that have a stored action,
 * and turns taps into IR requests. newInstance packs the device and a config flag into a Bundle.
 * The view-building method a reads that Bundle back, inflates a white or dark layout, makes this
 * fragment the click listener of every button, and runs styleButton over each name in buttonNames.
 * styleButton looks each name up in the host activity's actionsInfo, records each hit in
 * availableButtons and restyles the matching view. onClick then either forwards any key to the
 * host's sendIrCommand (config mode) or sends only keys recorded in availableButtons through
 * CloudRequestManager.
 */
package app.keymap;

import android.support.v4.app.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityIRController;

import app.util.Preferences;
import app.device.Device;
import app.network.CloudRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be an ActivityIRController, because both config-mode onClick and
 * styleButton cast h() to that class; any other host throws ClassCastException there.
 */
public class IrControllerFragment extends Fragment implements View.OnClickListener {
    /**
     * Supplies deviceNumber for cloud IR actions in normal mode. It is assigned in a from the
     * "device" entry, so it is null until the view has been built.
     */
    public Device device;
    /**
     * When true, every recognised tap goes to the host activity's sendIrCommand without checking
     * availableButtons. It is read from the "config" entry in a, so it stays false before that.
     */
    public boolean configMode;
    /**
     * The 22 key names that a and updateButtons style, one for each clickable button. A key left
     * out of this array is never added to availableButtons, so it can never be sent outside config
     * mode.
     */
    public String[] buttonNames = {Device.RemoteKey.button_one.toString(), Device.RemoteKey.button_two.toString(), Device.RemoteKey.button_three.toString(),
            Device.RemoteKey.button_four.toString(), Device.RemoteKey.button_five.toString(), Device.RemoteKey.button_six.toString(),
            Device.RemoteKey.button_seven.toString(), Device.RemoteKey.button_eight.toString(), Device.RemoteKey.button_nine.toString(),
            Device.RemoteKey.button_zero.toString(), Device.RemoteKey.button_channel.toString(), Device.RemoteKey.return_type.toString(),
            Device.RemoteKey.button_a.toString(), Device.RemoteKey.button_b.toString(), Device.RemoteKey.button_c.toString(),
            Device.RemoteKey.button_d.toString(), Device.RemoteKey.ff_rw.toString(), Device.RemoteKey.pause.toString(),
            Device.RemoteKey.ff_fw.toString(), Device.RemoteKey.rec.toString(), Device.RemoteKey.play.toString(),
            Device.RemoteKey.stop.toString()};
    /**
     * Holds the keys whose name styleButton found in actionsInfo. In normal mode onClick sends a
     * key only if it is in this list. The list starts empty, so no tap sends anything before the
     * first styling pass.
     */
    public List<Device.RemoteKey> availableButtons = new ArrayList<>();
    /**
     * Chooses between white and dark drawables and colours in styleButton. a sets it from
     * preferences before the styling loop runs. The default false selects the dark resources.
     */
    public boolean whiteTheme = false;

    /**
     * Stores the inputs under "device" and "config", which must match the keys that a reads back.
     * putSerializable only accepts Device because Device is Serializable.
     */
    public static IrControllerFragment newInstance(Device device, boolean configMode){
        IrControllerFragment fragment = new IrControllerFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putBoolean("config", configMode);
        fragment.m(args);
        return fragment;
    }



    /**
     * Runs the styling pass again over every name, searching the view returned by E().
     * availableButtons is not cleared here, so a key found again is appended a second time. The
     * contains checks in onClick give the same answer either way.
     */
    public void updateButtons(){
        for (int i = 0 ; i < buttonNames.length ; i++) {
            styleButton(buttonNames[i], E());
        }
    }

    /**
     * Maps the tapped view id to a remote key. The 22 ids match the buttons wired in a. An id not
     * listed falls through both switches and does nothing.
     */
    @Override
    public void onClick(View view) {
        // A NullPointerException anywhere in either branch is caught and printed, and the tap is
        // dropped. One example is a null device in normal mode.
        try {
            if(configMode){
                // Config mode sends the key name together with h().d() to sendIrCommand. There is
                // no availableButtons check here, so keys without a stored action can still be
                // sent from this branch.
                switch (view.getId()){
                    case R.id.oneBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_one.toString(), h().d()); break;
                    case R.id.twoBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_two.toString(), h().d()); break;
                    case R.id.threeBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_three.toString(), h().d()); break;
                    case R.id.fourBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_four.toString(), h().d()); break;
                    case R.id.fiveBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_five.toString(), h().d()); break;
                    case R.id.sixBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_six.toString(), h().d()); break;
                    case R.id.sevenBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_seven.toString(), h().d()); break;
                    case R.id.eightBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_eight.toString(), h().d()); break;
                    case R.id.nineBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_nine.toString(), h().d()); break;
                    case R.id.zeroBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_zero.toString(), h().d()); break;

                    case R.id.aBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_a.toString(), h().d()); break;
                    case R.id.bBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_b.toString(), h().d()); break;
                    case R.id.cBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_c.toString(), h().d()); break;
                    case R.id.dBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_d.toString(), h().d()); break;

                    case R.id.channelBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.button_channel.toString(), h().d()); break;
                    // backBtn sends the return_type key, not a button_ key, both here and in the
                    // normal-mode branch.
                    case R.id.backBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.return_type.toString(), h().d()); break;

                    // controlBackBtn sends ff_rw (rewind), while backBtn above sends return_type;
                    // the two ids are easy to confuse.
                    case R.id.controlBackBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.ff_rw.toString(), h().d()); break;
                    case R.id.controlPauseBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.pause.toString(), h().d()); break;
                    case R.id.controlForwardBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.ff_fw.toString(), h().d()); break;
                    case R.id.controlRecBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.rec.toString(), h().d()); break;
                    case R.id.controlPlayBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.play.toString(), h().d()); break;
                    case R.id.controlStopBtn: ((ActivityIRController) h()).sendIrCommand(Device.RemoteKey.stop.toString(), h().d()); break;
                }
            }else{
                // In normal mode each case checks availableButtons first, so a button whose name
                // styleButton did not find sends nothing. Example: if actionsInfo holds only
                // play's name, tapping controlPlayBtn calls sendIrAction(device.deviceNumber, play
                // name), and tapping controlStopBtn is ignored.
                switch (view.getId()){
                    case R.id.oneBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_one)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_one.toString());
                        }
                        break;
                    case R.id.twoBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_two)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_two.toString());
                        }
                        break;
                    case R.id.threeBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_three)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_three.toString());
                        }
                        break;
                    case R.id.fourBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_four)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_four.toString());
                        }
                        break;
                    case R.id.fiveBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_five)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_five.toString());
                        }
                        break;
                    case R.id.sixBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_six)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_six.toString());
                        }
                        break;
                    case R.id.sevenBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_seven)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_seven.toString());
                        }
                        break;
                    case R.id.eightBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_eight)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_eight.toString());
                        }
                        break;
                    case R.id.nineBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_nine)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_nine.toString());
                        }
                        break;
                    case R.id.zeroBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_zero)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_zero.toString());
                        }
                        break;

                    case R.id.aBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_a)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_a.toString());
                        }
                        break;
                    case R.id.bBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_b)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_b.toString());
                        }
                        break;
                    case R.id.cBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_c)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_c.toString());
                        }
                        break;
                    case R.id.dBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_d)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_d.toString());
                        }
                        break;

                    case R.id.channelBtn:
                        if(availableButtons.contains(Device.RemoteKey.button_channel)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.button_channel.toString());
                        }
                        break;
                    // Same id-to-key pairing as config mode: backBtn sends return_type.
                    case R.id.backBtn:
                        if(availableButtons.contains(Device.RemoteKey.return_type)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.return_type.toString());
                        }
                        break;

                    case R.id.controlBackBtn:
                        if(availableButtons.contains(Device.RemoteKey.ff_rw)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.ff_rw.toString());
                        }
                        break;
                    case R.id.controlPauseBtn:
                        if(availableButtons.contains(Device.RemoteKey.pause)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.pause.toString());
                        }
                        break;
                    case R.id.controlForwardBtn:
                        if(availableButtons.contains(Device.RemoteKey.ff_fw)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.ff_fw.toString());
                        }
                        break;
                    case R.id.controlRecBtn:
                        if(availableButtons.contains(Device.RemoteKey.rec)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.rec.toString());
                        }
                        break;
                    case R.id.controlPlayBtn:
                        if(availableButtons.contains(Device.RemoteKey.play)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.play.toString());
                        }
                        break;
                    case R.id.controlStopBtn:
                        if(availableButtons.contains(Device.RemoteKey.stop)) {
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.stop.toString());
                        }
                        break;
                }
            }
        } catch (NullPointerException ex) {
            // Only the stack trace is printed; the user gets no feedback that the tap failed.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the view in a fixed order: theme, then the inputs, then the listeners, then styling.
     * Styling runs last because it reads whiteTheme and writes into the newly inflated view.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the boolean preference whose key is the enableWhite string resource. This must
        // happen before styleButton runs so the right drawables are chosen.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View v;
        // Both layouts must contain every id used below and in styleButton. findViewById returns
        // null for a missing id, and the following call on that result throws.
        if(whiteTheme){
            v = inflater.inflate(R.layout.white_ir_controller_classic, container,false);
        }else{
            v = inflater.inflate(R.layout.ir_controller_classic, container, false);
        }
        // Reads back the two entries that newInstance stored. device and configMode keep their
        // defaults until this point.
        device = (Device) m().getSerializable("device");
        configMode = m().getBoolean("config");
        // Every button shares this fragment as its listener, and onClick tells them apart by view
        // id.
        v.findViewById(R.id.oneBtn).setOnClickListener(this);
        v.findViewById(R.id.twoBtn).setOnClickListener(this);
        v.findViewById(R.id.threeBtn).setOnClickListener(this);
        v.findViewById(R.id.fourBtn).setOnClickListener(this);
        v.findViewById(R.id.fiveBtn).setOnClickListener(this);
        v.findViewById(R.id.sixBtn).setOnClickListener(this);
        v.findViewById(R.id.sevenBtn).setOnClickListener(this);
        v.findViewById(R.id.eightBtn).setOnClickListener(this);
        v.findViewById(R.id.nineBtn).setOnClickListener(this);
        v.findViewById(R.id.zeroBtn).setOnClickListener(this);

        v.findViewById(R.id.aBtn).setOnClickListener(this);
        v.findViewById(R.id.bBtn).setOnClickListener(this);
        v.findViewById(R.id.cBtn).setOnClickListener(this);
        v.findViewById(R.id.dBtn).setOnClickListener(this);

        v.findViewById(R.id.channelBtn).setOnClickListener(this);
        v.findViewById(R.id.backBtn).setOnClickListener(this);

        v.findViewById(R.id.controlBackBtn).setOnClickListener(this);
        v.findViewById(R.id.controlPauseBtn).setOnClickListener(this);
        v.findViewById(R.id.controlForwardBtn).setOnClickListener(this);
        v.findViewById(R.id.controlRecBtn).setOnClickListener(this);
        v.findViewById(R.id.controlPlayBtn).setOnClickListener(this);
        v.findViewById(R.id.controlStopBtn).setOnClickListener(this);

        // Clearing first makes the list reflect only the current actionsInfo when the view is
        // rebuilt. Without it, keys from an earlier view would carry over and could be sent.
        availableButtons.clear();

        for (int i = 0 ; i < buttonNames.length ; i++) {
            // The newly inflated v is passed in, so the lookups search the layout that is about to
            // be returned.
            styleButton(buttonNames[i], v);
        }
        return v;
    }

    /**
     * Styles one key name. It does nothing if actionsInfo lacks the name; otherwise it records the
     * key and gives its button the active look. Example: if button_five's name is present,
     * button_five is added and fiveBtn gets purple_button with white_grey_to_white_click text when
     * whiteTheme is true, or blue_button with Color.WHITE when it is false. If the name is absent,
     * fiveBtn keeps its layout look and sends nothing in normal mode.
     */
    public void styleButton(String buttonName, View v){
        // The lookup is by the exact string from buttonNames, so actionsInfo must use the same
        // names that RemoteKey's toString produces.
        if(((ActivityIRController) h()).actionsInfo.has(buttonName)){
            // fromCommand turns the name back into a key. Both the list entry and the switch below
            // use that result, so the send check in onClick and the restyled view refer to the
            // same key.
            availableButtons.add(Device.RemoteKey.fromCommand(buttonName));
            switch (Device.RemoteKey.fromCommand(buttonName)){
                // Digit keys change two things: the button background and the Button text colour.
                // The text colour comes from a colour resource in the white theme and is plain
                // white in the dark theme.
                case button_one: v.findViewById(R.id.oneBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.oneBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_two: v.findViewById(R.id.twoBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.twoBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_three: v.findViewById(R.id.threeBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.threeBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_four: v.findViewById(R.id.fourBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.fourBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_five: v.findViewById(R.id.fiveBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.fiveBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_six: v.findViewById(R.id.sixBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.sixBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_seven: v.findViewById(R.id.sevenBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.sevenBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_eight: v.findViewById(R.id.eightBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.eightBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_nine: v.findViewById(R.id.nineBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.nineBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                case button_zero: v.findViewById(R.id.zeroBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((Button) v.findViewById(R.id.zeroBtn)).setTextColor(whiteTheme ? z().getColor(R.color.white_grey_to_white_click) :Color.WHITE);
                    break;
                // Channel and back keys change the button background and also swap the icon in a
                // separate ImageView, channelImg or backImg. Those ids must exist in both layouts.
                case button_channel: v.findViewById(R.id.channelBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.channelImg)).setImageResource(whiteTheme ? R.drawable.w_ir_kanal : R.drawable.kanal);
                    break;
                case return_type: v.findViewById(R.id.backBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.backImg)).setImageResource(whiteTheme ? R.drawable.w_ir_krok_zpet : R.drawable.krok_zpet);
                    break;
                // Letter keys change only the background, and each letter has its own drawable for
                // each theme. Their text colour and icon are left as the layout defines them.
                case button_a: v.findViewById(R.id.aBtn).setBackgroundResource(whiteTheme ? R.drawable.w_ir_abcd_cervena_off : R.drawable.abcd_cervena);
                    break;
                case button_b: v.findViewById(R.id.bBtn).setBackgroundResource(whiteTheme ? R.drawable.w_ir_abcd_zelena : R.drawable.abcd_zelena);
                    break;
                case button_c: v.findViewById(R.id.cBtn).setBackgroundResource(whiteTheme ? R.drawable.w_ir_abcd_zluta : R.drawable.abcd_zluta);
                    break;
                // In the white theme d uses w_ir_abcd_fialova_off, and in the dark theme it uses
                // abcd_modra.
                case button_d: v.findViewById(R.id.dBtn).setBackgroundResource(whiteTheme ? R.drawable.w_ir_abcd_fialova_off : R.drawable.abcd_modra);
                    break;
                // Media keys follow the channel pattern: the shared purple or blue background,
                // plus a theme-specific icon in a matching ImageView.
                case ff_rw: v.findViewById(R.id.controlBackBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlBackImg)).setImageResource(whiteTheme ? R.drawable.w_ir_zpet : R.drawable.zpet_set);
                    break;
                case pause: v.findViewById(R.id.controlPauseBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlPauseImg)).setImageResource(whiteTheme ? R.drawable.w_ir_pause : R.drawable.pause_set);
                    break;
                case ff_fw: v.findViewById(R.id.controlForwardBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlForwardImg)).setImageResource(whiteTheme ? R.drawable.w_ir_dopredu : R.drawable.dopredu_set);
                    break;
                case rec: v.findViewById(R.id.controlRecBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlRecImg)).setImageResource(whiteTheme ? R.drawable.w_ir_rec : R.drawable.rec_set);
                    break;
                case play: v.findViewById(R.id.controlPlayBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlPlayImg)).setImageResource(whiteTheme ? R.drawable.w_ir_play : R.drawable.play_set);
                    break;
                // A key that fromCommand returns but that has no case here is still added to
                // availableButtons; only its look stays unchanged.
                case stop: v.findViewById(R.id.controlStopBtn).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                    ((ImageView) v.findViewById(R.id.controlStopImg)).setImageResource(whiteTheme ? R.drawable.w_ir_stop : R.drawable.stop_set);
                    break;
            }
        }
    }
}
