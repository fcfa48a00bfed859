package cn.quavilix.waiter;

/**
 * One file pushed to this phone, with its progress, kept in the list under the servlet context
 * attribute "completedSize_" + taskId while it is received.
 */
public final class TaskInfo {
	public String taskId;
	public String spiritName;
	public String fileName;
	public String fileType;
	/** The file's size in bytes, as digits. */
	public String fileSize;
	public String saveDir;
	public long completedSize;
	/** 0 while receiving, 1 when done, 1002 when stopped. */
	public int status;
	/** As "NKB/s". */
	public String speed = "";
}
