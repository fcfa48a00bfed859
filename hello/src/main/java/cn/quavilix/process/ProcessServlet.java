/*
 * Reports the progress of a transfer task to an HTTP client as a plain number, reading state that
 * other code keeps in servlet context attributes keyed by the task id. A request with stop=true
 * stores 1 under "stop_<id>" and prints 1. Otherwise, a stored stop value of 2 prints 1001 and
 * clears the task's attributes. In every other case it prints a completed percentage taken from a
 * one-element UploadParam list. GET requests are handled exactly like POST.
 */
package cn.quavilix.process;

import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.sdcard.BaseServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Log.d("ProcessServlet", "-----------ProcessServlet.START---------------");
        PrintWriter out = response.getWriter();
        // The status is always 200, so callers must read failures from the body, where "-1" means
        // no task id was given.
        response.setStatus(HttpServletResponse.SC_OK);
        ServletContext attrContext = getServletContext();
        String taskId = request.getParameter("taskid");
        Log.d("ProcessServlet", "task ID == " + taskId);
        if (TextUtils.isEmpty(taskId)) {
            out.print("-1");
        } else {
            String stop = request.getParameter("stop");
            if (null != stop && stop.equals("true")) {
                // Set flag to stop transmit
                attrContext.setAttribute("stop_" + taskId, 1);
                Log.v("ProcessServlet", "Set Attribute stop_" + taskId + ":1");
                out.print(1);
            } else {
                // Only a value of 2 is acted on here; the value 1 written just above is ignored by
                // this branch, so a task that was only asked to stop still reports its percentage.
                Integer stopStatus = (Integer) attrContext.getAttribute("stop_" + taskId);
                if (null != stopStatus && stopStatus.intValue() == 2) {
                    out.print(1001);
                    // Clearing after 1001 means a later poll for the same id finds no attributes
                    // and prints 0.
                    removeTaskAttributes(attrContext, taskId);
                } else {
                    Long fileSize = new Long(0);
                    Long completedSize = new Long(0);
                    @SuppressWarnings("unchecked")
                    List<UploadParam> list = (List<UploadParam>) attrContext.getAttribute("sdcardCompletedSize_" + taskId);
                    if (null != list) {
                        Log.d("ProcessServlet", "completedSizeList = " + list.size());
                        // Only a list of exactly one entry is used; an empty or longer list leaves
                        // both sizes at 0, so the percent printed is 0.
                        if (list.size() == 1) {
                            UploadParam tParam = list.get(0);
                            completedSize = tParam.sCompletedSize;
                            // fileSize is stored as a string, so text that is not a number makes
                            // parseLong throw, and the exception leaves doPost.
                            fileSize = Long.parseLong(tParam.fileSize);
                            int error = tParam.sError;
                            String speed = tParam.speed;
                        }
                    }

                    int percent = 0;
                    // The zero check avoids a division by zero while the size is still unknown.
                    if (0 != fileSize) {
                        // The product is a long and the division truncates: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        percent = (int) ((completedSize * 100) / fileSize);
                    }
                    out.print(percent);
                    Log.d("ProcessServlet", "JSON TO STRING = " + percent);

                    // Attributes are dropped only once every byte is counted, so the poll that
                    // prints 100 is the last one to see the task.
                    if (0 != fileSize && fileSize.equals(completedSize)) {
                        // remove the attribute.
                        removeTaskAttributes(attrContext, taskId);
                    }
                }
            }
        }
    }

    /**
     * The first three keys are per task, but "task_id" is a single fixed key, so removing it
     * affects whatever that key holds.
     */
    private static void removeTaskAttributes(ServletContext context, String taskId) {
        context.removeAttribute("stop_" + taskId);
        context.removeAttribute("totalSize_" + taskId);
        context.removeAttribute("sdcardCompletedSize_" + taskId);
        context.removeAttribute("task_id");
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response);
    }
}
