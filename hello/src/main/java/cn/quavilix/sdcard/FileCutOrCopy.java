/*
 * Copies or moves a file or folder into a target folder, and GET takes the same path as POST.
 * filePath and isCut are required, and toFolder falls back to the external storage root. The
 * answer is "-1" when the source or target is missing or fails DouMiaoUtil.isOnSdcard, when the
 * target is a plain file, or when an entry of the same name already sits in the target. Otherwise
 * the copy is made with commons-io FileUtils, the source is deleted for a move, and "1" is
 * written.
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
import org.mortbay.fileop.DouMiaoUtil;

public class FileCutOrCopy extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        Log.d("sdcard", "------FileCutOrCopy---------");
        File sourceFile = null;
        File deFile = null;
        String filePath = request.getParameter("filePath");
        String toFolder = request.getParameter("toFolder");
        // The isCut value is held in newName. It is only compared with "1" (any case), so any
        // other non-empty value means copy.
        String newName = request.getParameter("isCut");
        Log.d("sdcard", "filePath=" + filePath + ",toFolder=" + toFolder + ",newName=" + newName);
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(newName)) {// 需要填写完整信息
            Log.d("sdcard", "{SOME_INPUT_UNLL}");
            out.print("-1");
        } else {// 信息已经填写完整
            if (TextUtils.isEmpty(toFolder)) {
                toFolder = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            }

            sourceFile = new File(filePath);

            // Both the file and the folder must be on the SD card.
            if (!sourceFile.exists() || !DouMiaoUtil.isOnSdcard(sourceFile)) {
                Log.d("sdcard", "{sourceFile is null}");
                out.print("-1");
            } else {

                deFile = new File(toFolder);
                if (!deFile.exists() || !DouMiaoUtil.isOnSdcard(deFile)) {
                    Log.d("sdcard", "{toFolderFile is not exists}");
                    out.print("-1");
                } else if (deFile.isFile()) {
                    Log.d("sdcard", "{toFolderFile is File}");
                    out.print("-1");
                } else {
                    // taskFile is where the copy will land. Refusing when it already exists keeps
                    // the copy from merging into or overwriting what is there.
                    File taskFile = new File(deFile, sourceFile.getName());
                    if (taskFile.exists()) {
                        Log.d("sdcard", "{not can cover,deFile is exists}");
                        out.print("-1");
                    } else {

                        if (sourceFile.isDirectory()) {
                            // desFile is the same path as taskFile. forceMkdir creates it first,
                            // then copyDirectory fills it with the source's contents, so the
                            // folder itself ends up inside the target and not just its children.
                            File desFile = new File(deFile, sourceFile
                                    .getName());
                            FileUtils.forceMkdir(desFile);
                            FileUtils.copyDirectory(sourceFile, desFile);
                        } else {
                            FileUtils.copyFileToDirectory(sourceFile,
                                    deFile);
                        }
                        // The source is deleted only after the copy call has returned without
                        // throwing. An IOException from FileUtils propagates out of doPost and
                        // leaves the source in place.
                        if ("1".equalsIgnoreCase(newName)) {
                            FileUtils.forceDelete(sourceFile);
                        }
                        Log.d("sdcard", "{CutOrCopy is OK , pls check sdcard! }");
                        out.print("1");
                    }
                }
            }
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response);
    }

}
