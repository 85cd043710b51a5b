/*
 * Shows a dialog that asks for one number tied to an ActionHandler.ActionKey and hands the typed
 * text to a listener. newInstance stores the key and starting value in the argument bundle, and c
 * reads them back into fields. n then reads the enableWhite preference into whiteTheme and builds
 * the Dialog. Only after that does createContentView inflate the layout, so the theme flag is set
 * before the view is chosen. Pressing save passes the key and raw text to the listener set through
 * setListener, then calls ia().
 */
package app.picker;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberInputDialog
        extends android.support.v4.app.DialogFragment
        implements View.OnClickListener{

    public ActionHandler listener;
    public EditText input;

    public ActionHandler.ActionKey type;
    public float value = 0;
    public boolean whiteTheme = false;

    public DecimalFormat format = new DecimalFormat ("##.##");

    public static NumberInputDialog newInstance(ActionHandler.ActionKey type, float value){
        NumberInputDialog nid = new NumberInputDialog();

        Bundle data = new Bundle();
        // The bundle keys "type" and "value" must match the keys read back in c, or the fields
        // stay null or zero.
        data.putSerializable("type", type);
        data.putFloat("value", value);

        nid.m(data);

        return nid;
    }

    @Override
    public void c(Bundle savedInstanceState){
        super.c(savedInstanceState);

        this.type = (ActionHandler.ActionKey) m().getSerializable("type");
        this.value = m().getFloat("value");
    }

    public View createContentView(){

        View v;

        LayoutInflater inf = LayoutInflater.from(h());

        if(whiteTheme){
            v = inf.inflate(R.layout.white_number_input_dialog, null, false);
        }else{
            v = inf.inflate(R.layout.number_input_dialog, null, false);
        }

        this.input = (EditText) v.findViewById(R.id.value);
        this.input.setRawInputType(Configuration.KEYBOARD_12KEY);

        // Picks the title from the key: energyPrice gets the plain price title, and T1 to T4 get
        // that title prefixed with the tariff label. Any other key falls back to the offset title.
        switch (type){
            case energyPrice:
                ((TextView) v.findViewById(R.id.numberTitle)).setText(a(R.string.priceSettings));
                break;

            case energyPriceT1:
                ((TextView) v.findViewById(R.id.numberTitle)).setText("T1 " + a(R.string.priceSettings));
                break;

            case energyPriceT2:
                ((TextView) v.findViewById(R.id.numberTitle)).setText("T2 " + a(R.string.priceSettings));
                break;

            case energyPriceT3:
                ((TextView) v.findViewById(R.id.numberTitle)).setText("T3 " + a(R.string.priceSettings));
                break;

            case energyPriceT4:
                ((TextView) v.findViewById(R.id.numberTitle)).setText("T4 " + a(R.string.priceSettings));
                break;

            default:
                ((TextView) v.findViewById(R.id.numberTitle)).setText(a(R.string.offsetSettings));
                break;
        }

        // Both branches allow decimal numbers and prefill two decimals in US locale, so 12.5 shows
        // as "12.50" with a dot whatever the device locale.
        if(type == ActionHandler.ActionKey.energyPrice){
            this.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.input.setText(String.format(Locale.US, "%.02f", value));
        }else{
            this.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.input.setText(String.format(Locale.US, "%.02f", value));
        }

        v.findViewById(R.id.save).setOnClickListener(this);

        return v;
    }

    @Override
    public Dialog n(Bundle savedInstanceState){

        Dialog d = null;

        // The flag must be read here, before createContentView runs at the end of this method,
        // because that method chooses the light or dark layout from it.
        this.whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

        if(whiteTheme){
            d = new Dialog(h(), R.style.WhiteDialogTheme);
        }else{
            d = new Dialog(h(), la());
        }

        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout to draw the dialog's
        // backdrop.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setOnDismissListener(this);
        d.setContentView(createContentView());

        return d;
    }

    public void setListener(ActionHandler listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v){

        int id = v.getId();

        if(id == R.id.save){

            // Without a listener the entered value is dropped, but the dialog still runs ia().
            if(listener != null){
                // The text goes out unparsed, so the listener must handle empty or malformed
                // numbers itself.
                listener.handleAction(this.type, this.input.getText().toString());
            }

            ia();
        }
    }
}
