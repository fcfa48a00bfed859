/*
 * Handles HTTP GET and POST requests that send an SMS to one or more comma-separated numbers and
 * then record each sent text in the device's SMS store. doPost checks the parameters, the SIM
 * state and whether mobile network info exists, answering "-1" and stopping at the first failed
 * check. It then filters the numbers through joinValidNumbers and, for each one, may append a tag
 * and fill the "@#@" placeholder with the contact name from getSeparatorReplacement. Each text is
 * sent as a single or multipart message and inserted as a sent message before the reply "1".
 */
package cn.quavilix.messages;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 短信发送接口
 * <p/>
 * 短信存储
 */

public class MessageSend extends BaseServlet {

    private static final long serialVersionUID = 1L;

    /**
     * 发送.
     *
     * @param req  请求
     * @param resp 回复
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        // The HTTP status is 200 on every path; the result is carried only in the body, as "-1"
        // for a rejected request and "1" once the loop ends, whatever happened to each number.
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("application/json;charset=utf-8");
        resp.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
        PrintWriter out = resp.getWriter();

        String phoneNumber = req.getParameter("number");
        String message = req.getParameter("message");
        Log.d("messages", "phoneNumber=" + phoneNumber + "|message="
                + message);

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(message)) {// 发送字符串为空
            Log.d("messages", "phoneNumber  or message is null");
            out.print("-1");
            return;
        }

        // 检查卡的状态,确定卡是否可用
        boolean simstatus = true;
        TelephonyManager mgr = (TelephonyManager) super.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // SIM_STATE_UNKNOWN passes just like READY, while ABSENT and every state that reaches
        // default reject the request.
        switch (mgr.getSimState()) {

            case TelephonyManager.SIM_STATE_READY:
                // 手机SIM卡已准备好
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                // 手机SIM卡未知，仍按可用处理
                Log.d("messages", "SIM卡需解锁或状态未知！");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                // 手机无SIM卡
                simstatus = false;
                Log.d("messages", "手机没有SIM卡");
                break;
            default:
                // 其他状态（需要PIN/PUK、网络锁定等）均不可用
                simstatus = false;
                break;
        }

        if (!simstatus) {
            Log.d("messages", "SIM卡不能使用！ ");
            out.print("-1");
            return;
        }

        // 检查网络状态
        boolean networkconnective = true;
        ConnectivityManager connectMgr = (ConnectivityManager) super.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check passes whenever a TYPE_MOBILE NetworkInfo exists; its connection state is only
        // logged, not compared.
        if (connectMgr != null) {
            NetworkInfo info = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            Log.d("messages", "1-info=" + info);
            if (info != null) {
                Log.d("messages", "2-info.getState()=" + info.getState());
                Log.d("messages", "3-NetworkInfo.State.CONNECTED="
                        + NetworkInfo.State.CONNECTED);
            } else {
                networkconnective = false;
            }
        } else {
            networkconnective = false;
        }
        if (!networkconnective) {
            Log.d("messages", "network is not Connected ");
            out.print("-1");
            return;
        }

        // joinValidNumbers joins entries with ", ", so splitting on ", " recovers them one by one;
        // each entry keeps any leading space it had, and that space counts toward the 11-character
        // test below.
        String sendNumber = joinValidNumbers(phoneNumber);
        Log.d("messages", "sendNumber=" + sendNumber);
        String[] number = sendNumber.split(", ");
        SmsManager smsManager = SmsManager.getDefault();
        // size is taken once from the trimmed original message, so the tag decision ignores the
        // tag itself and any placeholder substitution. For example, a 30-character message to
        // "13800000000" gets the 10-character tag and becomes 40 characters.
        int size = message.trim().length();
        for (String str : number) {
            String text = message;
            // 对11位手机号且长度在20到60之间的短信追加标识
            if ((str.length() == 11) && (size >= 20) && (size <= 60)) {
                text += "\r\n[通过青松助手]";
            }
            // A malformed address is only logged; the loop moves on and the reply is still "1".
            if (PhoneNumberUtils.isWellFormedSmsAddress(str)) {
                str = parsePhoneNumberAddress(str);
                // 短信中出现参数分隔符@#@时，替换为该号码对应的内容
                if (text.contains("@#@")) {
                    // The result is either "" or a name already quoted for use as a replaceAll
                    // replacement.
                    String tmpMessage = getSeparatorReplacement(str);
                    if (tmpMessage != "") {
                        text = text.replaceAll("@#@", tmpMessage);
                    } else {
                        text = text.replaceAll("@#@", "<^~^>");// 默认的分隔标识
                    }
                }
                // The length is tested on the final text, after the tag and substitution; at 70
                // characters or more, divideMessage splits it into parts for a multipart send.
                if (text.length() < 70) {
                    // 简单方案
                    smsManager.sendTextMessage(str, null, text, null,
                            null);
                } else {
                    // 系列短信的情况下
                    ArrayList<String> contents = smsManager
                            .divideMessage(text);
                    smsManager.sendMultipartTextMessage(str, null, contents,
                            null, null);
                }

                // 保存短信到已发送
                ContentValues values = new ContentValues(6);
                // The record uses the stripped address and the final text, so the stored copy
                // matches what was sent; READ = 1 keeps it from appearing unread.
                values.put(TextBasedSmsColumns.ADDRESS, str);
                Long date = System.currentTimeMillis();
                if (date != null) {
                    values.put(TextBasedSmsColumns.DATE, date);
                }
                values.put(TextBasedSmsColumns.READ, 1);// 已读
                values.put(TextBasedSmsColumns.BODY, text);
                values.put(TextBasedSmsColumns.TYPE,
                        TextBasedSmsColumns.MESSAGE_TYPE_SENT);
                Uri new_message_uri = contentResolver.insert(smsUri, values);
                Log.d("messages", "new_message_uri=" + new_message_uri);
            } else {
                Log.e("EX",
                        "PhoneNumberUtils.isWellFormedSmsAddress(number)? -- EXCEPTION");
                Log.e("EX", "phoneNumber=" + str);
            }
        }
        out.print("1");
        out.flush();

    }

    /**
     * 将过滤之后的手机号追加到一个字符串上.
     *
     * @param srcPhoneNumbers 手机号,最后拼接成一个字符串手机号
     * @return 一个字符的手机号
     */
    private static String joinValidNumbers(String srcPhoneNumbers) {

        // For example, "13800000000, 138 0000,,139" splits into four pieces. The empty piece is
        // dropped, as is " 138 0000", because it still contains a space after trimming. The result
        // is "13800000000, 139".
        String[] number = srcPhoneNumbers.split(",");
        List<String> receivers = new ArrayList<String>();
        for (String str : number) {
            if (!TextUtils.isEmpty(str) && !str.trim().contains(" ")) {
                receivers.add(str);
            }
        }
        return receivers.toString().replace("[", "").replace("]", "");
    }

    /**
     * 收件号码去掉前后空格和分隔符.
     */
    private static String parsePhoneNumberAddress(String number) {
        // Surrounding spaces are trimmed first, then stripSeparators removes separator characters
        // inside the number.
        return PhoneNumberUtils.stripSeparators(number.trim());
    }

    /**
     * 该号码对应的内容，即联系人姓名；没有时为"".
     */
    private static String getSeparatorReplacement(String number) {
        String name = getContactName(number);
        // replaceAll treats "$" and "\" in a replacement specially, so a name such as "A$1" must
        // be quoted; an empty name is returned unchanged so the caller can fall back to its
        // default marker.
        return name.length() == 0 ? name : Matcher.quoteReplacement(name);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        // GET requests follow exactly the same path as POST.
        doPost(req, resp);
    }

}
