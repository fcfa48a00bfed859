/*
 * A list view that browses folders on external storage, starting at its root. The current folder
 * is kept as a stack of path pieces. loadDir reads that folder into items, folders first and then
 * files, each sorted by name ignoring case. The adapter shows items in place, so every reload ends
 * with notifyDataSetChanged. Tapping a folder pushes its name and reloads; tapping a file reports
 * its full path to the listener and toggles its check mark. Icons are resource ids given as layout
 * attributes, and picture files get thumbnails from an ImageLoader.
 */
package cn.quavilix.messenger.share;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.util.MimeTypeUtils;
import cn.quavilix.messenger.view.FileBrowserListener;
import cn.quavilix.messenger.view.ImageLoader;

public class SharedFileBrowser extends ListView implements AdapterView.OnItemClickListener {
    
    /**
     * Path of the external storage root, read once when the class loads; toDisplayPath and
     * toRealPath swap it with the R.string.root text.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();

    private String baseDir;
    private Context context;
    /**
     * The folder path as pieces, bottom first: the first element is a whole starting path and
     * later ones are single folder names, which currentPath joins with slashes.
     */
    private Stack<String> pathStack;
    private final String namespace = "http://phone.quavilix.cn";
    /**
     * The one list the adapter holds; loadDir refills it in place, so replacing this object would
     * leave the adapter showing the old entries.
     */
    public List items = new ArrayList();
    private List folders = new ArrayList();
    private List files = new ArrayList();
    /**
     * Maps an extension to an icon resource id, filled from the numbered extName/fileImage
     * attribute pairs; iconOf looks keys up in lower case, so only lower-case keys ever match.
     */
    Map extIcons = new HashMap();

    int apkIcon, videoIcon, audioIcon, imageIcon, ebookIcon, otherIcon,
            folderIcon;

    ImageLoader loader;
    private FileBrowserListener listener;
    private FileListAdapter adapter;
    private boolean onlyFolder = false;

	public SharedFileBrowser(Context context, AttributeSet attrs) {
		super(context,attrs);
        this.context = context;
        baseDir = Environment.getExternalStorageDirectory().toString();        
        setOnItemClickListener(this);

        // Each icon is a resource id from the custom namespace, or 0 when the attribute is absent.
        folderIcon = attrs.getAttributeResourceValue(namespace, "folderImage",
                0);
        videoIcon = attrs.getAttributeResourceValue(namespace,
                "videoFileImage", 0);
        audioIcon = attrs.getAttributeResourceValue(namespace,
                "audioFileImage", 0);
        imageIcon = attrs.getAttributeResourceValue(namespace,
                "imageFileImage", 0);
        ebookIcon = attrs.getAttributeResourceValue(namespace,
                "ebookFileImage", 0);
        apkIcon = attrs.getAttributeResourceValue(namespace, "apkFileImage", 0);
        otherIcon = attrs.getAttributeResourceValue(namespace,
                "otherFileImage", 0);
        onlyFolder = attrs.getAttributeBooleanValue(namespace,
                "onlyFolder", false);
        // Reads extName1/fileImage1, extName2/fileImage2 and so on, stopping at the first pair
        // with an empty or absent name or no image, so a gap in the numbering hides all later
        // pairs.
        int i = 1;
        while (true) {
            String ext = attrs.getAttributeValue(namespace, "extName" + i);
            int image = attrs.getAttributeResourceValue(namespace, "fileImage"
                    + i, 0);
            if ("".equals(ext) || ext == null || image == 0)
                break;
            extIcons.put(ext, image);
            i++;
        }

        // The stack must hold the base folder before loadDir(currentPath()) below, because
        // currentPath needs at least one element.
        pathStack = new Stack<String>();
        pathStack.push(baseDir);
        
        loader = new ImageLoader(context, imageIcon, 0);

        // items is filled before the adapter is made, so the first layout already shows the base
        // folder.
        loadDir(currentPath());
        adapter = new FileListAdapter(this, getContext(), items);        
        setAdapter(adapter);
        setOnScrollListener(adapter);

    }

    /**
     * Sorts the given list in place and returns it, so the result can be appended straight to
     * items.
     */
    private List sortEntries(List entries) {
        if (!entries.isEmpty()) {
            Collections.sort(entries, new EntryComparator(this));
        }
        return entries;
    }

    private void addEntry(List container, File child) {
        FileEntry entry = new FileEntry(this);
        entry.file = child;
        container.add(entry);
    }

    /**
     * Rebuilds items for path: folders and files are gathered apart and sorted apart, so every
     * folder comes before any file, and onlyFolder mode drops the files. When listFiles returns
     * null, as for a path that is not a readable folder, items stays empty.
     */
    private void loadDir(String path) {
        folders.clear();
        files.clear();
        items.clear();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (onlyFolder) {
                    if (child.isDirectory())
                        addEntry(folders, child);
                } else {
                    if (child.isDirectory())
                        addEntry(folders, child);
                    else
                        addEntry(files, child);
                }
            }
            try {
                items.addAll(sortEntries(folders));
                items.addAll(sortEntries(files));
            } catch (Exception e) {
			}
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is none; for example
     * "photo.JPG" gives "JPG", "a.tar.gz" gives "gz" and "README" gives "".
     */
    final String getExtension(final String name) {
        String ext;
        final int dot = name.lastIndexOf(".");

        if (dot >= 0)
            ext = name.substring(dot + 1);
        else
            ext = "";
        return ext;
    }
    
  public void resumeLoader() {
      loader.resume();
  }

  /**
   * Resets the stack from an absolute path: splitting "/sdcard/DCIM" gives "", "sdcard" and
   * "DCIM", which currentPath joins back into "/sdcard/DCIM". The reload and the label update run
   * only once the adapter exists, that is, after construction.
   */
  public void navigateTo(String refreshToDir) {
      if (pathStack != null) {
          pathStack.clear();
          String[] pathPart = refreshToDir.split("/");
          for (int i = 0; i < pathPart.length; i++) {
              pathStack.push(pathPart[i]);
              Log.d("ShareFileBrowserActivity", "refreshToDir is " + pathPart[i]);
          }
      }
      if(adapter != null){
          loadDir(refreshToDir);
          ShareFileBrowserActivity.currentPathText.setText(toDisplayPath(refreshToDir));
          adapter.notifyDataSetChanged();
      }
  }

  public void setSelectionMode(boolean selectionMode) {
      adapter.setSelectionMode(selectionMode);
  }
  
  /**
   * Replaces a leading storage root with the R.string.root text for showing to the user; any other
   * path passes through unchanged.
   */
  public String toDisplayPath(String displayPath){
      if(displayPath.startsWith(storageRoot)){
          displayPath = context.getString(R.string.root) + displayPath.substring(storageRoot.length());
      }
      return displayPath;
  }

  public void releaseLoader() {
      loader.release();
  }
  
  /**
   * Reverses toDisplayPath: a leading R.string.root text becomes the storage root path again.
   */
  public String toRealPath(String displayPath){
      String root = context.getString(R.string.root);
      if(displayPath.startsWith(root)){
          displayPath = storageRoot +displayPath.substring(root.length());
      }
      return displayPath;
  }
  
  /**
   * Reloads whatever folder the stack names, then refreshes the path label and the list; callers
   * change the stack first.
   */
  public void refreshCurrent() {
      if(adapter != null){
          loadDir(currentPath());
          ShareFileBrowserActivity.currentPathText.setText(toDisplayPath(currentPath()));
          adapter.notifyDataSetChanged();
      }
  }

    /**
     * Joins the stack from bottom to top with slashes and drops the trailing one: "/sdcard" then
     * "DCIM" give "/sdcard/DCIM/" and then "/sdcard/DCIM". The stack must not be empty, or the
     * final substring gets a negative end.
     */
    public String currentPath() {
        String path = "";
        Iterator<String> iterator = pathStack.iterator();
        while (iterator.hasNext()) {
            path += iterator.next() + "/";
        }
        return path.substring(0, path.length() - 1);
    }

    /**
     * A tap on an entry without a file pops one folder. A folder tap pushes its name and tells the
     * listener first of the change and then of the entry. A file tap reports the file's full path
     * and flips its check mark. Without a listener, a file tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        Log.d("test", "onitemclick position is " + pos);
        FileEntry entry = (FileEntry) items.get(pos);
        File file = entry.file;
        if (file == null)// touch parent
        {
            pathStack.pop();
            refreshCurrent();
            if (listener != null) {
                listener.onDirectoryChanged(currentPath());
            }
            return;
        }
        if (file.isDirectory()) {
            pathStack.push(file.getName());
            refreshCurrent();            
            if (listener != null){
                listener.onDirectoryChanged(currentPath());
                listener.onDirectoryEntered(currentPath());
            }
            return;
        }

        if (listener != null) {
            String filePath = currentPath() + "/" + file.getName();
            listener.onFileSelected(filePath, pos);
            // Toggles the check mark; setSelected writes straight into the entry that items shares
            // with the adapter.
            if (entry.selected)
                adapter.setSelected(pos, false);
            else
                adapter.setSelected(pos, true);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnFileBrowserListener(FileBrowserListener listener) {
        this.listener = listener;
    }

    /** Entries by name, as the user reads them, case aside. */
    static class EntryComparator implements Comparator<FileEntry> {
        EntryComparator(SharedFileBrowser browser) {
        }

        /**
         * Compares names ignoring case, so "b.txt" sorts after "A.txt"; every entry compared must
         * have a file.
         */
        public int compare(FileEntry one, FileEntry other) {
            return one.file.getName().compareToIgnoreCase(other.file.getName());
        }
    }

    /**
     * One row an entry: its icon (a folder's, a kind's, or a picture's thumbnail), its name, and
     * in selection mode a check box for a file.
     */
    static class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private final SharedFileBrowser browser;
        private final List items;
        /**
         * Check boxes show from the start, until setSelectionMode(false) is called.
         */
        private boolean selectionMode = true;

        FileListAdapter(SharedFileBrowser browser, Context context, List items) {
            this.browser = browser;
            this.items = items;
        }

        void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
            notifyDataSetChanged();
        }

        void setSelected(int position, boolean selected) {
            ((FileEntry) items.get(position)).selected = selected;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is given. Files whose MIME type starts with "image" get a
         * thumbnail from the browser's loader; folders and other files get a fixed icon from
         * iconOf. The check box shows only for files in selection mode and mirrors the entry's
         * selected flag.
         */
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null)
                row = LayoutInflater.from(browser.context).inflate(R.layout.share_file_item, parent, false);
            FileEntry entry = (FileEntry) items.get(position);
            ImageView icon = (ImageView) row.findViewById(R.id.file_icon);
            String mime = MimeTypeUtils.getMimeType(browser.context, entry.file);
            if (!entry.file.isDirectory() && mime != null && mime.startsWith("image")) {
                browser.loader.load(icon, entry.file.getPath());
            } else {
                icon.setTag(null);
                icon.setImageResource(iconOf(entry.file, mime));
            }
            ((TextView) row.findViewById(R.id.file_name)).setText(entry.file.getName());
            CheckBox check = (CheckBox) row.findViewById(R.id.file_check);
            check.setVisibility(selectionMode && !entry.file.isDirectory() ? View.VISIBLE : View.GONE);
            check.setChecked(entry.selected);
            return row;
        }

        /**
         * Picks the first match in this order: folder, custom extension icon, apk, video, audio,
         * then text, PDF or EPUB as the ebook icon, and otherwise the other icon. For example
         * "Clip.MP4" with type "video/mp4" looks up "mp4", finds no custom icon and gets the video
         * icon; a custom "mp4" entry would win over the type.
         */
        private int iconOf(File file, String mime) {
            String ext = browser.getExtension(file.getName()).toLowerCase(Locale.ROOT);
            if (file.isDirectory())
                return browser.folderIcon;
            if (browser.extIcons.containsKey(ext))
                return (Integer) browser.extIcons.get(ext);
            if (ext.equals("apk"))
                return browser.apkIcon;
            if (mime != null && mime.startsWith("video"))
                return browser.videoIcon;
            if (mime != null && mime.startsWith("audio"))
                return browser.audioIcon;
            if (mime != null && (mime.startsWith("text") || mime.equals("application/pdf") || mime.equals("application/epub+zip")))
                return browser.ebookIcon;
            return browser.otherIcon;
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
