/*
 * Lists the cloud accounts stored in CloudAccountTable, using a CursorLoader whose cursor is
 * handed to an inner CursorAdapter. Each row is bound from a StoredRecord read from the cursor.
 * Each row also gets click listeners that hold the adapter, and through it this fragment. The add
 * control opens the account screen in ActivityCloudAccountsSettings. The subuser methods send
 * requests authenticated with the stored key to the cloud server through CloudRpcClient, and
 * separate success and error listeners receive the results.
 */
package app.cloud;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.CloudAccountTable;
import app.device.StoredRecord;
import app.network.CloudRpcClient;
import app.util.Preferences;
import app.util.TextFormatter;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountsFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public AccountAdapter adapter;
    /**
     * Read from preferences when the view is inflated in a(). Both the list layout and every row
     * layout are chosen from it, so rows follow the same theme.
     */
    public boolean whiteTheme = false;

    @Override
    public void U() {
        super.U();
        // Registers this fragment as loader callbacks under id 0 with no arguments. onCreateLoader
        // ignores both and queries the whole table.
        u().a(0, null, this);
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
    }

    @Override
    public void onClick(View v) {
        // Only the add control is handled; it passes true and -1L to openAccountFragment. Any
        // other view using this listener is ignored.
        if (v.getId() == R.id.add)
            ((ActivityCloudAccountsSettings) h()).openAccountFragment(true, -1L);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order load every column of every row behind
        // CloudAccountTable.uri.
        return new CursorLoader(h(), CloudAccountTable.uri, null, null, null, null);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set theme
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View root = inflater.inflate(
                whiteTheme ? R.layout.white_frag_cloud_list_acc : R.layout.frag_cloud_list_acc,
                container, false);

        // The adapter starts without a cursor and only gets rows once the loader delivers one.
        adapter = new AccountAdapter(h());
        listView = (ListView) root.findViewById(android.R.id.list);
        // The list shows cameraEmptyView while the adapter has no rows.
        listView.setEmptyView(root.findViewById(R.id.cameraEmptyView));
        listView.setAdapter(adapter);

        root.findViewById(R.id.add).setVisibility(View.VISIBLE);
        root.findViewById(R.id.add).setOnClickListener(this);

        return root;
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored. If no adapter exists yet, one is created so the cursor can
        // still be passed to b(data).
        if (data != null) {
            if (adapter == null) {
                adapter = new AccountAdapter(h());
            }
            adapter.b(data);
        }
    }

    @Override
    public void a(Loader<Cursor> loader) {
    }

    /**
     * Caches a row's child views. b() stores the holder as the row's tag, and a() reads it back
     * instead of looking the views up again.
     */
    static class AccountViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;
        public FrameLayout container;
        public RelativeLayout layout;
    }

    class AccountAdapter extends CursorAdapter {

        // owning fragment, used by the item listeners
        final AccountsFragment fragment = AccountsFragment.this;

        public LayoutInflater inflater;

        public AccountAdapter(Context context) {
            // Built with no cursor and autoRequery off; the rows come only from the loader.
            super(context, null, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {

            StoredRecord subuser = CloudAccountTable.readCursor(cursor);

            AccountViewHolder holder = (AccountViewHolder) view.getTag();

            holder.icon.setImageResource(R.drawable.elan_bily);
            holder.container.setVisibility(View.GONE);
            // The title text is wrapped in "##" markers, and styleBetweenMarkers gets "##" and a
            // 1.5x RelativeSizeSpan. For example, a disabled account titled office gives
            // "##office##\n" followed by the lowercased disabled string.
            holder.title.setText(TextFormatter.styleBetweenMarkers("##" + subuser.title + "##\n" + AccountsFragment.this.a(subuser.disabled ? R.string.disabled : R.string.enabled).toLowerCase(), "##", new RelativeSizeSpan(1.5f)));

            // New listeners are made on every bind because a reused row can show a different
            // record. The long-click listener captures this row's record.
            holder.layout.setOnLongClickListener(new AccountLongClickListener(this, subuser));
            holder.layout.setOnClickListener(new AccountClickListener(this));

        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup parent) {
            // The row layout follows whiteTheme, which is read when the fragment's view is
            // inflated.
            View v = inflater.inflate(whiteTheme ? R.layout.white_item_elan : R.layout.item_elan, parent, false);

            AccountViewHolder holder = new AccountViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.elan_image);
            holder.title = (TextView) v.findViewById(R.id.elan_text);
            holder.checkBox = (CheckBox) v.findViewById(R.id.elan_cbx);
            holder.container = (FrameLayout) v.findViewById(R.id.container);
            holder.layout = (RelativeLayout) v.findViewById(R.id.relativeLayout);

            v.setTag(holder);

            return v;
        }
    }

    /* subuser management *****************************************************/

    public void addSubuser(StoredRecord subuser) {
        // The stored CLOUD_AUTHKEY goes into the jwt query parameter as read. Only the subuser
        // title is URL-encoded as UTF-8.
        String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
        // If encoding fails, nothing is sent and only the stack trace is printed.
        try {
            String URL = a(R.string.cloud_ip_port) + "/v1/subusers?jwt=" + authKey + "&subuser=" + URLEncoder.encode(subuser.title, "UTF-8");
            CloudRpcClient.INSTANCE.sendRequest(Request.Method.DELETE, URL, null, new SaveSubuserListener(this, subuser), new DeleteSubuserErrorListener(this));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setSubuserDisabled(StoredRecord subuser, boolean disable) {
        String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
        JSONObject request = new JSONObject();
        try {
            request.put("subuser", subuser.title);
            // disabled is sent as 1 or 0. The same flag goes to both listeners, so each knows
            // which state was requested.
            request.put("disabled", disable ? 1 : 0);
            String URL = a(R.string.cloud_ip_port) + "/v1/subusers?jwt=" + authKey;
            // The PATCH body is {"subuser": title, "disabled": 1 or 0}. A JSONException while
            // building it skips the request.
            CloudRpcClient.INSTANCE.sendRequest(Request.Method.PATCH, URL, request, new ToggleSubuserSuccessListener(this, subuser, disable), new ToggleSubuserErrorListener(this, disable));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
