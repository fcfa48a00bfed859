/*
 * Answers a request with the call-log category menu as JSON: a fixed list of seven CallCategory
 * entries wrapped as {"cata":[...]}. Four of the entries carry a live count from the device call
 * log, and each count runs its own query through countCalls, so the numbers reflect the log at the
 * moment of the request. GET and POST are handled alike.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import cn.quavilix.call.json.CallCategory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class CallDirList extends BaseServlet {

    private static final long serialVersionUID = 1L;

    /**
     * POST is passed straight to doGet, so both verbs return the same menu.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        doGet(req, resp);

    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = resp.getWriter();

        Log.d("call", "-------CallDirList----------");

        /* 获取Web请求中的参数。 */
        req.getParameter("rf");

        // Entries are added in id order 0 to 6 and the client receives them in that order; the url
        // of each counted entry is the query string that CallList reads as listtype and value.
        List<CallCategory> callDirList = new ArrayList<CallCategory>();

        /* 构造后台实体数据。 */
        CallCategory callCataogor = new CallCategory();
        // Entries 0 and 6 carry an empty count and the marker url "-#-#-", and entry 5 uses
        // "-@-@-" for both title and url; these markers are sent as they are.
        callCataogor.id = 0 + "";
        callCataogor.title = "通话记录";
        callCataogor.count = "";
        callCataogor.url = "-#-#-";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 1 + "";
        callCataogor.title = "未接电话";
        callCataogor.count = countCalls("NOT_ACCEPT");
        callCataogor.url = "listtype=notaccept&value=notaccept";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 2 + "";
        callCataogor.title = "已接电话";
        callCataogor.count = countCalls("ACCEPTED");
        callCataogor.url = "listtype=accepted&value=accepted";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 3 + "";
        callCataogor.title = "已拨电话";
        callCataogor.count = countCalls("FORWARD");
        callCataogor.url = "listtype=forward&value=forward";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 4 + "";
        callCataogor.title = "全部电话";
        // ALL matches none of the branches in countCalls, so its query has no selection and counts
        // every row.
        callCataogor.count = countCalls("ALL");
        callCataogor.url = "listtype=all&value=all";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 5 + "";
        callCataogor.title = "-@-@-";
        callCataogor.count = "-1";
        callCataogor.url = "-@-@-";
        callDirList.add(callCataogor);

        callCataogor = new CallCategory();
        callCataogor.id = 6 + "";
        callCataogor.title = "拨号盘";
        callCataogor.count = "";
        callCataogor.url = "-#-#-";
        callDirList.add(callCataogor);

        /* 构造后台响应数据。 */
        String result = "{\"cata\":" + JSONValue.toJSONString(callDirList)
                + "}";
        out.print(result);
        out.flush();

    }

    /**
     * Counts call-log rows of one kind by querying only the _id column with a type filter.
     * NOT_ACCEPT gives type 3, ACCEPTED type 1 and FORWARD type 2, matched case-insensitively; any
     * other value gives no filter. Returns the row count as text, e.g. 12 accepted calls give
     * "12", or "-1" when the query yields no cursor.
     */
    private static String countCalls(String listType) {
        String strResult = "-1";
        String selection = null;
        if ("NOT_ACCEPT".equalsIgnoreCase(listType)) {
            selection = "type =  3";
        } else if ("ACCEPTED".equalsIgnoreCase(listType)) {
            selection = "type =  1";
        } else if ("FORWARD".equalsIgnoreCase(listType)) {
            selection = "type =  2";
        }

        // 得到联系人通话记录的cursor
        Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{"_id"}, selection, null, null);
        int numCall = -1;
        if (callCursor != null) {
            numCall = callCursor.getCount();
            callCursor.close();
        }
        strResult = "" + numCall;
        return strResult;
    }
}
