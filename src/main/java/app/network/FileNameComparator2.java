/*
 * Orders files by passing only their bare names, not their paths, to CommonUtils.compareVersions
 * and returning its result unchanged.
 */
package app.network;

import app.util.CommonUtils;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator2 implements Comparator<File> {
	public final FirmwareUpdate firmware;

	public FileNameComparator2(FirmwareUpdate firmware) {
		this.firmware = firmware;
	}

	@Override
	public int compare(File a, File b) {
		return CommonUtils.compareVersions(a.getName(), b.getName());
	}
}
