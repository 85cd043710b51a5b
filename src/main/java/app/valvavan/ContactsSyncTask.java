/*
 * Downloads intercom accounts from an XML-RPC server on a background thread and rebuilds the local
 * doorbell table from them, reporting progress and outcome through a dialog, a toast and a
 * listener. doInBackground reads the server host from preferences, pings the server, fetches
 * "allIntercomAccounts", deletes every stored doorbell, then builds and saves one Doorbell per
 * account, adjusting camera URLs by device type. onProgressUpdate puts each step's text into the
 * dialog, and onPostExecute hands the SyncResult to the listener, shows a matching message and
 * dismisses the dialog. The step texts are read through the dialog's context.
 */
package app.valvavan;

import android.support.v7.app.AppCompatDialog;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.TypedTarget;
import app.database.DoorbellTable;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

import java.net.URI;
import java.util.HashMap;

public class ContactsSyncTask extends AsyncTask<String, String, SyncResult> {

  public AppCompatDialog progressDialog;
  public final ContentResolver contentResolver;
  public final TypedTarget listener;

  public ContactsSyncTask(AppCompatDialog progressDialog, TypedTarget listener) {
    this.progressDialog = progressDialog;
    contentResolver = Application.getInstance().getContentResolver();
    this.listener = listener;
  }

  @Override
  public void onPostExecute(SyncResult result) {
    // Without a dialog nothing is reported, and the listener is not called either.
    if (progressDialog == null) return;

    if (null != listener) {
      listener.setTypedValue(result, 150);
    }

    switch (result) {
      case noerror:
        Toast.makeText(Application.getInstance(), R.string.contacts_ok, Toast.LENGTH_SHORT).show();
        break;

      case connection:
        Toast.makeText(Application.getInstance(), R.string.connection_failed, Toast.LENGTH_SHORT).show();
        break;

      case exportpub:
        Toast.makeText(Application.getInstance(), R.string.exportpubError, Toast.LENGTH_SHORT).show();
        break;

      case general:
        Toast.makeText(Application.getInstance(), R.string.generalError, Toast.LENGTH_SHORT).show();
        break;

      case parse:
        Toast.makeText(Application.getInstance(), R.string.parseError, Toast.LENGTH_SHORT).show();
        break;

      case prepare:
        Toast.makeText(Application.getInstance(), R.string.prepareError, Toast.LENGTH_SHORT).show();
        break;

      case empty:
        Toast.makeText(Application.getInstance(), R.string.emptyError, Toast.LENGTH_SHORT).show();
        break;
    }

    progressDialog.dismiss();
  }


  @Override
  public void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
    if (progressDialog == null) return;

    // The dialog layout must contain a TextView with id msg; values[0] is the current step text.
    TextView msg = (TextView) progressDialog.findViewById(R.id.msg);
    msg.setText(values[0]);
    progressDialog.setTitle(R.string.waitPls);
    // Any failure to show the dialog is swallowed, so progress text may update an unshown dialog.
    if (!progressDialog.isShowing()) try {
      progressDialog.show();
    } catch (Exception ignored) {
    }
  }

  @Override
  public SyncResult doInBackground(String... params) {
    String userPhone = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.sipServerkey));
    String userNum = "https://" + userPhone + ":8000";
    Log.e(ContactsSyncTask.class.toString(), "INTERCOM: " + userNum);
    XMLRPCClient sipClient = new XMLRPCClient(userNum);
    try {
      SyncResult r = null;
      publishProgress(progressDialog.getContext().getString(R.string.download_ping));
      try {
        // A failed ping of any kind ends the task with connection before local data is touched.
        sipClient.call("ping");
      } catch (Exception e) {
        e.printStackTrace();
        return SyncResult.connection;
      }
      publishProgress(progressDialog.getContext().getString(R.string.download_sip_contacts));
      HashMap<String, HashMap<String, String>> accounts = null;
      try {
        // The result maps each SIP name to a map of string fields for that account.
        accounts = (HashMap<String, HashMap<String, String>>) sipClient.call("allIntercomAccounts");
      } catch (XMLRPCException e) {
        e.printStackTrace();
        return SyncResult.connection;
      }
      // delete all sip contacts
      DoorbellTable.deleteAll(contentResolver);


      // The table is already cleared here, so an empty server list leaves no doorbells and reports
      // empty.
      if (accounts.size() == 0)
        return SyncResult.empty;

      for (String sip : accounts.keySet()) {
        DoorbellTable.Doorbell doorbell = new DoorbellTable.Doorbell();
        doorbell.sipName = sip;
        HashMap<String, String> account = accounts.get(sip);
        doorbell.name = account.get("contact name");
        // A "device" entry marks a vendor device; absent credential, lock code or stream fields
        // become empty strings.
        if (account.containsKey("device")) {
          doorbell.vendor = DoorbellTable.DoorbellVendor.helios;
          doorbell.username = (account.get("username") == null ? "" : account.get("username"));
          doorbell.password = (account.get("password") == null ? "" : account.get("password"));
          doorbell.switchCode = (account.get("lockcode") == null ? "" : account.get("lockcode"));
          doorbell.url = (account.get("stream") == null ? "" : account.get("stream"));
          doorbell.deviceType = DoorbellTable.DoorbellDeviceType.fromString(account.get("device"));
          if (account.containsKey("doorlock")) {
            doorbell.doorlock = account.get("doorlock");
          }

          if (doorbell.deviceType == DoorbellTable.DoorbellDeviceType.doorbell2n) {
            if (!doorbell.url.isEmpty() && !doorbell.url.contains("rtsp") && !doorbell.url.contains("hikvision://")) {
              if (!doorbell.url.startsWith("http://") && !doorbell.url.startsWith("https://")) {
                doorbell.url = "http://" + doorbell.url;
              }
              URI uri = new URI(doorbell.url);
              String host = uri.getHost();
              doorbell.url = "http://" + host + "/enu/camera640x480.jpg";
            }
            if (doorbell.url.startsWith("hikvision://")) {
              doorbell.url = doorbell.url.replace("hikvision://", "");
              doorbell.deviceType = DoorbellTable.DoorbellDeviceType.doorbellHikvision;
              if (doorbell.url.contains("/"))
                doorbell.url = doorbell.url.substring(0, doorbell.url.indexOf("/"));
            }
          } else if (doorbell.deviceType == DoorbellTable.DoorbellDeviceType.doorbellHikvision) {
            if (doorbell.url.startsWith("rtsp://"))
              doorbell.url = doorbell.url.replace("rtsp://", "");
            if (doorbell.url.startsWith("http://"))
              doorbell.url = doorbell.url.replace("http://", "");
            if (!doorbell.url.contains(":"))
              doorbell.url = String.format("%s:8000", doorbell.url);
          }
        } else {
          //nezadáno nic, doorbell pro mobil
          doorbell.vendor = DoorbellTable.DoorbellVendor.iHC;
          // Accounts without a device entry are stored as mobile doorbells with no credentials or
          // stream.
          doorbell.username = "";
          doorbell.password = "";
          doorbell.switchCode = "";
          doorbell.url = "";
          doorbell.deviceType = DoorbellTable.DoorbellDeviceType.mobile;
        }
        DoorbellTable.saveDoorbell(doorbell);
      }

      r = SyncResult.noerror;
      return r;
    } catch (Exception e) {
      e.printStackTrace();
      return SyncResult.connection;
    }
  }
}
