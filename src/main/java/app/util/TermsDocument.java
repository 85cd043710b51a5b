/*
 * Shows a bundled PDF held in raw resources, picked by file name, by copying it into a folder
 * named after the package on external storage and opening it in an external viewer. showTerms
 * keeps the copy current by comparing the stored version and language from Preferences with
 * version 2 and the device language. copyRawToFile writes the bytes and records both values.
 * openPdf then hands the file to another app. Without storage permission nothing is copied or
 * shown.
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

public enum TermsDocument {

    INSTANCE;

    /**
     * Returns without any feedback when storage permission has not been granted.
     */
    public void showTerms(Context context, String name) {
        boolean granted = Application.checkStoragePermissions();

        if (granted) { //the app has been granted permissions
            String filepath = Environment.getExternalStorageDirectory().getPath() + "/" + Application.getInstance().getPackageName() + "/" + name;
            File file = new File(filepath);

            //write raw resource to file if version or language has changed
            int tos_version = Preferences.INSTANCE.readInteger("TermsVersion");
            String tos_language = Preferences.INSTANCE.readString("TermsLanguage");
            String current_language = Locale.getDefault().getLanguage();

            if (file.exists()) {
                // On a first run readInteger gives 0, so an existing file is replaced. Example:
                // stored 2 and "en" with the device now in "de" causes a delete and a fresh copy.
                // If the delete fails, the old file stays and is opened as it is.
                if(tos_version != 2 || !current_language.equals(tos_language)) {
                    boolean deleted = file.delete();
                    if(deleted) {
                        copyRawToFile(name);
                    }
                }
            } else {
                copyRawToFile(name);
            }

            // Opens the path built above whether or not a copy was made just now.
            openPdf(file, context);
        }
    }

    public final File copyRawToFile(String name) {
        boolean granted = Application.checkStoragePermissions();
        String id = Application.getInstance().getPackageName();
        if (granted) {
            //create file and path if absent
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + id);
            // Creates the package folder and any missing parents. An existing folder is left as it
            // is.
            folder.mkdirs();
            File file = new File(folder, name);

            //copy to the file
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Copies in 1024-byte chunks and writes only the count returned, because the last
            // chunk is short. A 2500-byte resource goes 1024, 1024, 452, and then read returns -1.
            byte[] buff = new byte[1024];
            int read;
            InputStream in = Application.getInstance().getResources().openRawResource(rawResourceFor(name));
            if (out != null) {
                try {
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }

                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recording version 2 and the current language lets showTerms skip copying until
            // either of them changes.
            Preferences.INSTANCE.writeInteger("TermsVersion", 2);
            Preferences.INSTANCE.writeString("TermsLanguage", Locale.getDefault().getLanguage());

            return file;
        }

        return null;
    }

    /**
     * The match is case-insensitive, so "TOS.pdf" selects R.raw.tos. Any other name selects
     * R.raw.pp.
     */
    public final int rawResourceFor(String name) {
        if (name.equalsIgnoreCase("tos.pdf"))
            return R.raw.tos;
        else
            return R.raw.pp;

    }

    public final void openPdf(File path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(context, Application.getInstance().getPackageName() + ".FileAppProvider", path);
        else
            uri = Uri.fromFile(path);
        intent.setDataAndType(uri, "application/pdf");

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Lets the viewer read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Any failure to start the viewer shows the same toast, not only a missing PDF app.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(Application.getInstance(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

}
