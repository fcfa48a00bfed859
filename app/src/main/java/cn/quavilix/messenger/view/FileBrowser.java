/*
 * Shows a directory listing as a ListView, starting at external storage. The current location is a
 * stack of path segments, and getCurrentPath joins them into a path. refreshFileList refills one
 * shared items list in place; the adapter holds that same list and is notified after each refresh.
 * Clicking a folder or the up entry pushes or pops the stack. Clicking a file toggles a single
 * selection, and long-clicking a file reports its full path, both through the listener.
 */
package cn.quavilix.messenger.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 类描述：本地文件浏览列表控件   上面增加一个返回到上级目录的 项（目录），后面刚好跟着
 * 的是返回的目录项（文件），然后才是当前的目录下的内容
 * 
 * 
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener { 

	private FileListAdapter adapter;
	private FileBrowserListener listener;

	/**
	 * Holds an optional leading null for the up entry, then sorted directories, then sorted files.
	 * List positions index straight into it.
	 */
	private List items = new ArrayList();
	private List directories = new ArrayList();
	private List files = new ArrayList();

	/**
	 * Bottom element is rootPath and each later element is one folder name. The up entry only
	 * appears above one element, so the root is never popped and the stack never empties.
	 */
	private Stack pathStack = new Stack();
	Map extensionImages = new HashMap();

	private boolean onlyFolder = false;

	/**
	 * Position in items of the selected file, counting the up entry; -1 means nothing is selected.
	 */
	private int selectedPosition = -1;

	int folderImage;
	int videoFileImage;
	int audioFileImage;
	int imageFileImage;
	int ebookFileImage;
	int apkFileImage;
	int otherFileImage;

	ImageLoader fileIconProvider;
	private String rootPath = Environment.getExternalStorageDirectory()
			.toString();

	private final String namespaceUri = "http://phone.quavilix.cn";

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnItemClickListener(this);
		setOnItemLongClickListener(this);

		folderImage = attrs.getAttributeResourceValue(namespaceUri,
				"folderImage", 0);
		videoFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"videoFileImage", 0);
		audioFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"audioFileImage", 0);
		imageFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"imageFileImage", 0);
		ebookFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"ebookFileImage", 0);
		apkFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"apkFileImage", 0);
		otherFileImage = attrs.getAttributeResourceValue(namespaceUri,
				"otherFileImage", 0);
		onlyFolder = attrs.getAttributeBooleanValue(namespaceUri, "onlyFolder",
				false);

		// Reads numbered pairs extName1/fileImage1, extName2/fileImage2 and so on, stopping at the
		// first missing name or missing image. Example: if only extName1 and fileImage1 are set,
		// the map gets one entry and index 2 ends the loop.
		int index = 1;
		while (true) {
			String extName = attrs.getAttributeValue(namespaceUri, "extName"
					+ index);
			int fileImage = attrs.getAttributeResourceValue(namespaceUri,
					"fileImage" + index, 0);
			if ("".equals(extName) || extName == null || fileImage == 0) {
				break;
			}
			extensionImages.put(extName, fileImage);
			index++;
		}

		pathStack.push(rootPath);
		fileIconProvider = new ImageLoader(context, imageFileImage, 0);
		// Runs before the adapter exists, which is why refresh() guards on adapter being null.
		refreshFileList();
		adapter = new FileListAdapter(this, getContext(), items);
		setAdapter(adapter);
		setOnScrollListener(adapter);
	}

	private String getFileExtension(String filename) {
		String ext = "";
		// Takes the text after the last dot. "a.tar.gz" gives "gz", and a name with no dot gives
		// "".
		int pos = filename.lastIndexOf(".");
		if (pos >= 0) {
			ext = filename.substring(pos + 1);
		}
		return ext;
	}

	/**
	 * 对文件列表排序
	 */
	private List sortFiles(List files) {
		if (!files.isEmpty()) {
			Comparator comparator = new NetWorker(this);
			Collections.sort(files, comparator);
		}
		return files;
	}

	/**
	 * 刷新File列表 ，会把当前路径下的文件（无论什么分类）全部列出
	 */
	private void refreshFileList() {
		directories.clear();
		files.clear();
		items.clear();

		String path = getCurrentPath();
		File file = new File(path);
		File[] matches = file.listFiles();

		// Only below the root is a null placeholder for going up added, so it is always position 0
		// when present.
		if (pathStack.size() > 1) {
			items.add(null); // 此项表示一个返回到上级目录文件夹
		}

		// listFiles returns null when the path cannot be listed; the view then shows only the up
		// entry.
		if (matches != null) {
			for (File f : matches) {
				// In onlyFolder mode plain files are dropped entirely.
				if (onlyFolder) {
					if (f.isDirectory()) {
						directories.add(f);
					}
				} else {
					if (f.isDirectory()) {
						directories.add(f);
					} else {
						files.add(f);
					}
				}
			}
			try {
				items.addAll(sortFiles(directories));
				items.addAll(sortFiles(files));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取当前要加载的目录，从栈的底部往上获取的
	 */
	private String getCurrentPath() {
		String path = "";
		for (Iterator iterator = pathStack.iterator(); iterator.hasNext();) {
			String file = (String) iterator.next();
			path = path + file + "/";
		}
		// Drops the trailing slash added by the loop. Example: stack [root, "DCIM", "Camera"]
		// gives root + "/DCIM/Camera".
		path = path.substring(0, path.length() - 1);
		return path;
	}

	public void refresh() {
		if (adapter != null) {
			// A refresh always clears the selection, since positions change with the new listing.
			selectedPosition = -1;
			adapter.setSelectedPosition(selectedPosition);
			refreshFileList();

			adapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (items.get(position) == null) {
			pathStack.pop();
			refresh();
			if (listener != null) {
				listener.onDirectoryChanged(getCurrentPath());
			}
		} else if (((File) items.get(position)).isDirectory()) {
			pathStack.push(((File) items.get(position)).getName());
			refresh();
			if (listener != null) {
				listener.onDirectoryChanged(getCurrentPath());
			}
		} else {
			if (listener != null) {
				String filename = getCurrentPath() + "/"
						+ ((File) items.get(position)).getName();
				// Clicking the selected file again deselects it and reports an empty name with -1.
				// The selection is only tracked when a listener is set.
				if (position != selectedPosition) {
					selectedPosition = position;
					listener.onFileSelected(filename, selectedPosition);
				} else {
					selectedPosition = -1;
					listener.onFileSelected("", selectedPosition);
				}
				adapter.setSelectedPosition(selectedPosition);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		Log.d("test", "position   " + position);
		// Only plain files are reported. Returning true consumes every long click, including ones
		// on folders and the up entry, so a normal click is not also delivered.
		if (items.get(position) != null) {
			if (listener != null) {
				if (!((File) items.get(position)).isDirectory()) {
					String filename = getCurrentPath() + "/"
							+ ((File) items.get(position)).getName();
					Log.d("test", "filename   " + filename);
					listener.onFileLongClick(filename);
				}
			}
		}
		return true;
	}

	public void setOnFileBrowserListener(FileBrowserListener listener) {
		this.listener = listener;
	}
}
