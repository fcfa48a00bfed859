package cn.quavilix.messenger.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One thing to share: its media id (-1 when it has none), file, display name, MIME type, the
 * package of an app, and the content Uri it came as.
 */
public class ShareItem implements Parcelable {
	public long id = -1;
	public String filePath;
	public String resName;
	public String mimeType;
	public String packageName;
	public String uri;

	public ShareItem() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(filePath);
		out.writeString(resName);
		out.writeString(mimeType);
		out.writeString(packageName);
		out.writeString(uri);
	}

	public static final Parcelable.Creator<ShareItem> CREATOR = new Parcelable.Creator<ShareItem>() {
		public ShareItem createFromParcel(Parcel in) {
			ShareItem item = new ShareItem();
			item.id = in.readLong();
			item.filePath = in.readString();
			item.resName = in.readString();
			item.mimeType = in.readString();
			item.packageName = in.readString();
			item.uri = in.readString();
			return item;
		}

		public ShareItem[] newArray(int size) {
			return new ShareItem[size];
		}
	};
}
