package com.umeng.fb;

/**
 * Stand-in for Umeng feedback's reply notification kinds.
 */
public enum NotificationType {
	AlertDialog
}
