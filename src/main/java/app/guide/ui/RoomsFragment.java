/*
 * Shows the guide's room list from RoomTable and lets the user add, open or delete rooms. A loader
 * supplies a cursor to RoomAdapter, which tags each row view with its Room. A tap opens that Room
 * in the guide's room editor, and a long press asks for confirmation before DeleteRoomRunnable
 * runs. The runnable stores the chosen Room in the room field and sends the DELETE. The Volley
 * callbacks here then either remove the local row by the room's key or show a toast. The bottom
 * buttons create a new room or move to the next guide page.
 */
package app.guide.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callback.IntListener;
import app.callback.Tag;
import app.database.RoomTable;
import app.device.Room;
import app.network.CloudRequestManager;
import app.picker.DialogUtils;
import app.util.CommonUtils;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import org.json.JSONObject;

public class RoomsFragment extends Fragment implements Tag, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

    public ListView listView;
    public RoomAdapter adapter;
    /**
     * Set only when the attached activity implements IntListener; otherwise it stays null.
     */
    public IntListener host;

    /**
     * Room picked for deletion. DeleteRoomRunnable writes it through setRoom before sending the
     * DELETE, and onResponse reads its key afterwards.
     */
    public Room room;

    public static Room getRoom(RoomsFragment fragment) {
        return fragment.room;
    }

    /**
     * Returns the same Room it stores, so a caller can assign it and use it in one expression.
     */
    public static Room setRoom(RoomsFragment fragment, Room room) {
        fragment.room = room;
        return room;
    }

    @Override
    public void T() {
        super.T();
        // Uses loader ID 0, the same ID that U() passes, so the two must stay in step if the ID
        // changes.
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        // Passes ID 0 and this fragment as the callbacks; onCreateLoader ignores the ID.
        u().a(0, null, this);
    }

    /**
     * Called by onItemClick; the add button reaches the same editor, but with a new Room.
     */
    public final void openRoom(Room room) {
        ((ActivityApplicationGuide) h()).showRoomEditor(room);
    }

    @Override
    public void onClick(View view) {
        // Both branches cast the host to ActivityApplicationGuide, so this fragment must live in
        // that activity or a ClassCastException is thrown.
        switch (view.getId()) {
            case R.id.leftButton: {
                ((ActivityApplicationGuide) h()).showRoomEditor(new Room());
                break;
            }

            case R.id.rightButton: {
                ((ActivityApplicationGuide) h()).showNextPage();
                break;
            }
        }
    }

    @Override
    public Loader< Cursor > onCreateLoader(int ID, Bundle bundle ) {
        // Ignores the ID and the bundle; every loader this fragment creates comes from
        // RoomTable.loaderForNonIr.
        return RoomTable.loaderForNonIr( h() );
    }

    @Override
    public void onErrorResponse(VolleyError error ) {
        // With no network response, or any status other than 401, the user sees cannotDeleteRoom.
        // A 401 with no body shows adminPrivilegesRequired.
        NetworkResponse response = error.networkResponse;
        if ( response != null ) {
            if ( response.statusCode == 401 ) {
                byte[] rawResponse = response.data;
                if ( rawResponse != null ) {
                    // A 401 that has a body is decoded as Latin-1 and shows
                    // adminPrivilegesRequired only when parseErrorCode returns 2; other codes show
                    // nothing.
                    if ( CloudRequestManager.parseErrorCode( CommonUtils.bytesToLatin1String( rawResponse ) ) == 2 ) {
                        Toast.makeText( h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT ).show();
                    }
                }
                else {
                    Toast.makeText( h(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT ).show();
                }
            }
            else {
                Toast.makeText( h(), R.string.cannotDeleteRoom, Toast.LENGTH_SHORT ).show();
            }
        }
        else {
            Toast.makeText( h(), R.string.cannotDeleteRoom, Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View arg1, int arg2, long arg3 ) {
        // The tag was set by RoomAdapter when it bound the row, so it is the Room for the tapped
        // position.
        openRoom( (Room) arg1.getTag() );
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id ) {
        // The prompt is filled with the row's displayed label. The DeleteRoomRunnable is handed to
        // the confirm dialog, and the DELETE is sent only when that runnable runs.
        DialogUtils.showConfirmDialog( h(), a( R.string.confirm_delete_room, (( TextView ) view.findViewById( R.id.itemText )).getText() ), null, new DeleteRoomRunnable( this, view, this) );
        // Returning true consumes the long press, so the tap handler does not also open the room.
        return true;
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View fragmentView;
        // The enableWhite preference picks the white layout or the default one; both must provide
        // every ID looked up below.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            fragmentView = layoutInflater.inflate(R.layout.white_fragment_room_edit_guide, viewGroup, false);
        }
        else {
            fragmentView = layoutInflater.inflate(R.layout.fragment_room_edit_guide, viewGroup, false);
        }

        listView = (ListView) fragmentView.findViewById(R.id.roomList);
        // Unlike the device list, the empty view keeps the text its layout defines.
        listView.setEmptyView(fragmentView.findViewById(R.id.roomEmptyView));
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        final Context context = h();
        // The adapter starts with no cursor; the loader callback supplies one later.
        adapter = new RoomAdapter(context, null, false);
        listView.setAdapter(adapter);

        fragmentView.findViewById(R.id.leftButton).setOnClickListener(this);
        fragmentView.findViewById(R.id.rightButton).setOnClickListener(this);
        ((TextView) fragmentView.findViewById(R.id.titleFromGuideText)).setText(a(R.string.rooms));

        return fragmentView;
    }
    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof IntListener) {
            host = (IntListener)activity;
        }
    }
    @Override
    public void onResponse(JSONObject response) {
        // Removes the local row whose server ID equals the stored room's key; the JSON body is not
        // read.
        RoomTable.deleteByServerId( this.room.key );
    }

    @Override
    public void a(Loader<Cursor> loader, Cursor cursor) {
        // Each cursor the loader delivers goes to the adapter, whose bind method below turns rows
        // into labelled, tagged views.
        adapter.b(cursor);
    }

    @Override
    public void a(Loader<Cursor> loader) {
    }

    /**
     * Maps RoomTable cursor rows to list items. One method inflates a themed row view, and the
     * other fills it and tags it with its Room.
     */
    class RoomAdapter extends CursorAdapter {
        public LayoutInflater inflater;

        public RoomAdapter(Context context, Cursor arg2, boolean arg3) {
            super(context, arg2, arg3);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void a(View view, Context context, Cursor cursor) {
            Room room = RoomTable.fromCursor(cursor);
            ((TextView) view.findViewById(R.id.itemText)).setText(room.label);
            // This tag is the only link from a row view back to its Room; onItemClick and
            // DeleteRoomRunnable both read it.
            view.setTag(room);
        }

        @Override
        public View b(Context context, Cursor cursor, ViewGroup viewGroup) {
            View newView;
            // Reads the same enableWhite preference as the fragment layout, so the rows match the
            // list theme.
            if(Preferences.INSTANCE.readBoolean( RoomsFragment.this.a( R.string.enableWhite ) )) {
                newView = inflater.inflate(R.layout.white_item_menu, viewGroup, false);
            }else{
                newView = inflater.inflate(R.layout.item_menu, viewGroup, false);
            }

            return newView;
        }
    }
}
