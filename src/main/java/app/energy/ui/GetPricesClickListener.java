/*
 * Dialog button listener that, for any button, starts the BinaryUdpProtocol service with the
 * getPrices command, using the application context; the settings activity it receives is only
 * stored.
 */
package app.energy.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class GetPricesClickListener implements DialogInterface.OnClickListener {


    public final ActivityEnergySettings settings;

    public GetPricesClickListener(ActivityEnergySettings settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // The which argument is ignored, so every button of the dialog triggers the request.
        Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class)
                .putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.getPrices));
    }
}
