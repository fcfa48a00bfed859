package org.mortbay.fileop;

/**
 * One upload from the PC with its progress, kept in the list under the servlet context attribute
 * "sdcardCompletedSize_" + taskId while it runs.
 */
public class UploadParam {
	public String taskId;
	public String fileName;
	/** The file's size in bytes, as digits. */
	public String fileSize;
	public String saveDir;
	/** Bytes received so far. */
	public Long sCompletedSize = 0L;
	/** 0 while all is well, 1 after a failed upload. */
	public int sError;
	/** As "NKB/s". */
	public String speed = "0KB/s";
}
