/*
 * On a dialog click, sends a POST to the device's /reboot path over plain HTTP and routes the
 * reply to RebootSuccessListener or RebootErrorListener. Both of those listeners receive this
 * listener, so they can reach the fragment through owner.target.
 */
package app.elan.cloud;

import android.content.DialogInterface;

import com.android.volley.Request;

import app.network.CloudRequestManager;

public class RebootClickListener implements DialogInterface.OnClickListener {

    public final AddElanFragment2 target;
    public RebootClickListener(AddElanFragment2 addElanFragment2) {
        this.target = addElanFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = "http://" + AddElanFragment2.getDevice(target).ip +
                ":" + AddElanFragment2.getDevice(target).port + "/reboot";
        CloudRequestManager.INSTANCE.sendStringRequest(Request.Method.POST, url, null, new RebootSuccessListener(this),
                new RebootErrorListener(this));
    }
}
