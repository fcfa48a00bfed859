package cn.quavilix.messenger.model;

/** A phone in the device list: its name, address and its answer to the offer (0 none yet, 1 agreed, 2 refused). */
public class DeviceInfo {
	public String name;
	public String ip;
	public int status;
}
