/*
 * Browses files under external storage through a SharedFileBrowser view and sends the selected
 * files to the share screen. The browser reports folder changes through FileBrowserListener, and
 * onDirectoryChanged keeps the back and home buttons in step. Tapping the current-path pane builds
 * or hides a bar of breadcrumbs, each of which jumps to its folder. Sharing turns each selected
 * FileEntry into a ShareItem, adding a MediaStore id for audio, image and video files and a
 * package name for APKs, then starts the SEND_MULTIPLE action with the list. navigateTo reads the
 * currentPath field, so callers set it before navigating.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavilix.messenger.R;
import cn.quavilix.messenger.util.MimeTypeUtils;
import cn.quavilix.messenger.view.FileBrowserListener;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ShareFileBrowserActivity extends Activity implements FileBrowserListener {
	SharedFileBrowser fileBrowser;
	
	private ViewStub listStub;
	private ViewStub buttonStub;
	private View listContainer;
	private View buttonPanel;
	private TextView titleText;
	Button selectAllButton;
	private Button shareButton;
	private ContentResolver contentResolver;
	Context context;
	/** 
     * 向上的按钮 
     */ 
    private ImageView backButton;
    /** 
     * 根的按钮 
     */ 
    private ImageView homeButton;
    /**
     * path bar
     */
    private View pathBar;
    /**
     * path bar show/hide button
     */
    private ImageView expandButton;
    /**
     * Root of the browsable tree: at this path the back and home buttons hide and goUp stops.
     */
    static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    public static TextView currentPathText;
    /**
     * The path that navigateTo passes to updateNavigation; goUp and CrumbClickListener set it
     * before calling navigateTo.
     */
    String currentPath;
            
    private View.OnClickListener crumbClickListener = new CrumbClickListener(this);
	
	/**
	 * Looks up the MediaStore row whose _data column equals the path, in the audio, image or video
	 * table chosen by the MIME prefix. It returns -1 for a null or other MIME type, a null cursor
	 * or no matching row, and otherwise the first row's id.
	 */
	private long queryMediaId(String path, String mimeType)
	{
		if (mimeType == null)
			return -1L;
		Uri uri = null;
		if (mimeType.startsWith("audio"))
		uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		if (mimeType.startsWith("image"))
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (mimeType.startsWith("video"))
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if (uri == null)
			return -1L;
		Cursor cursor = contentResolver.query(uri, new String[] { "_id" }, "_data=?", new String[] { path }, null);
		long id = -1L;
		if (cursor != null) {
			if (cursor.moveToFirst())
				id = cursor.getLong(0);
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return id;
	}
	
	private void setPathBarVisible(boolean visible)
	{
	    pathBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	    // The expander icon follows the bar's resulting visibility: close while the bar shows,
	    // open while it is hidden.
	    expandButton.setImageResource(pathBar.getVisibility() == View.VISIBLE ? 
	    		R.drawable.navigation_expander_close : 
	    		R.drawable.navigation_expander_open);
	}
	
	  /**
	   * Each selected entry of the current folder becomes a ShareItem with its MIME type, absolute
	   * path and file name. With nothing selected, the activity still starts with an empty list.
	   */
	  final void shareSelected()
	  {
		    ArrayList localArrayList = new ArrayList();
		    Iterator localIterator = fileBrowser.items.iterator();
		    while (localIterator.hasNext())
		    {
		      FileEntry localFileEntry = (FileEntry)localIterator.next();
		      if (!localFileEntry.selected)
		        continue;
		      ShareItem localShareItem = new ShareItem();
		      localShareItem.mimeType = MimeTypeUtils.getMimeType(context, localFileEntry.file);
		      localShareItem.filePath = localFileEntry.file.getAbsolutePath();
		      localShareItem.resName = localFileEntry.file.getName();
		      // Media files get their MediaStore id (or -1), and APKs get the package name read
		      // from the archive (or an empty string); other types get neither.
		      if (isMediaType(localShareItem.mimeType))
		        localShareItem.id = queryMediaId(localShareItem.filePath, localShareItem.mimeType);
		      else if ("application/vnd.android.package-archive".equalsIgnoreCase(localShareItem.mimeType))
		        localShareItem.packageName = getApkPackageName(localShareItem.filePath);
		      Log.d("ShareFileBrowserActivity", "item.mimeType is " + localShareItem.mimeType + " item.mediaId is " + localShareItem.id);
		      localArrayList.add(localShareItem);
		    }
		    Intent localIntent = new Intent("cn.quavilix.share.action.SEND_MULTIPLE");
		    localIntent.setType("*/*");
		    localIntent.putParcelableArrayListExtra("shared", localArrayList);
		    startActivity(localIntent);
		  }
	  private void updateNavigation(String paramString)
	  {
		    Log.d("ShareFileBrowserActivity", "updateNavigationPane is " + paramString);
		    // At externalRoot the back button turns INVISIBLE and keeps its space, while home
		    // turns GONE; in any other folder both show.
		    backButton.setVisibility(externalRoot.equals(paramString) ? View.INVISIBLE : View.VISIBLE);
		    homeButton.setVisibility(externalRoot.equals(paramString) ? View.GONE : View.VISIBLE);
	  }
	  
	  /**
	   * Reads the APK file's package info without installing it. An archive it cannot read gives
	   * an empty string.
	   */
	  private String getApkPackageName(String paramString)
	  {
		    PackageManager localPackageManager = this.context.getPackageManager();
		    PackageInfo localPackageInfo = localPackageManager.getPackageArchiveInfo(paramString, 1);
		    if (localPackageInfo != null)
		    	return localPackageInfo.applicationInfo.packageName;
		    return "";
	  
	  }
	  private boolean isMediaType(String paramString)
	  {
		return paramString == null ? false : ((paramString.startsWith("audio")) || (paramString.startsWith("image")) || (paramString.startsWith("video")));
	  }
	  
	  public void navigateTo(String paramString)
	  {
		  fileBrowser.navigateTo(paramString);
		  // Passes currentPath rather than the argument, so it relies on callers setting the field
		  // first.
		  updateNavigation(currentPath);
	  }
	    
	  /**
	   * Hides the path bar and moves to the parent of the browser's current folder; for example,
	   * root/DCIM/Camera goes to root/DCIM. At externalRoot itself nothing moves and the result is
	   * false.
	   */
	  public boolean goUp()
	  {
        boolean isSuccess = false;
        setPathBarVisible(false);
        currentPath = fileBrowser.currentPath();
        if (!externalRoot.equals(currentPath))
        {
            currentPath = new File(currentPath).getParent();
            navigateTo(currentPath);
            isSuccess = true;
        }            
        return isSuccess;
	  }
	    
	  // Builds one breadcrumb per directory of the current path; hides the bar when it is already shown
	  protected void refreshBreadcrumbs()
	  {
		// While the bar shows, the else path below hides it, so each tap on the path pane toggles
		// it.
		if (pathBar.getVisibility() != View.VISIBLE)
	    {
			LinearLayout localLinearLayout = (LinearLayout)pathBar.findViewById(R.id.path_breadcrumbs);
			localLinearLayout.removeAllViews();
			String displayPath = fileBrowser.toDisplayPath(fileBrowser.currentPath());
			int padding = 0;
			boolean first = true;
			// Each segment that ends in a slash becomes a crumb, and text after the last slash
			// gets none. For example, the display path a/b/c yields crumb a, tagged toRealPath(a)
			// and indented 0, with the home icon, then crumb b, tagged toRealPath(a/b) and
			// indented 20, with the back icon.
			int start = 0;
			while (true) {
			    int end = displayPath.indexOf("/", start);
			    if (end == -1)
			    	break;
			    View localView = LayoutInflater.from(context).inflate(R.layout.breadcrumb, null);
			    localView.findViewById(R.id.breadcrumb).setPadding(padding, 0, 0, 0);
			    padding += 20;
			    ImageView localImageView = (ImageView)localView.findViewById(R.id.breadcrumb_icon);
			    localImageView.setImageResource(first ? R.drawable.ic_title_home : R.drawable.ic_menu_back);
			    ((TextView)localView.findViewById(R.id.breadcrumb_text)).setText(displayPath.substring(start, end));
			    localView.setOnClickListener(crumbClickListener);
			    // The tag holds the real path up to this segment, and CrumbClickListener reads it
			    // back.
			    localView.setTag(fileBrowser.toRealPath(displayPath.substring(0, end)));
			    localLinearLayout.addView(localView);
			    first = false;
			    start = end + 1;
			}
			// A path with no slash makes no crumbs, and the bar stays hidden.
			if (localLinearLayout.getChildCount() > 0)
				setPathBarVisible(true);
			return;
	    }
	    setPathBarVisible(false);
	}
	  
	  
	@Override
	public void onFileSelected(String filePath, int flag) { 
	  }
	@Override
	public void onDirectoryEntered(String folder) {  
	  }
    
	@Override
	public void onDirectoryChanged(String path) {
		// Called by the browser when its folder changes, so back and home follow it.
		updateNavigation(path);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Uses the same share_list frame as the app screen: the list stub takes the file-browser
        // layout, delete_button becomes the share button and uninstall_button is hidden.
        setContentView(R.layout.share_list);
        contentResolver = this.getContentResolver();
        context = this;
        listStub = (ViewStub) findViewById(R.id.list_stub);
		buttonStub = (ViewStub) findViewById(R.id.button_panel_stub);
		listStub.setLayoutResource(R.layout.share_file_browser);
		buttonPanel = buttonStub.inflate();
		selectAllButton = (Button) buttonPanel.findViewById(R.id.select_all_button);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setOnClickListener(new ShareFileSelectAllClickListener(this));
		shareButton = (Button) buttonPanel.findViewById(R.id.delete_button);
		shareButton.setText(R.string.share_count);
		shareButton.setOnClickListener(new FileShareClickListener(this));
		buttonPanel.findViewById(R.id.uninstall_button).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.share_file_title);
		listContainer = listStub.inflate();
		fileBrowser = (SharedFileBrowser) listContainer.findViewById(R.id.group_browser);
		fileBrowser.setOnFileBrowserListener(this);
		currentPathText = (TextView) listContainer.findViewById(R.id.current_path);
		// Shows the browser's starting folder as a display path.
		currentPathText.setText(fileBrowser.toDisplayPath(fileBrowser.currentPath()));
		homeButton = (ImageView) listContainer.findViewById(R.id.home);
		backButton = (ImageView) listContainer.findViewById(R.id.btn_up);
		pathBar = listContainer.findViewById(R.id.path_bar);
		expandButton = (ImageView) listContainer.findViewById(R.id.expander);
		// Starts with the buttons in their root state, so back and home are hidden.
		updateNavigation(externalRoot);
		(listContainer.findViewById(R.id.current_path_pane)).setOnClickListener(new HomeClickListener(this));
	    this.backButton.setOnClickListener(new ParentClickListener(this));
	    Log.d("ShareFileBrowserActivity", "--------------------onCreate--------------------");
	    // Lifecycle events are passed to MobclickAgent here and in onPause and onResume.
	    MobclickAgent.onError(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The browser's loader is released here and resumed in onResume.
		fileBrowser.releaseLoader();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    fileBrowser.resumeLoader();
	}
	/** A breadcrumb opens its folder. */
	static class CrumbClickListener implements View.OnClickListener {
		private final ShareFileBrowserActivity activity;

		CrumbClickListener(ShareFileBrowserActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.setPathBarVisible(false);
			// currentPath is set before navigateTo, because navigateTo updates the buttons from
			// the field.
			activity.currentPath = (String) view.getTag();
			activity.navigateTo(activity.currentPath);
		}
	}

	/** Selects every file of the folder, or none when all of them are selected. */
	static class ShareFileSelectAllClickListener implements View.OnClickListener {
		private final ShareFileBrowserActivity activity;

		ShareFileSelectAllClickListener(ShareFileBrowserActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// The button's text is the state: select_all means select, and any other text means
			// clear. Directories are cleared in both cases, so only files end up selected.
			boolean select = activity.context.getString(R.string.select_all).equals(activity.selectAllButton.getText());
			for (Object entry : activity.fileBrowser.items)
				((FileEntry) entry).selected = select && !((FileEntry) entry).file.isDirectory();
			// The label flips so the next tap does the opposite, and notifyDataSetChanged redraws
			// the rows with their new flags.
			activity.selectAllButton.setText(select ? R.string.deselect : R.string.select_all);
			((BaseAdapter) activity.fileBrowser.getAdapter()).notifyDataSetChanged();
		}
	}

	static class FileShareClickListener implements View.OnClickListener {
		private final ShareFileBrowserActivity activity;

		FileShareClickListener(ShareFileBrowserActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.shareSelected();
		}
	}

	/** The current path: shows or hides the path bar with its breadcrumbs. */
	static class HomeClickListener implements View.OnClickListener {
		private final ShareFileBrowserActivity activity;

		HomeClickListener(ShareFileBrowserActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			activity.refreshBreadcrumbs();
		}
	}

	static class ParentClickListener implements View.OnClickListener {
		private final ShareFileBrowserActivity activity;

		ParentClickListener(ShareFileBrowserActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// At externalRoot goUp does nothing and returns false.
			activity.goUp();
		}
	}
}
