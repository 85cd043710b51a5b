/*
 * Edits one doorbell contact. The record comes serialized in the "data" extra, or onResume creates
 * an iHC record; its fields fill the edit boxes, and its vendor decides which input groups are
 * visible. saveContact copies the boxes back into the record; with validation it checks the
 * fields, stores the record through DoorbellTable and closes, while onPause copies without
 * checking or storing. A fromGuide extra swaps in the guide title and save button and sends back
 * and save to ActivitySipList.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;

import app.callback.ActionHandler;
import app.database.DoorbellTable;
import app.picker.StringPickerFragment;
import app.ui.ControlBarActivity;

public class ActivitySipAddContact extends ControlBarActivity implements View.OnClickListener, ActionHandler
{
	public DoorbellTable.Doorbell contact;
	public boolean fromGuide = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_add_contact);
		findViewById(R.id.saveContact).setOnClickListener(this);
		findViewById(R.id.contactTypeTitle).setOnClickListener(this);

		// Without the extra, fromGuide stays false and the normal save button and back button are
		// used.
		if (getIntent().hasExtra("fromGuide"))
		{
			fromGuide = getIntent().getBooleanExtra("fromGuide", false);
		}
		if (fromGuide)
		{
			findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.saveContact).setVisibility(View.GONE);
			findViewById(R.id.saveFromGuide).setOnClickListener(this);
			findViewById(R.id.mainBox).setVisibility(View.GONE);
		}
		else
			setBackButton(R.string.back);

		if ((getIntent() != null) && (getIntent().getSerializableExtra("data") != null))
		{
			contact = (DoorbellTable.Doorbell) getIntent().getSerializableExtra("data");
			if (contact.url != null)
			{
				switch (contact.vendor)
				{
					case helios:
						contact.url = contact.url.replace("http://", "").replace("/enu/camera640x480.jpg", "");
						break;
					case dahua:
						contact.url = contact.url.replace("http://", "").replace("/cgi-bin/snapshot.cgi?channel=1", "");
						break;
				}
			}
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Copies typed values into the in-memory contact without storing them, so the fillFields
		// call in the next onResume restores them. Relies on onResume having created contact.
		saveContact(false);
	}

	public final void saveContact(boolean validate)
	{
		contact.name = ((EditText) findViewById(R.id.nameEdit)).getText().toString();
		contact.sipName = ((EditText) findViewById(R.id.sipNameEdit)).getText().toString();
		contact.url = ((EditText) findViewById(R.id.urlEdit)).getText().toString();
		contact.username = ((EditText) findViewById(R.id.sipUsernameEdit)).getText().toString();
		contact.password = ((EditText) findViewById(R.id.sipPasswordEdit)).getText().toString();
		EditText et = ((EditText) findViewById(R.id.sipSwitchCodeEdit));
		boolean incorrect_code = false;

		// An empty box leaves the previous switchCode in place instead of clearing it.
		if (!TextUtils.isEmpty(et.getText().toString()))
		{
			try
			{
				contact.switchCode = et.getText().toString();
			}
			catch (NumberFormatException e)
			{
				incorrect_code = true;

			}
		}
		// Everything below runs only for an explicit save.
		if (!validate) return;
		if (incorrect_code)
		{
			Toast.makeText(this, R.string.errorName, Toast.LENGTH_SHORT).show();
			return;
		}

		// Checks run in order and stop at the first failure. For example, with both the name and
		// the SIP name empty, only errorName is shown. A URL is required only for vendors other
		// than iHC.
		if (contact.name == null || contact.name.equals(""))
		{
			Toast.makeText(this, R.string.errorName, Toast.LENGTH_SHORT).show();
			return;
		}
		else if (contact.sipName == null || contact.sipName.equals(""))
		{
			Toast.makeText(this, R.string.errorSipName, Toast.LENGTH_SHORT).show();
			return;
		}
		else if (contact.vendor != DoorbellTable.DoorbellVendor.iHC && (contact.url == null || contact.url.equals("")))
		{
			Toast.makeText(this, R.string.errorUrl, Toast.LENGTH_SHORT).show();
			return;
		}

		// A non-null result means the record was stored; null is reported as a duplicate name. In
		// guide mode a successful save also opens the SIP list before this activity finishes.
		if (DoorbellTable.saveDoorbell(contact) != null)
		{
			if (fromGuide)
			{
				startActivity(new Intent(ActivitySipAddContact.this, ActivitySipList.class).setAction("cz.dratemex.ihcmarf.siplist").putExtra("fromGuide", true));
			}

			finish();
		}
		else
		{
			Toast.makeText(this, R.string.errorNameDuplicate, Toast.LENGTH_SHORT).show();
			return;
		}

	}

	/**
	 * helios shows all four groups, iHC hides all four, and dahua shows all but the switch code.
	 * The type label always shows the current vendor.
	 */
	public final void updateTypeFields()
	{
		switch (contact.vendor)
		{
			case helios:
				findViewById(R.id.urlEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipUsernameEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipPasswordEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipSwitchCodeEditTitle).setVisibility(View.VISIBLE);
				break;
			case iHC:
				findViewById(R.id.urlEditTitle).setVisibility(View.GONE);
				findViewById(R.id.sipUsernameEditTitle).setVisibility(View.GONE);
				findViewById(R.id.sipPasswordEditTitle).setVisibility(View.GONE);
				findViewById(R.id.sipSwitchCodeEditTitle).setVisibility(View.GONE);
				break;
			case dahua:
				findViewById(R.id.urlEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipUsernameEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipPasswordEditTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.sipSwitchCodeEditTitle).setVisibility(View.GONE);
				break;
		}

		((TextView) findViewById(R.id.contactType)).setText(contact.vendor.toString());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A new contact defaults to iHC. Fields and visibility are not refreshed here, so the
		// layout defaults stay until a click runs updateTypeFields.
		if (contact == null)
		{
			contact = new DoorbellTable.Doorbell();
			contact.vendor = DoorbellTable.DoorbellVendor.iHC;
		}
		else
		{
			updateTypeFields();
			fillFields();
		}
	}

	public final void fillFields()
	{
		((EditText) findViewById(R.id.nameEdit)).setText(contact.name);
		((EditText) findViewById(R.id.sipNameEdit)).setText(contact.sipName);
		((EditText) findViewById(R.id.urlEdit)).setText(contact.url);
		((EditText) findViewById(R.id.sipUsernameEdit)).setText(contact.username);
		((EditText) findViewById(R.id.sipPasswordEdit)).setText(contact.password);
		// With no stored switch code, the box shows a hint instead of text.
		if (contact.switchCode != null)
		{
			((EditText) findViewById(R.id.sipSwitchCodeEdit)).setText(("" + contact.switchCode));
		}
		else
		{
			((EditText) findViewById(R.id.sipSwitchCodeEdit)).setHint(getString(R.string.unlockSipTitle));
		}
	}

	@Override
	public void onBackPressed()
	{
		// In guide mode, back opens the SIP list in guide mode instead of leaving this screen the
		// usual way.
		if (fromGuide)
		{
			startActivity(new Intent(ActivitySipAddContact.this, ActivitySipList.class).setAction("cz.dratemex.ihcmarf.siplist").putExtra("fromGuide", true));
		}
		else super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Both save buttons take the validating path. The return skips the updateTypeFields
			// call at the end, since a successful save has already called finish.
			case R.id.saveFromGuide:
			case R.id.saveContact:
				saveContact(true);
				return;
			case R.id.contactTypeTitle:
				// The picker lists iHC and helios. dahua is matched in handleAction but is not
				// offered here.
				StringPickerFragment frag = StringPickerFragment.newInstance(new String[] { DoorbellTable.DoorbellVendor.iHC.toString(), DoorbellTable.DoorbellVendor.helios.toString() }, ActionHandler.ActionKey.contactType);
				frag.setCallback(this);
				frag.show(getSupportFragmentManager(), "contact");
				break;
			case R.id.controlBoxLeft:
				onBackPressed();
				break;
		}
		// Runs after opening the picker and after back, so the type fields match the current
		// vendor.
		updateTypeFields();
	}

	@Override
	public void handleAction(ActionKey action, Object data)
	{
		// Matches the picked string against vendor names. An unmatched string leaves the vendor
		// unchanged but still refreshes the fields.
		if (data != null)
		{
			if (DoorbellTable.DoorbellVendor.iHC.toString().equals(data.toString()))
			{
				contact.vendor = DoorbellTable.DoorbellVendor.iHC;
			}
			else if (DoorbellTable.DoorbellVendor.helios.toString().equals(data.toString()))
			{
				contact.vendor = DoorbellTable.DoorbellVendor.helios;
			}
			else if (DoorbellTable.DoorbellVendor.dahua.toString().equals(data.toString()))
			{
				contact.vendor = DoorbellTable.DoorbellVendor.dahua;
			}
			updateTypeFields();
		}
	}

	/**
	 * Multi-value actions are ignored.
	 */
	@Override
	public void handleActions(ActionKey action, Object... data)
	{
	}
}
