/*
 * Serves up to 100 of the newest call-log entries as JSON under {"mata":[...]}, filtered by the
 * listtype parameter: all, notaccept, accepted or forward. Each cursor row becomes a CallRecord:
 * its type code turns into a label, its duration in seconds into hh:mm:ss and its date into text
 * with datePattern. Its icon points either at a default image or at a contacts icon URL built from
 * the number. A request with neither listtype nor value gets an empty list.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.call.json.CallRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class CallList extends BaseServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Reply sent when both listtype and value are empty: the same envelope with an empty array.
     */
    private static String strResult = "{\"mata\":[]}";

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        doGet(req, resp);

    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("applicatioin/json;charset=utf-8");
        resp.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out = resp.getWriter();

        /* 获取Web请求中的参数。 */
        String listType = req.getParameter("listtype");
        String value = req.getParameter("value");
        String rf = req.getParameter("rf");
        Log.d("call", "-------CallList----------");
        Log.d("call", "listtype=" + listType + ",value=" + value
                + ",rf=" + rf);

        // Only both parameters being empty leads here. An empty listtype with a value set, or an
        // unknown listtype, reaches the query with a null selection and so lists all calls.
        if (TextUtils.isEmpty(listType) && TextUtils.isEmpty(value)) {
            Log.e("ex",
                    "Calllist error coursed by listType is null");
            out.print(CallList.strResult);
        } else {
            // 查询的通话记录字段
            String[] strFields = {"_id", "number", "type", "duration",
                    "date", "numbertype", "numberlabel", "name", "new"};
            String selection = null;
            if ("all".equalsIgnoreCase(listType)) {
                selection = null;
            } else if ("notaccept".equalsIgnoreCase(listType)) {
                selection = "type = 3";
            } else if ("accepted".equalsIgnoreCase(listType)) {
                selection = "type = 1";
            } else if ("forward".equalsIgnoreCase(listType)) {
                selection = "type = 2";
            }

            Log.d("call", "-------selection=" + selection);

            // 得到联系人通话记录的cursor，最多100条
            Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                    strFields, selection, null,
                    "date desc limit 0,100");

            List<CallRecord> callRecords = new ArrayList<CallRecord>();

            Log.d("call", "-------callCursor=" + callCursor);
            if (callCursor != null) {
                Log.d("call", "-------callCursor.count="
                        + callCursor.getCount());

                // 将光标移动到下一开始位置
                while (callCursor.moveToNext()) {
                    Log.d("call", "moveToNext");
                    CallRecord callRecord = new CallRecord();
                    // Column indices follow strFields: 0 _id, 1 number, 2 type, 3 duration, 4
                    // date, 7 name, 8 new.
                    callRecord.id = callCursor.getString(0);
                    callRecord.number = callCursor.getString(1);
                    // Type codes 3, 1 and 2 become the missed, answered and dialled labels; any
                    // other code gives an empty string.
                    int callType = callCursor.getInt(2);
                    callRecord.type = (3 == callType) ? "未接电话"
                            : ((1 == callType) ? "已接电话"
                            : ((2 == callType) ? "已拨电话" : ""));

                    int duration = callCursor.getInt(3);
                    String callDuration = "" + duration;
                    if (TextUtils.isEmpty(callDuration)) {
                        callDuration = "00";
                    } else {
                        String hour = "";
                        String min = "";
                        String second = "";
                        // Duration is split into hours, minutes and seconds: 3725 s gives 1 h,
                        // (3725 - 3600) / 60 = 2 min and 5 s, printed as "01:02:05".
                        int hourInt = duration / 3600;
                        int minInt = (duration - (hourInt * 3600)) / 60;
                        int secondInt = duration - (hourInt * 3600)
                                - (minInt * 60);
                        // Each part below 10 gets a leading zero; hours of 100 or more print in
                        // full.
                        if (hourInt < 10) {
                            hour = "0";
                        }
                        if (minInt < 10) {
                            min = "0";
                        }
                        if (secondInt < 10) {
                            second = "0";
                        }
                        callDuration = hour + hourInt + ":" + min + minInt
                                + ":" + second + secondInt;
                    }
                    callRecord.duration = callDuration;

                    long callTime = callCursor.getLong(4);
                    // 设置日期显示格式
                    callRecord.date = DateFormat.format(datePattern, callTime).toString();

                    String name = callCursor.getString(7);

                    // Rows without a cached name are shown as 陌生人 and get the default icon; named
                    // rows point at the contacts icon URL built from the number.
                    callRecord.name = TextUtils.isEmpty(name) ? "陌生人" : name;
                    callRecord.isNew = callCursor.getString(8);
                    callRecord.icon = (TextUtils.isEmpty(name)) ? "/icons/ic_df_ct.png" : "/contacts/fetchicon?contact_number=" + callRecord.number;
                    callRecords.add(callRecord);
                }

                callCursor.close();
            }
            String result = "{\"mata\":" + JSONValue.toJSONString(callRecords)
                    + "}";
            out.print(result);
            out.flush();

        }

    }

}
