/*
 * Downloads one firmware component through the system DownloadManager into
 * firmware/<component>/<version>/data.bin under the app's external files folder, and checks it on
 * arrival. download clears the old component folder, checks the paths, registers the completion
 * receiver and enqueues the request, storing the id the receiver matches against. On completion
 * the receiver hashes the stored data and compares it with the expected hash. A mismatch deletes
 * the file, and the callback then gets the download status and the device. getLocalVersion and
 * readFirmwareData read the same folder layout, choosing the first version folder after sorting.
 */
package app.network;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;

import app.device.Device2;
import app.ui.FirmwareDownloadFragment;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds what one component update needs, namely the component name, the expected hash, the version
 * and the link, along with the download state of a request.
 */
public class FirmwareUpdate {
	public String componentName;

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String hash;

	public String getVersion() {
		return version;
	}

	/**
	 * True when CommonUtils.compareVersions of the local version and the remote version returns
	 * zero or less.
	 */
	public boolean isOutdated(Context context) {
		return CommonUtils.compareVersions(
				getLocalVersion(context),getVersion()) <= 0;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String version;
	public Device2 device;
	public String downloadLink;

	public String filePath;
	/**
	 * Set by download from DownloadManager.enqueue; the completion receiver ignores broadcasts
	 * that carry any other id.
	 */
	public long downloadId;
	public String downloadCompleteAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
	/**
	 * Matches every completion broadcast from DownloadManager, not just this component's; the
	 * receiver filters by downloadId.
	 */
	public IntentFilter  downloadFilter = new IntentFilter(downloadCompleteAction);
	public BroadcastReceiver downloadReceiver;
	public UpdateCallback callback;
	public FirmwareDownloadFragment listener;


	public FirmwareUpdate(String key) {
		downloadReceiver = new DownloadCompleteReceiver();
		componentName = key;
	}

	@Override
	public String toString() {
		return "FirmwareUpdate{" +
				"hash='" + hash + '\'' +
				", version='" + version + '\'' +
				", downloadLink='" + downloadLink + '\'' +
				", componentName='" + componentName + '\'' +
				'}';
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	/**
	 * Handles a single completion. It returns early for other download ids, using -1 when the
	 * extra is missing, and then unregisters itself, so later broadcasts no longer reach it.
	 */
	private class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
				return;
			}
			if (context != null ) {
				context.unregisterReceiver(this);
			}

			String action = intent.getAction();

			if (downloadCompleteAction.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				//initiate a request to download manager about the status
				DownloadManager dm = (DownloadManager) context.getApplicationContext().
						getSystemService(Service.DOWNLOAD_SERVICE);
				Cursor c = dm.query(query);
				//check if the download has been a success
				if(c.moveToFirst()){
					String hash = CommonUtils.hash(
							readFirmwareData(context));
					Log.d("FirmwareUpdate","Downloaded firmware hash =  "+ hash);
					Log.d("FirmwareUpdate","Firmware hash ="+ getHash(FirmwareUpdate.this));
					// A missing expected hash also fails this check, so the file is deleted. On a
					// match, the listener's views are refreshed.
					if (!hash.equals(getHash(FirmwareUpdate.this))) {
						Log.d(FirmwareUpdate.class.toString(), "Hash check corrupted");
						new File(context.getExternalFilesDir(null), filePath).delete();
						Toast.makeText(context, context.getString(R.string.firmware_hash_check_fail),Toast.LENGTH_SHORT).show();
					} else if (listener != null){
						listener.refreshViews();
					}
					if (callback != null) {
						// The callback gets DownloadManager's status even when the hash check
						// failed and the file was deleted.
						callback.onComplete(checkDownloadStatus(downloadId, context),device);
					}
				}
			}
		}
	}

	/**
	 * Returns true only for a row with STATUS_SUCCESSFUL. Any other status is logged with its
	 * reason, and a reason code of 1006 also shows the not-enough-space toast.
	 */
	public final boolean checkDownloadStatus(long id, Context context){
		Log.d(FirmwareUpdate.class.toString(), "Checking download status for id: " + id);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		DownloadManager dm = (DownloadManager) context.getApplicationContext().
				getSystemService(Service.DOWNLOAD_SERVICE);
		Cursor c = dm.query(query);
		//if download has been success, it will show status as STATUS_SUCCESSFUL
		if(c.moveToFirst()){
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if(status == DownloadManager.STATUS_SUCCESSFUL){
				return true;
			} else {
				int reasonId = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				Log.d(FirmwareUpdate.class.toString(), "Download not correct, status ["+status + "] reason ["+reasonId+"]");
				if (reasonId == 1006) {
					Toast.makeText(context, context.getString(R.string.error_system_notEnoughSpace), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}

	/**
	 * Starts fresh: the component's old versions are deleted before the new path is set.
	 */
	public final void download(Context context){
		clearFirmwareDir(context);

		// For component gw at version 1.2, this gives firmware/gw/1.2/data.bin.
		filePath = "firmware/" + componentName + "/" + version + "/data.bin";
		File firmwareRoot = new File(context.getExternalFilesDir(null), "firmware");
		File componentDir = new File(firmwareRoot, componentName);
		// The canonical-path checks stop a componentName or version that contains .. from leaving
		// the firmware folder. For example, version ../../x resolves outside gw, so nothing is
		// downloaded.
		if (!isWithin(firmwareRoot, componentDir)
				|| !isWithin(componentDir, new File(context.getExternalFilesDir(null), filePath))) {
			Log.d(FirmwareUpdate.class.toString(), "Invalid firmware path: " + filePath);
			return;
		}
		File parent = new File(context.getExternalFilesDir(null) + "/" + filePath.substring(0, filePath.lastIndexOf('/')));
		parent.mkdirs();
		//set downloadmanager
		Log.d(FirmwareUpdate.class.toString(),toString());
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getDownloadLink()));
		// The request may only run on Wi-Fi, even after the user accepts mobile data in the
		// dialog.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		} else {
			request.setShowRunningNotification(true);
		}
		request.setDestinationInExternalFilesDir(context, null, filePath);
		request.setTitle(componentName + " " + version);
		request.setMimeType("application/octet-stream");
		// The receiver is registered before enqueue, so the completion broadcast can't be missed.
		context.registerReceiver(downloadReceiver, downloadFilter);

		DownloadManager dn = (DownloadManager) context.getApplicationContext().getSystemService(Service.DOWNLOAD_SERVICE);
		downloadId = dn.enqueue(request);
		Log.d(FirmwareUpdate.class.toString(), "FW update download started");
	}

	public static void downloadFor(FirmwareUpdate firmware, Context context) {
		firmware.download(context);
	}


	/**
	 * Reads data.bin from the first version folder of this component after FileNameComparator2
	 * sorts them. It returns null when the firmware or component folder is missing.
	 */
	public byte[] readFirmwareData(Context context) {
		File firmwareDir = null;
		File[] firmwareFiles = null;
		for (File file : context.getExternalFilesDir(null).listFiles()) {
			if (file.isDirectory() && file.getName().equals("firmware")) {
				firmwareDir = file;
				break;
			}
		}
		if (firmwareDir != null) {
			for (File file : firmwareDir.listFiles()) {
				if (file.isDirectory() && file.getName().equals(getComponentName())) {
					firmwareFiles = file.listFiles();
					break;
				}
			}
		}
		FileInputStream fileInputStream=null;
		if (firmwareFiles != null) {
			Arrays.sort(firmwareFiles, new FileNameComparator2(this));
			try {
				String path = firmwareFiles[0]+"/data.bin";
				fileInputStream = new FileInputStream(path);
				// The whole file is read in one read call into a buffer sized from its length.
				byte[] bFile = new byte [(int)new File(path).length()];
				int bytes = fileInputStream.read(bFile);
				return bFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the name of the first version folder under firmware/<component> after
	 * FileNameComparator sorts them, or null when there is none.
	 */
	public String getLocalVersion(Context context) {
		File firmwareDir = context.getExternalFilesDir(null);
		if (firmwareDir != null
				&& firmwareDir.listFiles() != null
				&& firmwareDir.listFiles().length > 0) {
			for (File file : firmwareDir.listFiles()) {
				if (file.isDirectory() && file.getName().equals("firmware")) {
					for (File f : file.listFiles()) {
						if (f.isDirectory() && f.getName().equals(getComponentName())) {
							Log.d(FirmwareUpdate.class.toString(), "Local firmware found " + getComponentName() + " " + Arrays.toString(f.list()));
							File[] files = f.listFiles();
							Arrays.sort(files,new FileNameComparator(this));
							if(files.length>0)
								return files[0].getName();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * On Wi-Fi it downloads at once. Otherwise a mobile-data dialog is shown, and the given view
	 * is passed to both the cancel listener and the dismiss listener.
	 */
	public void confirmDownload(ImageView view, Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean wifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		if (wifi) {
			download(context);
		} else {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialDialog);
			builder.b(context.getString(R.string.mobile_data_usage));
			builder.a(context.getString(R.string.mobile_data_warning));
			builder.c(context.getString(R.string.download), new DownloadStartListener(this,context));
			builder.a(android.R.string.cancel, new ImageOkListener(this,view));
			builder.a(new ImageCancelListener(this,view));
			builder.c();
		}
	}

	/**
	 * Deletes children first, because File.delete fails on a folder that is not empty.
	 */
	public final void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Deletes this component's folder only when it resolves inside the firmware folder. A
	 * componentName of .. resolves to the parent, fails the check and is left alone. The listener
	 * is refreshed in either case.
	 */
	public void clearFirmwareDir(Context context){
		File dir = new File(context.getExternalFilesDir(null).getAbsolutePath()+"/firmware/"+componentName);
		if (isWithin(new File(context.getExternalFilesDir(null), "firmware"), dir)) {
			deleteRecursive(dir);
		}
		if (listener != null) {
			listener.refreshViews();
		}
	}

	/**
	 * A separator is added to the base, so firmware2 does not count as inside firmware and the
	 * base itself is not inside itself. Any IOException counts as outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public String getComponentName() {
		return componentName;
	}

	public void setListener(FirmwareDownloadFragment listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the current device when device2 is null. After that it does the same Wi-Fi check as
	 * confirmDownload, and the dialog's cancel listener is given device2.
	 */
	public void startDownload(Context context, Device2 device2) {
		if(device2!=null)
			device = device2;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean wifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		if (wifi) {
			download(context);
		} else {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialDialog);
			builder.b(context.getString(R.string.mobile_data_usage));
			builder.a(context.getString(R.string.mobile_data_warning));
			builder.c(context.getString(R.string.download), new DownloadClickListener(this, context));
			builder.a(android.R.string.cancel, new DeleteConfirmListener(this,device2));
			builder.c();
		}
	}

	public void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	public static long getDownloadId(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.downloadId;
	}

	public static boolean checkDownloadStatusOf(FirmwareUpdate firmwareUpdate, long downloadId, Context context){
		return firmwareUpdate.checkDownloadStatus(downloadId,context);
	}

	public static String getFilePath(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.filePath;
	}

	public static String getHash(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.hash;
	}
	public static FirmwareDownloadFragment getListener(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.listener;
	}

	public static UpdateCallback getCallback(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.callback;
	}

	public static Device2 getDevice(FirmwareUpdate firmwareUpdate){
		return firmwareUpdate.device;
	}

	/**
	 * success is the result of checkDownloadStatus for the finished download.
	 */
	public interface UpdateCallback {
		void onComplete(boolean success, Device2 device);
	}
}
