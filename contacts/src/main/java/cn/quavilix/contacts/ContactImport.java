/*
 * Imports a vCard file uploaded over HTTP into the phone's contacts and answers "1" on success or
 * "-1" on failure. doPost saves the upload through PcFile2Phone, starts a VCardReadThread on the
 * first saved file and joins it, so the reply is written only after the import has run. The thread
 * reads the file twice: a counting pass with an entry counter and a source detector, then a
 * committing pass whose VCardEntryConstructor feeds a VCardEntryCommitter that inserts through the
 * ContentResolver. Read and parse errors caught in readOneVCardFile are added to the thread's
 * error list, which doPost checks after the join.
 */
package cn.quavilix.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import cn.quavilix.contacts.vcard.VCardConfig;
import cn.quavilix.contacts.vcard.VCardEntryCommitter;
import cn.quavilix.contacts.vcard.VCardEntryConstructor;
import cn.quavilix.contacts.vcard.VCardEntryCounter;
import cn.quavilix.contacts.vcard.VCardInterpreter;
import cn.quavilix.contacts.vcard.VCardInterpreterCollection;
import cn.quavilix.contacts.vcard.VCardParser;
import cn.quavilix.contacts.vcard.VCardParser_V21;
import cn.quavilix.contacts.vcard.VCardParser_V30;
import cn.quavilix.contacts.vcard.VCardSourceDetector;
import cn.quavilix.contacts.vcard.exception.VCardException;
import cn.quavilix.contacts.vcard.exception.VCardNestedException;
import cn.quavilix.contacts.vcard.exception.VCardNotSupportedException;
import cn.quavilix.contacts.vcard.exception.VCardVersionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

/**
 * import uploaded vcf/vcard to contact
 * 
 */
public class ContactImport extends BaseServlet {
	private static final long serialVersionUID = 1L;

	private static final boolean DO_PERFORMANCE_PROFILE = false;

	/**
	 * Target account handed to the entry constructor; nothing in this class assigns it, so null is
	 * what gets passed.
	 */
	private Account mAccount;

	/**
	 * Holds the thread started by startVcard; doPost joins it and then reads its error list.
	 */
	private ContactImport.VCardReadThread mVCardReadThread;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Wraps the saved path in a file Uri and starts the import on a new thread; the caller must
	 * join mVCardReadThread before reading its results.
	 */
	private void startVcard(String tempPath) {
		Uri uri = Uri.fromFile(new File(tempPath));
		mVCardReadThread = new VCardReadThread(uri);
		mVCardReadThread.start();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("contacts", "--------ContactImport-------- ");
		// Saves the uploaded files under SDCARD_BASE_DIR; only the first returned path is imported
		// and any others are ignored.
		List<String> fileNames = PcFile2Phone.upload(SDCARD_BASE_DIR, request, true);
		if (fileNames != null && fileNames.size() != 0) {
			String filePathName = fileNames.get(0);
			Log.d("contacts", "step-1-ok,filePathName=" + filePathName);
			startVcard(filePathName);
			try {
				// Blocks the request until the import thread ends, so the answer below reflects
				// the finished import.
				mVCardReadThread.join();
				Log.d("contacts", " mVCardReadThread.join()--OK");
			} catch (InterruptedException e) {
				Log.e("EX", "--" + e);
				// An interrupted wait answers -1 even though the import thread may still be
				// running.
				out.print("-1");
				return;
			}
			// A file that could not be read or parsed imports nothing and fails.
			if (!mVCardReadThread.mErrorFileNameList.isEmpty()) {
				out.print("-1");
				return;
			}
			Log.d("contacts", "step-2-ok,VCardReadThread-OK ,pls check contacts APP on PHONE ");
			out.print("1");
		} else {
			Log.e("EX", "fileNames==null || fileNames.size()==0");
			out.print("-1");
		}

	}

	/**
	 * Value holder for a vCard file's name, canonical path and modification time, used as the
	 * element type of the thread's list constructor.
	 */
	class VCardFile {

		private String mName;
		private String mCanonicalPath;
		private long mLastModified;

		public VCardFile(String name, String canonicalPath, long lastModified) {
			mName = name;
			mCanonicalPath = canonicalPath;
			mLastModified = lastModified;
		}

		public String getName() {
			return mName;
		}

		public String getCanonicalPath() {
			return mCanonicalPath;
		}

		public long getLastModified() {
			return mLastModified;
		}
	}

	private class VCardReadThread extends Thread {
		private VCardParser mVCardParser;
		private boolean mCanceled;
		private ContentResolver mResolver;
		private PowerManager.WakeLock mWakeLock;

		private Uri mUri;

		/**
		 * Cache file that the finally block in run deletes when it is non-null; run clears it at
		 * the start.
		 */
		private File mTempFile;

		private List<VCardFile> mSelectedVCardFileList;

		/**
		 * Uri strings of inputs that failed to read or parse; each constructor creates it empty,
		 * so doPost can call isEmpty without a null check.
		 */
		private List<String> mErrorFileNameList;

		/**
		 * Read failures on this path are recorded in mErrorFileNameList, which doPost checks.
		 */
		public VCardReadThread(Uri uri) {
			mUri = uri;
			mErrorFileNameList = new ArrayList<String>();
			init();
		}

		/**
		 * Keeps a file list instead of a Uri; run returns at once when mUri is null, so a thread
		 * built this way imports nothing.
		 */
		public VCardReadThread(List<VCardFile> selectedVCardFileList) {
			mSelectedVCardFileList = selectedVCardFileList;
			mErrorFileNameList = new ArrayList<String>();
			init();
		}

		/**
		 * Needs androidContext to be set before construction. The wake lock keeps the screen
		 * dimmed rather than off, and ON_AFTER_RELEASE keeps it on briefly after release.
		 */
		private void init() {
			Context context = androidContext;
			mResolver = context.getContentResolver();
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"contacts");
		}

		/**
		 * Releases the wake lock if it is still held when the thread object is collected, as a
		 * backstop to the release in run.
		 */
		@Override
		public void finalize() {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		@Override
		public void run() {
			// Acquired before the try so the release in finally always pairs with it.
			mWakeLock.acquire();
			mTempFile = null;
			try {
				if (mUri == null) {
					return;
				}

				Uri targetUri = mUri;

				// Count the number of VCard entries in the attachment.
				VCardEntryCounter counter = new VCardEntryCounter();
				VCardSourceDetector detector = new VCardSourceDetector();

				VCardInterpreterCollection builderCollection = new VCardInterpreterCollection(Arrays.asList(counter,
						detector));

				boolean successful;
				try {
					// Counting pass; passing true lets a nested vCard surface as
					// VCardNestedException instead of being recorded as a failed file.
					successful = readOneVCardFile(targetUri, 0, builderCollection, true, mErrorFileNameList);
				} catch (VCardNestedException e) {
					try {
						// After nesting is found, the counting pass is repeated with the detected
						// type and the counter alone; this time a nested vCard is recorded as an
						// error and returns false rather than being thrown.
						final int vcardType = detector.getEstimatedType();
						detector.getEstimatedCharset();
						successful = readOneVCardFile(targetUri, vcardType, counter, false, mErrorFileNameList);
					} catch (VCardNestedException e2) {
						successful = false;
						Log.e("contacts", "Must not reach here. " + e2);
					}
				}

				// Only a successful counting pass leads to the committing pass, so a file that
				// fails the first read never reaches the contacts.
				if (successful) {
					detector.getEstimatedCharset();
					doActuallyReadOneVCard(targetUri, mAccount, true, detector, mErrorFileNameList);
				}
			} finally {
				mWakeLock.release();

				// No matter what happens, we need to delete the temporary file.
				if (mTempFile != null) {
					if (!mTempFile.delete()) {
						Log.w("contacts", "Failed to delete a cache file.");
					}
					mTempFile = null;
				}
			}
		}

		/**
		 * Parses the file a second time through a constructor whose committer inserts each entry.
		 * It returns the created Uri only when exactly one contact was created and null otherwise.
		 * run ignores the result, so failures reach doPost only through errorFileNameList.
		 */
		private Uri doActuallyReadOneVCard(Uri uri, Account account, boolean showEntryParseProgress,
				VCardSourceDetector detector, List<String> errorFileNameList) {

			final Context context = ContactImport.this.androidContext;

			int vcardType = detector.getEstimatedType();
			// A detector estimate of 0 falls back to the type registered under the name "default".
			vcardType = vcardType == 0 ? VCardConfig.getVCardTypeFromString("default") : vcardType;

			final String charset = detector.getEstimatedCharset();
			final String currentLanguage = Locale.getDefault().getLanguage();
			final VCardEntryConstructor constructor = new VCardEntryConstructor(vcardType, ContactImport.this.mAccount,
					charset);

			final VCardEntryCommitter committer = new VCardEntryCommitter(mResolver);
			constructor.addEntryHandler(committer);

			try {
				// A false result means the failure is already in errorFileNameList; nothing is
				// returned.
				if (!readOneVCardFile(uri, vcardType, constructor, false, errorFileNameList)) {
				
					return null;
				}
			} catch (VCardNestedException e) {
				Log.e("contacts", "Never reach here.");
			}

			ArrayList<Uri> uris = committer.getCreatedUris();
			// For example, a file holding two contacts gives size 2, so null is returned even
			// though both were inserted.
			if (uris == null || uris.size() != 1) {
				uri = null;
			} else {
				uri = uris.get(0);
			}

			return uri;
		}

		/**
		 * Opens the Uri and parses it with a vCard 2.1 parser; on VCardVersionException it reopens
		 * the stream and retries with a 3.0 parser. Returns true when either parse completes. IO
		 * and vCard errors add the Uri to errorFileNameList when the list is non-null and return
		 * false.
		 */
		private boolean readOneVCardFile(Uri uri, int vcardType, VCardInterpreter builder,
				boolean throwNestedException, List<String> errorFileNameList) throws VCardNestedException {
			InputStream is;
			try {
				is = mResolver.openInputStream(uri);
				mVCardParser = new VCardParser_V21(vcardType);
				try {
					mVCardParser.parse(is, builder);
				} catch (VCardVersionException e1) {
					try {
						is.close();
					} catch (IOException e2) {
						// do nothing
					}

					// Before the reparse, any VCardEntryConstructor, given directly or inside a
					// collection, is cleared so entries half-built by the 2.1 attempt are not
					// carried into the 3.0 pass.
					if (builder instanceof VCardEntryConstructor) {
						// Let the object clean up internal temporary objects,
						((VCardEntryConstructor) builder).clear();
					} else if (builder instanceof VCardInterpreterCollection) {
						for (VCardInterpreter interpreter : ((VCardInterpreterCollection) builder).getCollection()) {
							if (interpreter instanceof VCardEntryConstructor) {
								// Let the object clean up internal temporary
								// objects,
								((VCardEntryConstructor) interpreter).clear();
							}
						}
					}

					is = mResolver.openInputStream(uri);

					try {
						// A second version error means neither parser accepts the file; it becomes
						// a VCardException, which the outer catch records as a failed file.
						mVCardParser = new VCardParser_V30(vcardType);
						mVCardParser.parse(is, builder);
					} catch (VCardVersionException e2) {
						throw new VCardException("vCard with unspported version.");
					}
				} finally {
					// Closes whichever stream is current, the original one or the reopened one.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}

				return true;
			} catch (IOException e) {
				if (errorFileNameList != null) {
					errorFileNameList.add(uri.toString());
				}
			} catch (VCardNotSupportedException e) {
				// A nested vCard is rethrown only during the counting pass; in every other case it
				// is recorded like any unsupported file.
				if (e instanceof VCardNestedException && throwNestedException) {
					throw (VCardNestedException) e;
				}
				if (errorFileNameList != null) {
					errorFileNameList.add(uri.toString());
				}
			} catch (VCardException e) {
				if (errorFileNameList != null) {
					errorFileNameList.add(uri.toString());
				}
			}
			return false;
		}

		/**
		 * Sets the cancel flag and stops whichever parser is currently in use, if there is one.
		 */
		public void cancel() {
			mCanceled = true;
			if (mVCardParser != null) {
				mVCardParser.cancel();
			}
		}
	}
}
