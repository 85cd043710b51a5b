/*
 * Keeps a language-matched PDF manual on external storage and opens it in an external viewer.
 * showManual first checks storage permission. It copies the bundled raw resource into a folder
 * named after the package when the file is missing, or when the version or language stored in
 * Preferences differs, then passes the file to openPdf. copyManualToStorage saves the version and
 * current language after writing, and those values decide the next refresh. The cloud flag in
 * AppConfig selects both the file name and the resource set.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Single-instance enum with no fields; persistent state lives only in Preferences and the stored
 * file.
 */
public enum ManualViewer {
    INSTANCE;


    public void showManual(Context context) {
        if(Application.checkStoragePermissions()) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Application.getInstance().getPackageName() + "/" + (AppConfig.cloudBuild ? "manual_cloud.pdf" : "manual.pdf"));
            int manualVersion = Preferences.INSTANCE.readInteger("manualVersion");
            String manualLanguage = Preferences.INSTANCE.readString("manualLanguage");
            String ll = Locale.getDefault().getLanguage();
            if (!file.exists()) {
                copyManualToStorage();
            } else {
                // Replace the stored copy when its version or language is outdated
                if ((manualVersion != 9) || !ll.equals(manualLanguage)) {
                    if(file.delete()) {
                        copyManualToStorage();
                    }
                }
            }
            // Reached on every permitted call, whichever branch ran above.
            openPdf(file, context);
        }
    }

    public int getManualResource() {
        int res;
        // Only Czech and Slovak get the Czech manual; every other language falls back to English.
        switch (Locale.getDefault().getLanguage()) {
            case "cs":
            case "sk":
                res = AppConfig.cloudBuild ? R.raw.manual_cloud_cs : R.raw.manual_cs;
                break;
            default:
                res = AppConfig.cloudBuild ? R.raw.manual_cloud_en : R.raw.manual_en;
                break;
        }
        return res;
    }

    public File copyManualToStorage() {
        File file = null;
        if(Application.checkStoragePermissions()) {
            String destPath = Environment.getExternalStorageDirectory().getPath() + "/" + Application.getInstance().getPackageName();
            File f = new File(destPath);
            f.mkdirs();
            file = new File(f, AppConfig.cloudBuild ? "manual_cloud.pdf" : "manual.pdf");
            FileOutputStream destination = null;
            try {
                destination = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returns the File even though nothing was written, and the preferences stay
                // unchanged.
                return file;
            }
            byte[] buffer = new byte[1024];
            int read;
            InputStream in = Application.getInstance().getResources().openRawResource(getManualResource());
            try {
                while ((read = in.read(buffer)) != -1) {
                    destination.write(buffer, 0, read);
                }
                in.close();
                destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // showManual compares these two values on its next call to decide whether to copy
            // again.
            Preferences.INSTANCE.writeInteger("manualVersion", 9);
            Preferences.INSTANCE.writeString("manualLanguage", Locale.getDefault().getLanguage());
        }
        return file;
    }

    public void openPdf(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context, Application.getInstance().getPackageName() + ".FileAppProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the receiving viewer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(Application.getInstance(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
