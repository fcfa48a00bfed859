package cn.quavilix.messenger.view;

/** What a file browser tells its screen. */
public interface FileBrowserListener {
	void onFileSelected(String path, int position);

	void onDirectoryChanged(String path);

	void onDirectoryEntered(String path);
}
