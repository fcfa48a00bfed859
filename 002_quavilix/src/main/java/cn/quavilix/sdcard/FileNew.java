/*
 * Creates one directory named by the request under a given location, which defaults to the
 * external storage root. It prints "1" both when the directory is created and when the path
 * already exists. Only a request with both parameters empty is rejected with "-1".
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

public class FileNew extends BaseServlet {
    private static final long serialVersionUID = 1L;

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = response.getWriter();
        String newLocation = request.getParameter("newLocation");
        String newName = request.getParameter("newName");
        Log.d("sdcard", "newLocation=" + newLocation);
        Log.d("sdcard", "newName=" + newName);
        if (TextUtils.isEmpty(newLocation) && TextUtils.isEmpty(newName)) {
            Log.d("sdcard", "NEED INPUT");
            out.print("-1");
            return;
        }
        if (TextUtils.isEmpty(newLocation)) {
            newLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The path is joined with "/", so the name may hold further separators, but mkdir creates
        // only the last element and needs its parent to exist.
        String deFile = newLocation + "/" + newName;
        File desFi = new File(deFile);
        if (!desFi.exists()) {
            desFi.mkdir();
            Log.d("sdcard", "{DIR_NEW_OK}");
            out.print("1");
        } else {
            // Only exists() is checked, so an existing file of that name also takes this branch,
            // and the body becomes "{DIR_EXISTS}1".
            out.print("{DIR_EXISTS}");
            out.print("1");
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // GET is handled exactly like POST.
        doPost(request, response);
    }
}
