/*
 * Shows a dialog fragment listing backup file names from a BackupDownloader, one row per file with
 * an upload and a delete button. Touching outside the dialog does not close it, and the fragment
 * is its own dismiss listener. When the update_data_dialog layout is inflated, a BackupDownloader
 * is created for the inflater's context and its file list feeds the inner UploadListAdapter. Each
 * row hands the adapter and its file name to its button listeners. showUploadConfirm builds an
 * alert that names the backup and the target device.
 */
package app.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.device.Device2;
import cz.dratemex.ihc_mairf_cloud.R;

public class ItemListAdapter extends android.support.v4.app.DialogFragment{

    public ListView updateList;
    public UploadListAdapter uploadAdapter;
    public BackupDownloader dataLoader;

    public ItemListAdapter()
    {

    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        Dialog dialog = new android.support.v7.app.AppCompatDialog(h(), la());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle(a(R.string.upload_settings));
        dialog.setOnDismissListener(this);
        return (dialog);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.update_data_dialog, container, false);
        // dataLoader is assigned only here, so getLoader returns null until this view has been
        // created.
        dataLoader=new BackupDownloader(inflater.getContext());
        updateList=(ListView) view.findViewById(R.id.updateDataList);
        // The file list is read once at view creation; the adapter keeps that list and shows
        // nothing newer.
        uploadAdapter=new UploadListAdapter(h(), dataLoader.listBackupFiles());
        updateList.setAdapter(uploadAdapter);
        return (view);
    }

    public static BackupDownloader getLoader(ItemListAdapter dialog) {
        return dialog.dataLoader;
    }

    class UploadListAdapter extends BaseAdapter{

        public LayoutInflater inflater;
        public List<String> filenames;
        /**
         * Exposes the enclosing fragment to code that holds only this adapter.
         */
        public final ItemListAdapter uploadDialog = ItemListAdapter.this;

        public UploadListAdapter(Context context, List<String> filenames)
        {
            inflater= LayoutInflater.from(context);
            this.filenames=filenames;
        }

        @Override
        public int getCount() {
            // A null list from listBackupFiles counts as empty, so the list shows no rows instead
            // of failing.
            if(filenames == null){ return 0;}
            return filenames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The text and both listeners are set again on every call,
            // so a reused row never keeps the previous file's name or handlers.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_update, parent, false);
            }

            TextView filename=(TextView) convertView.findViewById(R.id.itemUpdateFilename);
            ImageView btnDelete=(ImageView) convertView.findViewById(R.id.btnDelete);
            ImageView btnUpload=(ImageView) convertView.findViewById(R.id.btnUpload);
            filename.setText(filenames.get(position));
            // Captured per row, so the listeners act on the file shown at this position and not on
            // a recycled one.
            final String backupFilename=filenames.get(position);

            btnUpload.setOnClickListener(new DevicePickerClickListener(this, backupFilename));

            btnDelete.setOnClickListener(new DeleteButtonListener(this, backupFilename));

            return convertView;
        }

        public final void showUploadConfirm(final String backupFilename, final Device2 deviceToLoad)
        {
            // A new builder is made on each call, using the inflater's context and the
            // MaterialDialog style.
            android.support.v7.app.AlertDialog.Builder confirmDialogBuilder=new android.support.v7.app.AlertDialog.Builder(inflater.getContext(), R.style.MaterialDialog);
            confirmDialogBuilder.b(inflater.getContext().getString(R.string.upload_title));
            confirmDialogBuilder.a(inflater.getContext().getString(R.string.upload_message, backupFilename, deviceToLoad.ip + ":" + deviceToLoad.port));
            // SendItemClickListener receives the same file name and device that the message shows.
            confirmDialogBuilder.c(inflater.getContext().getString(R.string.upload),
                    new SendItemClickListener(this, backupFilename, deviceToLoad));
            confirmDialogBuilder.a(android.R.string.cancel, new DismissClickListener(this));
            confirmDialogBuilder.c();
        }


    }

}
