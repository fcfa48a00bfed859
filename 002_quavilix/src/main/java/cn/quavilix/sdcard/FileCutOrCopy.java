/*
 * Copies or moves a file or directory into a destination folder on device storage, then replies
 * "1" on success or "-1" on any rejected input. The request gives a source path, an optional
 * destination folder that falls back to the external storage root, and a flag that deletes the
 * source after copying when it equals "1". The destination must already exist as a directory. It
 * must not already hold an entry with the source's name, so nothing is overwritten.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class FileCutOrCopy extends BaseServlet {
    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        Log.d("sdcard", "------FileCutOrCopy---------");
        String filePath = request.getParameter("filePath");
        String toFolder = request.getParameter("toFolder");
        String newName = request.getParameter("isCut");
        Log.d("sdcard", "filePath=" + filePath + ",toFolder=" + toFolder + ",newName=" + newName);
        // The flag parameter is required even for a plain copy, so a missing source path or flag
        // ends the request with "-1" before any file is touched.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(newName)) {
            Log.d("sdcard", "{SOME_INPUT_UNLL}");
            out.print("-1");
            return;
        }
        if (TextUtils.isEmpty(toFolder)) {
            toFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            Log.d("sdcard", "{sourceFile is null}");
            out.print("-1");
            return;
        }
        File toFolderFile = new File(toFolder);
        if (!toFolderFile.exists()) {
            Log.d("sdcard", "{toFolderFile is not exists}");
            out.print("-1");
            return;
        }
        if (toFolderFile.isFile()) {
            Log.d("sdcard", "{toFolderFile is File}");
            out.print("-1");
            return;
        }
        File copyFile = new File(toFolderFile, sourceFile.getName());
        // An existing entry with the source's name is refused, whether it is a file or a
        // directory.
        if (copyFile.exists()) {
            Log.d("sdcard", "{not can cover,deFile is exists}");
            out.print("-1");
            return;
        }

        if (sourceFile.isDirectory()) { // copy folder
            File targetDir = new File(toFolderFile, sourceFile.getName());
            // The target folder is created first, so copyDirectory fills a new folder named like
            // the source: /sdcard/a into /sdcard/b gives /sdcard/b/a.
            FileUtils.forceMkdir(targetDir);
            FileUtils.copyDirectory(sourceFile, targetDir);
        } else { // copy file
            FileUtils.copyFileToDirectory(sourceFile, toFolderFile);
        }
        // The delete runs only after the copy call returns; if copying throws IOException the
        // source stays. Any flag value other than "1" leaves the source in place.
        if ("1".equalsIgnoreCase(newName)) {// cut if isCut is 1
            FileUtils.forceDelete(sourceFile);
        }
        Log.d("sdcard", "{CutOrCopy is OK , pls check sdcard! }");
        out.print("1");
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // GET is handled exactly like POST.
        doPost(request, response);
    }
}
