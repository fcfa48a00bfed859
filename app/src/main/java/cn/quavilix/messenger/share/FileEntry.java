package cn.quavilix.messenger.share;

import java.io.File;

/** A file or folder that the file browser lists, and whether it is selected. */
public class FileEntry {
	public File file;
	public boolean selected;

	FileEntry(SharedFileBrowser browser) {
	}
}
