/*
 * Shows the stored doorbell contacts in a list, in one of two modes chosen by the launching
 * intent's action. In list-management mode, an add button is wired, tapping a row opens the
 * contact editor with that doorbell, and long-pressing asks to delete it. In the other mode each
 * row shows a call label, and tapping a row starts an outgoing call by its SIP name. Rows come
 * from a cursor loader with id 0, started in onResume. The adapter stores each row's Doorbell in
 * the view tag for the click handlers. A "fromGuide" extra adds application-guide navigation
 * buttons.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.ui.ControlBarActivity;
import app.ui.SipListItemRunnable;
import app.database.DoorbellTable;
import app.picker.DialogUtils;

public class ActivitySipList extends ControlBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bound to the list in onCreate. It reads sipListMode when binding rows, so the mode must be
     * set before any cursor arrives.
     */
    public ActivitySipList.SipListAdapter contactAdapter;
    /**
     * True only when the intent action equals the siplist action string. It is set once in
     * onCreate and picks both the row labels and what a tap does.
     */
    public boolean sipListMode;

    /**
     * Taken from the "fromGuide" intent extra. It switches back-key handling and shows the guide
     * buttons.
     */
    public boolean fromGuide = false;

    class SipListAdapter extends CursorAdapter {
        public LayoutInflater inflater;

        public SipListAdapter(Context context) {
            // Starts with no cursor, so the list stays empty until the loader delivers one. The
            // false flag turns off automatic requery.
            super(context, null, false);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.item_sip_list, parent, false);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {
            // Each bind decodes the current cursor row into a Doorbell. The object is kept in the
            // view's tag below, so the click handlers never re-read the cursor.
            DoorbellTable.Doorbell doorbell = DoorbellTable.fromCursor(cursor);

            TextView text = view.findViewById(R.id.sipText);
            text.setText(doorbell.name);

            TextView desc = view.findViewById(R.id.item_light_value);

            // Only the helios and iHC vendors set a label in list mode.
            if (sipListMode) {
                switch (doorbell.vendor) {
                    case helios: {
                        desc.setText(R.string.helios);
                    } break;

                    case iHC: {
                        desc.setText(R.string.ihc);
                    } break;
                }
            } else {
                desc.setText(R.string.callBig);
            }

            // Read back and cast to Doorbell in onItemClick.
            view.setTag(doorbell);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sip_general);

        // If the extra is absent, fromGuide keeps its false default.
        if(getIntent().hasExtra("fromGuide")){
            fromGuide =  getIntent().getBooleanExtra("fromGuide", false);
        }

        // Any other action, or no action at all, selects calling mode.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("cz.dratemex.ihcmarf.siplist")) {
            sipListMode = true;
        } else {
            sipListMode = false;
        }

        if (sipListMode) {
            findViewById(R.id.sipAddBtn).setOnClickListener(this);
            setBackButton(R.string.back);
            ((ListView)findViewById(R.id.sipList)).setOnItemLongClickListener(this);
            ((ListView)findViewById(R.id.sipList)).setEmptyView(findViewById(R.id.contactEmptyView));
        } else {
            // In calling mode, long-press deletion and the empty view are not set, and the add
            // button and mainBox are hidden.
            findViewById(R.id.sipAddBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.mainBox).setVisibility(View.GONE);
        }

        ((ListView)findViewById(R.id.sipList)).setOnItemClickListener(this);

        contactAdapter = new ActivitySipList.SipListAdapter(ActivitySipList.this);
        ((ListView)findViewById(R.id.sipList)).setAdapter(contactAdapter);

        // The guide flow hides the add button even in list mode and shows its own buttons. The
        // left button opens the contact editor with fromGuide, and the right button moves the
        // guide to page 8.
        if (fromGuide) {
            findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);

            findViewById(R.id.sipAddBtn).setVisibility(View.GONE);

            findViewById(R.id.leftButton).setOnClickListener(this);
            findViewById(R.id.rightButton).setOnClickListener(this);

            findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        e().a(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same loader id 0 that onPause passes. Results reach a(Loader, Cursor) below.
        e().a(0, null, this);
    }

    @Override
    public void onBackPressed() {
        if(fromGuide) {
            // Coming from the guide, back returns to guide page 7 instead of finishing this
            // screen.
            startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 7));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sipAddBtn:
                startActivity(new Intent(this, ActivitySipAddContact.class));
                break;

            case R.id.leftButton:
                startActivity(new Intent(this, ActivitySipAddContact.class).putExtra("fromGuide", true));
                break;
            case R.id.rightButton:
                startActivity(new Intent(this, ActivityApplicationGuide.class).putExtra("toPageNo", 8));
                break;

            case R.id.controlBoxLeft:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag holds the Doorbell set when the row was bound.
        DoorbellTable.Doorbell doorbell = (DoorbellTable.Doorbell)view.getTag();
        Intent intent;

        if (!sipListMode) {
            intent = new Intent(this, ActivitySipOutgoingCall.class);
            // The extra key is a literal string. ActivitySipOutgoingCall reads the same key in
            // onCreate to look the doorbell up again.
            intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", doorbell.sipName);
            startActivity(intent);
        } else {
            intent = new Intent(this, ActivitySipAddContact.class);
            // The whole Doorbell is passed to the editor as an extra.
            intent.putExtra("data", doorbell);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Wired only in list mode. The confirmation text embeds the row's displayed name.
        // Returning true consumes the long press, so onItemClick does not also fire.
        DialogUtils.showConfirmDialog(this, getString(R.string.confirm_delete_contact, ((TextView)view.findViewById(R.id.sipText)).getText()), null,new SipListItemRunnable(this, view));
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each start of loader 0 builds a cursor loader over the doorbell table.
        return DoorbellTable.createLoader(this);
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor cursor) {
        contactAdapter.b(cursor);
    }

    @Override
    public void a(Loader<Cursor> loader) {
    }
}
