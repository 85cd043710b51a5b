/*
 * Lists doorbell SIP contacts and starts an outgoing call to the one tapped. U registers this
 * fragment as the LoaderCallbacks for loader id 0, and T calls the same manager with id 0 only.
 * onCreateLoader takes its cursor loader from DoorbellTable, and each delivered cursor goes to
 * adapter.b on the SipListAdapter built when the view is created. A tap reads the Doorbell stored
 * as the row view's tag and opens ActivitySipOutgoingCall with its sip name.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.database.DoorbellTable;
import app.picker.SipListAdapter;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipOutgoingCall;

import org.linphone.LinphoneService;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

public class SipContactsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    public SipListAdapter adapter;
    /**
     * Set from the enableWhite preference each time the view is built; it chooses between the
     * white and the standard layout.
     */
    public boolean whiteMode = false;

    @Override
    public void T() {
        super.T();
        h().e().a(0);
    }

    @Override
    public void U() {
        super.U();
        h().e().a(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DoorbellTable.createLoader(h());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter must have stored a DoorbellTable.Doorbell as each row's tag, or this cast
        // throws.
        DoorbellTable.Doorbell item = (DoorbellTable.Doorbell)view.getTag();
        // While LinphoneService is not ready, the tap does nothing.
        if (LinphoneService.isReady()) {
            Intent intent = new Intent(h(), ActivitySipOutgoingCall.class);
            intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", item.sipName);
            a(intent);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        whiteMode = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View inflate = inflater.inflate(whiteMode ? R.layout.white_sip_general_main : R.layout.sip_general_main, container, false);
        ((ListView)inflate.findViewById(R.id.sipList)).setOnItemClickListener(this);
        ((ListView)inflate.findViewById(R.id.sipList)).setEmptyView(inflate.findViewById(R.id.contactEmptyView));

        // The load callback calls adapter.b without a null check, so the adapter has to exist
        // before any cursor arrives.
        adapter = new SipListAdapter(h());
        ((ListView)inflate.findViewById(R.id.sipList)).setAdapter(adapter);
        return inflate;
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        adapter.b(data);
    }

    @Override
    public void a(Loader<Cursor> loader) {
        // no-op
    }
}
