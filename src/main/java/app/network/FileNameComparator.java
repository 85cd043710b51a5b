/*
 * Orders files by comparing their names as version strings through CommonUtils.compareVersions.
 * The owner reference is stored but never consulted.
 */
package app.network;

import app.util.CommonUtils;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {
    private final FirmwareUpdate owner;

    public FileNameComparator(FirmwareUpdate owner) {
        this.owner = owner;
    }

    @Override
    public int compare(File o1, File o2) {
        return CommonUtils.compareVersions(o1.getName(), o2.getName());
    }
}
