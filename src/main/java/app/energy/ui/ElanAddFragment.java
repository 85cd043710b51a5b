/*
 * Provides a form for adding or editing a remote device record, held in elanDevice. c decides from
 * the isNew argument whether to load an existing device by id or start a new one, and the view
 * builder a then fills the fields from that device. On save, readFormInput copies and checks the
 * fields in order. A valid device is stored with remote set to true, the protocol service is
 * started with a unit-info request for its ip and port, and the host activity is told to show the
 * energy list.
 */
package app.energy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.IntListener;
import app.database.ElanDao;
import app.device.Device2;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

public class ElanAddFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

	/**
	 * True when the form creates a device rather than editing a stored one; it also selects which
	 * extra fields the view hides.
	 */
	public boolean newImm = false;
	public Device2 elanDevice;
	public IntListener.ChildIntListener elanHost;

	public ElanAddFragment() {
	}

	@Override
	public void U() {
		super.U();
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		if (activity instanceof IntListener) {
			elanHost = (IntListener.ChildIntListener) activity;
		}
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		// New devices start with port 9999, so the port field shows that value instead of 0.
		newImm = m().getBoolean("isNew");
		if (!newImm) {
			elanDevice = ElanDao.getById(m().getLong("id"));
		} else {
			elanDevice = new Device2();
			elanDevice.port = 9999;
		}
	}

	/**
	 * Reads the form into the device.
	 * @return error string resource id, or 0 when the input is valid
	 */
	public final int readFormInput() {

		EditText ipName = (EditText) E().findViewById(R.id.ipName);
		// The checks run in a fixed order: name, address, port, then URL. Fields assigned before a
		// failing check stay written to elanDevice, because the device is changed as the checks
		// pass.
		if (TextUtils.isEmpty(ipName.getText())) {
			return R.string.nameError;
		}
		elanDevice.label = ipName.getText().toString();

		EditText ipAddress = (EditText) E().findViewById(R.id.ipAddress);
		if (TextUtils.isEmpty(ipAddress.getText())) {
			return R.string.ipError;
		}
		elanDevice.ip = ipAddress.getText().toString();

		EditText ipPort = (EditText) E().findViewById(R.id.ipPort);
		try {
			// Text that is empty or not an integer, such as "80a", throws NumberFormatException
			// and returns portErrorNumber.
			elanDevice.port = Integer.valueOf(ipPort.getText().toString());
		} catch (NumberFormatException e) {
			return R.string.portErrorNumber;
		}

		// The field with id password supplies firmwareVersion and is not checked, so empty text is
		// accepted.
		EditText fwVersion = (EditText) E().findViewById(R.id.password);
		elanDevice.firmwareVersion = fwVersion.getText().toString();

		/* Check URL structure */
		if (!URLUtil.isValidUrl("http://" + elanDevice.ip + ":" + elanDevice.port)) {
			return R.string.portErrorNumber;
		}


		return 0;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.save:
				int fail = readFormInput();
				// On error the toast shows the returned resource, and the method returns before
				// anything is saved.
				if (fail != 0 ) {
					Toast.makeText(h(), fail, Toast.LENGTH_SHORT).show();
					return;
				}
				/* Save device elanDevice */
				elanDevice.remote = true;
				ElanDao.save(elanDevice);
				/* Request unit info */
				h().startService(new Intent(h(), BinaryUdpProtocol.class)
						.putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.getUnitInfo)
						.putExtra("rfpmIP", elanDevice.ip)
						.putExtra("rfpmPort", elanDevice.port));

				((ActivityEnergySettings) h()).showEnergyList();
				break;
			case R.id.controlBoxRight:

				// This branch only validates and shows the error; it neither saves nor sends
				// anything.
				int fail2 = readFormInput();
				if (fail2 != 0 ) {
					// Show input error
					Toast.makeText(h(), fail2, Toast.LENGTH_SHORT).show();
				}

				break;

		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		boolean whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
		View layout = inflater.inflate(
				whiteTheme ? R.layout.white_frag_add_elan : R.layout.frag_add_elan,
				container, false);

		((EditText) layout.findViewById(R.id.ipName)).setText(elanDevice.label);
		((EditText) layout.findViewById(R.id.ipAddress)).setText(elanDevice.ip);
		((EditText) layout.findViewById(R.id.ipPort)).setText(elanDevice.port + "");
		((EditText) layout.findViewById(R.id.password)).setText(elanDevice.firmwareVersion + "");

		// username and elan_mac are hidden for every device, whether new or existing.
		layout.findViewById(R.id.username).setVisibility(View.GONE);
		layout.findViewById(R.id.elan_mac).setVisibility(View.GONE);

		if (newImm) {
			layout.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
			layout.findViewById(R.id.elan_mac).setVisibility(View.GONE);

			layout.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
			layout.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);

			layout.findViewById(R.id.currentTime_title).setVisibility(View.GONE);
		} else {
			// Show extra data
			((TextView)layout.findViewById(R.id.elan_mac)).setText(elanDevice.mac);
			((TextView) layout.findViewById(R.id.elan_fw_version)).setText(elanDevice.version);

			layout.findViewById(R.id.currentTime_title).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.currentTime)).setText("" + elanDevice.serialNumber + " timezone: " + (elanDevice.timeoutSeconds > 0 ? "+" : elanDevice.timeoutSeconds == 0 ? "" : "-")+ Math.abs(elanDevice.timeoutSeconds / 60));
		}

		layout.findViewById(R.id.etPasswordLayout).setVisibility(View.GONE);
		// Only the save view gets this fragment as its click listener.
		layout.findViewById(R.id.save).setOnClickListener(this);

		return layout;
	}
}
