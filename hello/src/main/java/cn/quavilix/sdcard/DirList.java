/*
 * Lists the contents of one folder as JSON, handling GET and POST the same way. The value
 * parameter names the folder, or the external storage root when it is empty. The folder must
 * exist, pass DouMiaoUtil.isOnSdcard and be readable; otherwise the body is just "-1". Sub-folders
 * and plain files are gathered apart, each group is sorted, and both are appended to one FileList
 * with folders first. The FileList's toString is the response body.
 */
package cn.quavilix.sdcard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.file.domain.FileJson;
import cn.quavilix.file.domain.FileList;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.DouMiaoUtil;

public class DirList extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        Log.d("sdcard", "------DirList------------");
        String filePathInput = request.getParameter("value");
        String listType = request.getParameter("listtype");
        Log.d("sdcard", "filePath" + filePathInput + ",listtype=" + listType);
        String filePathName = null;
        if (TextUtils.isEmpty(filePathInput)) {
            filePathName = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            filePathName = filePathInput;
        }

        File rootFile = new File(filePathName);
        Log.d("sdcard", "rootFile is ok , " + rootFile);

        // Only folders on the SD card are listed.
        if (!rootFile.exists() || !DouMiaoUtil.isOnSdcard(rootFile)) {
            Log.e("ex", "{Ex:FileNotExist_" + filePathName + "}");
            out.print("-1");
            out.flush();
            return;
        }

        // Existence and location are checked before readability, and both failures answer the same
        // "-1", so only the log tells them apart.
        if (!rootFile.canRead()) {
            Log.e("ex", "{Ex:FileNotCanRead_" + filePathName + "}");
            out.print("-1");
            out.flush();
            return;
        }

        File[] files = rootFile.listFiles();
        ArrayList<File> dirArrayList = new ArrayList<File>();
        ArrayList<File> fileArrayList = new ArrayList<File>();
        FileList fileList = new FileList();
        fileList.name = "mata";

        // Entries for which both isDirectory and isFile are false go into neither list and are
        // left out of the answer.
        for (File f : files) {
            if (f.isDirectory()) {
                dirArrayList.add(f);
            } else if (f.isFile()) {
                fileArrayList.add(f);
            }
        }

        // File's natural order compares the path strings, so on Android upper- and lower-case
        // names sort apart.
        Collections.sort(dirArrayList);
        Collections.sort(fileArrayList);

        // count keeps running from folders into files. With 2 folders and 3 files, the folders get
        // ids "1" and "2" and the files get "3", "4" and "5".
        int count = 0;

        for (File tempX : dirArrayList) {
            count++;
            FileJson tempXtFileJson = FileJson.fromFile(tempX);
            tempXtFileJson.id = "" + count;
            fileList.files.add(tempXtFileJson);
        }

        for (File tempY : fileArrayList) {
            count++;
            FileJson tempYtFileJson = FileJson.fromFile(tempY);
            tempYtFileJson.id = "" + count;
            fileList.files.add(tempYtFileJson);
        }

        Log.d("sdcard", "fileListJson is " + fileList);
        out.print("" + fileList.toString());
        out.flush();
    }

}
