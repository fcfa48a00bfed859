package cn.quavilix.images.model;

/** How far a wallpaper download has come, under "download_percent_" + taskId. */
public final class DownloadProgress {
	public int percent;
	public String taskId;
}
