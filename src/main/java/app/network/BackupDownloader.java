/*
 * Saves eLAN backup data into a public Downloads subfolder, and sends a stored backup file back to
 * a device. A download starts either from checkNetworkAndDownload, which checks for Wi-Fi and then
 * shows a device picker, or from downloadForDevice. startDownload then sends a Volley GET.
 * onResponse writes the returned bytes under a unique .bin name, and onErrorResponse turns
 * failures into toasts. An upload registers three broadcast receivers, posts the file bytes and
 * then waits. A result broadcast, the upload error listener or a 15-second timeout each end the
 * session and unregister the receivers. The receiversRegistered flag, handler and timeoutTask are
 * the state these paths share.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import android.support.v4.app.FragmentManager;

import app.callback.ActionHandler;
import app.database.ElanDao;
import app.device.Device2;
import app.picker.StringPickerFragment;
import app.util.CommonUtils;
import app.util.SessionManager;
import app.util.Preferences;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the success and the error listener of its own download request, so the request
 * created in startDownload reports straight back into onResponse and onErrorResponse.
 */
public class BackupDownloader implements Response.Listener<byte[]>, Response.ErrorListener {
    public Context context;
    public DownloadCallback callback;
    /**
     * Used only by uniqueFileName, to build the time suffix that tells apart backups with the same
     * device name.
     */
    public DateFormat dateFormat = new SimpleDateFormat("HH.mm.ss_dd.MM.yyyy");
    /**
     * Set on each uniqueFileName call, so it holds the time the last name was resolved, not when
     * the request started.
     */
    public Date startTime;
    /**
     * Holds the byte count of the last chunk copied in onResponse's write loop; it ends at -1
     * after a full copy.
     */
    public int bytesRead;
    public Device2 device;
    public ByteArrayRequest downloadRequest;
    /**
     * Set true by downloadForDevice and false by checkNetworkAndDownload.
     */
    public boolean useDevice = false;
    /**
     * True from the moment uploadBackup registers the receivers until unregisterReceivers runs.
     * The receivers and the timeout task check it so that only the first of them ends an upload.
     */
    public boolean receiversRegistered = false;
    /**
     * Created lazily by scheduleTimeout and reset to null by unregisterReceivers, together with
     * timeoutTask.
     */
    public Handler handler;
    public Runnable timeoutTask;
    /**
     * Each action is appended to the application's package name when the filter is built, so the
     * broadcast action must carry that prefix.
     */
    public static String uploadOkAction = "MESSAGE_UPLOAD_OK";
    public static String uploadFailAction = "MESSAGE_UPLOAD_FAIL";
    public static String uploadAuthFailAction = "MESSAGE_UPLOAD_AUTHORIZATION_FAILED";
    /**
     * All three receivers hold this instance, so they can clear the shared flag and the timeout
     * through it.
     */
    public BroadcastReceiver okReceiver = new UploadSuccessReceiver(this);

    public BroadcastReceiver failReceiver = new UploadFailureReceiver(this);

    public BroadcastReceiver authFailReceiver = new AdminPrivilegeReceiver(this);

    /**
     * onFailure is called after a failed request or a failed file write.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    public BackupDownloader() {
    }

    public BackupDownloader(Context context) {
        this.context = context;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks for a regular file with exactly this name in the backup folder and deletes it. A toast
     * reports whether the delete worked. A name with no match does nothing.
     */
    public void deleteBackupFile(String filename) {
        File backupDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
        for (File backup : backupDir.listFiles()) {
            if (backup.isFile() && backup.getName().equals(filename)) {
                if (backup.delete()) {
                    Toast.makeText(context, filename + " was succesfully deleted...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Error while deleting" + filename, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the names, not the paths, of the regular files in the backup folder that end in
     * .bin. The order is whatever listFiles gives.
     */
    public List<String> listBackupFiles() {
        List<String> backupFiles = new ArrayList<>();
        File backupDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
        // A missing folder makes listFiles return null. In that case, and for an empty folder, an
        // empty list comes back.
        if (backupDir.listFiles() != null && backupDir.listFiles().length > 0) {
            for (File backup : backupDir.listFiles()) {
                if (backup.isFile()) {
                    if (backup.getName().endsWith(".bin")) {
                        backupFiles.add(backup.getName());
                    }
                }
            }
        }
        return backupFiles;
    }

    /**
     * Skips the Wi-Fi check and the picker and downloads at once from the given device; this sets
     * the device field that startDownload needs.
     */
    public void downloadForDevice(Device2 device, Context context, FragmentManager handle) {
        this.useDevice = true;
        this.device = device;
        startDownload(context, handle);
    }

    /**
     * On Wi-Fi the device picker opens at once. Otherwise a dialog warns about mobile data use
     * first.
     */
    public void checkNetworkAndDownload(Context context, FragmentManager handle) {
        this.useDevice = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, activeNetwork is null and this counts as not on Wi-Fi, so being
        // offline also leads to the warning dialog.
        boolean wifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        if (wifi) {
            showDevicePicker(context, handle);
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialDialog);
            builder.b(context.getString(R.string.mobile_data_usage));
            builder.a(context.getString(R.string.mobile_data_warning));
            // The confirm button's listener gets this instance, the context and the fragment
            // manager, which are the same arguments showDevicePicker takes.
            builder.c(context.getString(R.string.download), new UploadConfirmListener(this, context, handle));
            builder.a(android.R.string.cancel, new DialogDismissListener(this));
            builder.c();
        }
    }

    public final void showDevicePicker(Context context, FragmentManager handle) {
        // Each picker entry is built from the device at the same index, so index i in the picker
        // matches deviceList.get(i).
        List<Device2>deviceList = ElanDao.getSelectedList(false);
        String[] elans = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++){
            elans[i] = deviceList.get(i).ip+":"+deviceList.get(i).port;
        }

        StringPickerFragment picker = StringPickerFragment.newInstance(elans, ActionHandler.ActionKey.elanList);
        // The picker's choice is passed to a ParsedResponseCallback that holds this instance, the
        // context and the fragment manager.
        picker.setCallback(new ParsedResponseCallback(this, context, handle));
        picker.a(handle, "picker");
    }

    /**
     * Needs device to be set first. The request URL and, later, the saved file name both read it.
     */
    public final void startDownload(Context context, FragmentManager handle) {
        this.context = context;
        // The request URL is the device's password field with /data appended.
        String url = device.password + "/data";
        // The session started here is stopped in every branch of onResponse that has a response or
        // no permission, and always in onErrorResponse.
        SessionManager.INSTANCE.startSession(R.string.download_backup_data, handle, "TAG");
        downloadRequest = new ByteArrayRequest(Request.Method.GET, url,
                this, this,
                null,
                CloudRequestManager.cookieHeaders(CloudRequestManager.findDevice(url))
        );
        // A new request queue is built on each call, with a HurlStack for HTTP.
        RequestQueue queue = Volley.newRequestQueue(context, new HurlStack());
        queue.add(downloadRequest);
        Log.d(BackupDownloader.class.toString(), "eLAN data download started");
    }

    /**
     * Returns the name unchanged when no file has it. Otherwise it puts _t_ plus the current time
     * before .bin, turning eLAN_X_fw_Y.bin into eLAN_X_fw_Y_t_<HH.mm.ss_dd.MM.yyyy>.bin. The name
     * is only changed once per pass, so a clash within the same second keeps the same name.
     */
    public final String uniqueFileName(String fileName) {
        startTime = new Date();
        File backupDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
        String newFileName = fileName;
        if (backupDir.listFiles() != null) {
            for (File backup : backupDir.listFiles()) {
                if (backup.isFile() && backup.getName().equals(newFileName)) {
                    // The lastIndexOf call depends on the name ending in .bin; the name built in
                    // onResponse always does.
                    newFileName = newFileName.substring(0, newFileName.lastIndexOf(".bin")) + "_t_" +
                            dateFormat.format(startTime.getTime()) + ".bin";
                }
            }
        }
        return newFileName;
    }

    @Override
    public void onResponse(byte[] response) {
        // Without storage permission the bytes are dropped, and only the session is stopped.
        if (Application.checkStoragePermissions()) {
            Map<String, Object> results = new HashMap<>();
            // A null response does nothing further.
            if (response != null) {
                try {
                    String fileName = "eLAN_" + device.ip + "_fw_" + device.version + ".bin";
                    Log.d("DEBUG::RESUME FILE NAME", fileName);

                    int length = response.length;
                    try {
                        InputStream is = new ByteArrayInputStream(response);

                        File backupDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
                        // Creates the backup folder on the first save; this does nothing if it
                        // already exists.
                        backupDir.mkdirs();
                        String newFileName = uniqueFileName(fileName);
                        File backupFile = new File(backupDir, newFileName);

                        results.put("resume_path", backupFile.toString());
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(backupFile));
                        byte[] buffer = new byte[1024];

                        // Copies the in-memory response to the file in chunks of 1 KB.
                        while ((bytesRead = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }
                        bos.flush();
                        bos.close();
                        is.close();
                        // The session is stopped only after the file is flushed and closed, so the
                        // dialog below appears once the data is on disk.
                        SessionManager.INSTANCE.stopSession();
                        // Shows only the last two folder names and the file name, for example
                        // Download/iHC-MARF_eLAN_backup/eLAN_..._fw_2.1.bin, instead of the full
                        // storage path.
                        String[] fdir = backupDir.getAbsolutePath().split("/");
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialDialog);
                        builder.a(context.getString(R.string.backup_download_sucessful,
                                fdir[fdir.length-2]+"/"+
                                fdir[fdir.length-1]+"/"+
                                newFileName));
                        builder.c(context.getString(android.R.string.ok), new UploadCancelListener(this));
                        builder.c();

                    } catch (IOException e) {
                        // A file error stops the session, shows a toast and reports failure, the
                        // same way the outer catch does.
                        e.printStackTrace();
                        SessionManager.INSTANCE.stopSession();
                        Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    // The outer catch handles failures outside the file I/O, such as a null device
                    // while building the file name.
                    SessionManager.INSTANCE.stopSession();
                    Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        } else {
            SessionManager.INSTANCE.stopSession();
        }
    }

    /**
     * Stops the session first. It then picks a toast from the HTTP status and the error body, and
     * always reports failure to the callback.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        SessionManager.INSTANCE.stopSession();
        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
        if (error.networkResponse != null) {
            // A 401 with a body is parsed for an error code. A 401 with no body is treated as a
            // missing admin privilege.
            if (error.networkResponse.statusCode == 401) {
                if (error.networkResponse.data != null) {
                    String jsonError = CommonUtils.bytesToLatin1String(error.networkResponse.data);
                    int code = CloudRequestManager.parseErrorCode(jsonError);
                // Error code 2 means admin privileges are required. Any other code gets the
                // generic download error.
                if (code == 2) {
                    // admin privileges required
                    Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                }
                } else {
                    Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no HTTP response, only an AuthFailureError is shown as an admin privilege
            // problem; timeouts and connection errors get the generic message.
            if (error instanceof AuthFailureError) {
                Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (callback != null) {
            callback.onFailure();
        }

    }

    /**
     * Returns the whole content of the named backup, or null when there is no permission, no such
     * file, an I/O error or a short read.
     */
    public byte[] readBackupFile(String filename) {
        if (Application.checkStoragePermissions()) {
            File backupDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
            if (backupDir.listFiles() != null) {
                for (File backup : backupDir.listFiles()) {
                    if (backup.isFile() && backup.getName().equals(filename)) {
                        FileInputStream fileInputStream = null;

                        try {
                            String path = backupDir.getPath() + "/" + filename;
                            fileInputStream = new FileInputStream(path);
                            // The buffer is sized from the file length cast to int, so the file
                            // must fit in an int-sized array.
                            byte[] bFile = new byte[(int) new File(path).length()];
                            int bytesRead = fileInputStream.read(bFile);
                            // The content is returned only when a single read fills the buffer. A
                            // partial read is logged, and the method ends up returning null.
                            if (bFile.length == bytesRead) {
                                bytesRead = fileInputStream.read(bFile);
                                return bFile;
                            } else {
                                bytesRead = fileInputStream.read(bFile);
                                Log.d("FirmwareUpdate", "no equals");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * filename must not be null. An empty name does nothing. Otherwise the receivers are
     * registered before the POST, so a result broadcast can't arrive before anyone is listening.
     */
    public void uploadBackup(String filename, FragmentManager handle, Device2 device) {
        if (!filename.isEmpty() && !filename.equalsIgnoreCase("")) {

            // The flag is set before registration so that every receiver and the timeout see the
            // upload as in progress.
            receiversRegistered = true;
            // The receiver listens for the action <package name>MESSAGE_UPLOAD_OK; the other two
            // follow the same pattern.
            Application.getInstance().registerReceiver(okReceiver, new IntentFilter(Application.getInstance().getPackageName() + uploadOkAction));
            Application.getInstance().registerReceiver(failReceiver, new IntentFilter(Application.getInstance().getPackageName() + uploadFailAction));
            Application.getInstance().registerReceiver(authFailReceiver, new IntentFilter(Application.getInstance().getPackageName() + uploadAuthFailAction));
            // The web socket service is restarted only when the stored flag says it is not
            // connected.
            if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
                Application.restartWebSocketService();
            }
            SessionManager.INSTANCE.startSession(R.string.uploading_backup, handle, "TAG");
            // POSTs the raw backup bytes to the device's password field with /data appended, the
            // same endpoint the download reads. A file that can't be read yields a null body.
            CloudRequestManager.INSTANCE.sendBitmapRequest(Request.Method.POST, device.password + "/data",
                    readBackupFile(filename), new BackupUploadSuccessListener(this), new BackupUploadErrorListener(this));

        }
    }

    /**
     * Ends an upload when the success broadcast arrives. It unregisters only if the upload is
     * still registered, but always stops the session and shows the success toast.
     */
    private class UploadSuccessReceiver extends BroadcastReceiver {
        private BackupDownloader backupDownloader;

        UploadSuccessReceiver(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MESSAGE_UPLOAD_OK", "onReceive: ");
            if (backupDownloader.isReceiversRegistered()) {
                backupDownloader.unregisterReceivers();
            }
            SessionManager.INSTANCE.stopSession();
            Toast.makeText(context, R.string.backup_data_upload_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The delayed task posted by scheduleTimeout. It reports a failed upload only if no receiver
     * or error branch has cleared the flag in the meantime, so a late timeout does nothing.
     */
    private class UploadFailureRunnable implements Runnable {
        private BackupDownloader downloader;

        UploadFailureRunnable(BackupDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void run() {
            if (downloader.isReceiversRegistered()) {
                SessionManager.INSTANCE.stopSession();
                downloader.unregisterReceivers();
                Toast.makeText(downloader.getContext(), R.string.backup_data_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends an upload when the failure broadcast arrives, with the upload-failed toast.
     */
    private class UploadFailureReceiver extends BroadcastReceiver {
        private BackupDownloader backupDownloader;

        UploadFailureReceiver(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (backupDownloader.isReceiversRegistered()) {
                backupDownloader.unregisterReceivers();
            }
            SessionManager.INSTANCE.stopSession();
            Toast.makeText(context, R.string.backup_data_upload_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every branch except one shows a toast, unregisters and stops the session. A non-auth error
     * with no HTTP response instead starts the 15-second timeout, so a result broadcast can still
     * end the upload.
     */
    private class BackupUploadErrorListener implements Response.ErrorListener {
        private BackupDownloader backupDownloader;

        BackupUploadErrorListener(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.d("ERROR", "Upload backup data error: " + error.getMessage());

                Context context = backupDownloader.getContext();
                if (error.networkResponse != null) {
                    // The 401 rules match onErrorResponse: code 2, or no body, means admin
                    // privileges are required.
                    if (error.networkResponse.statusCode == 401) {
                        if (error.networkResponse.data != null) {
                            String jsonError = CommonUtils.bytesToLatin1String(error.networkResponse.data);
                            int code = CloudRequestManager.parseErrorCode(jsonError);
                            if (code == 2) {
                                // admin privileges required
                                Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                                backupDownloader.unregisterReceivers();
                                SessionManager.INSTANCE.stopSession();
                            } else {
                                Toast.makeText(context, R.string.backup_data_upload_failed, Toast.LENGTH_SHORT).show();
                                backupDownloader.unregisterReceivers();
                                SessionManager.INSTANCE.stopSession();
                            }
                        } else {
                            Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                            backupDownloader.unregisterReceivers();
                            SessionManager.INSTANCE.stopSession();
                        }
                    } else {
                        Toast.makeText(context, R.string.backup_data_upload_failed, Toast.LENGTH_SHORT).show();
                        backupDownloader.unregisterReceivers();
                        SessionManager.INSTANCE.stopSession();
                    }
                } else {
                    if (error instanceof AuthFailureError) {
                        Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                        backupDownloader.unregisterReceivers();
                        SessionManager.INSTANCE.stopSession();
                    } else {
                        // The receivers stay registered, and the upload is reported as failed only
                        // if nothing arrives within 15 seconds.
                        backupDownloader.scheduleTimeout();
                    }
                }
            }
        }
    }

    /**
     * An HTTP success does not end the upload. It starts the 15-second wait for the result
     * broadcast.
     */
    private class BackupUploadSuccessListener implements Response.Listener<String> {
        private BackupDownloader backupDownloader;

        BackupUploadSuccessListener(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onResponse(String response) {
            // If no broadcast arrives in time, UploadFailureRunnable reports the upload as failed.
            backupDownloader.scheduleTimeout();
        }
    }

    /**
     * Ends an upload when the authorization-failed broadcast arrives, with the admin privilege
     * toast.
     */
    private class AdminPrivilegeReceiver extends BroadcastReceiver {
        private BackupDownloader backupDownloader;

        AdminPrivilegeReceiver(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (backupDownloader.isReceiversRegistered()) {
                backupDownloader.unregisterReceivers();
            }
            SessionManager.INSTANCE.stopSession();
            Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The Handler is created on the calling thread's looper the first time. The same runnable is
     * reused, so removeCallbacks in unregisterReceivers cancels every pending post of it.
     */
    public final void scheduleTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        if (timeoutTask == null) {
            timeoutTask = new UploadFailureRunnable(this);
        }
        // The delay is 15 * 1000 ms, which is 15 seconds.
        handler.postDelayed(timeoutTask, 15 * 1000L);
    }

    /**
     * Lets the inner listener and timeout classes reach the context last set by the constructor or
     * by startDownload.
     */
    private Context getContext() {
        return context;
    }

    private boolean isReceiversRegistered() {
        return receiversRegistered;
    }

    /**
     * Static wrappers that expose the registration flag, unregistering and the timeout to code
     * holding an instance.
     */
    public static boolean isReceiversRegistered(BackupDownloader downloader) {
        return downloader.receiversRegistered;
    }

    public static void setReceiversRegistered(BackupDownloader downloader, boolean registered) {
        downloader.receiversRegistered = registered;
    }

    public static void unregisterReceiversOf(BackupDownloader downloader) {
        downloader.unregisterReceivers();
    }

    public static void scheduleTimeoutOf(BackupDownloader downloader) {
        downloader.scheduleTimeout();
    }

    /**
     * Cancels any pending timeout, then removes all three receivers, and can be called more than
     * once. unregisterReceiver throws for a receiver that isn't registered, so each call is
     * wrapped on its own and one failure doesn't skip the others.
     */
    public final void unregisterReceivers() {
        // Both fields are reset to null, so the next scheduleTimeout builds a new handler and
        // task.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }

        try {
            Application.getInstance().unregisterReceiver(okReceiver);
        } catch (Exception ignored) {
            // possibly not registered
        }
        try {
            Application.getInstance().unregisterReceiver(failReceiver);
        } catch (Exception ignored) {
            // possibly not registered
        }
        try {
            Application.getInstance().unregisterReceiver(authFailReceiver);
        } catch (Exception ignored) {
            // possibly not registered
        }

        // Cleared last, so a pending timeout that runs after this point finds the flag false and
        // does nothing.
        receiversRegistered = false;
    }

    /**
     * The cancel button's listener; it only dismisses the dialog.
     */
    private class DialogDismissListener implements
            DialogInterface.OnClickListener {

        private BackupDownloader backupDownloader;

        DialogDismissListener(BackupDownloader backupDownloader) {
            this.backupDownloader = backupDownloader;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }
}
