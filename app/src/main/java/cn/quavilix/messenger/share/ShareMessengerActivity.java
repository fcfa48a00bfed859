/*
 * Finds phones on the local network and sends them the files listed in the intent's file_info_data
 * extra. Phones are found in three ways. WaiterThread reads "name,ip,status" UDP texts on port
 * 9090, DeviceInfoReceiver receives a list of addresses that ScanThread pings over HTTP on port
 * 2012, and ConnectThread registers this device with the Wi-Fi gateway after the online broadcast.
 * Background threads report through messageHandler, whose UDP, RESULT and PROGRESS codes go to
 * handleMessage, handleResult and handleProgress. Those methods edit the devices list shown by
 * DeviceListAdapter, and tapping a row posts the files as JSON to that phone on a worker thread.
 */
package cn.quavilix.messenger.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.quavilix.messenger.model.DeviceInfo;
import cn.quavilix.messenger.util.DeviceNameUtil;
import cn.quavilix.messenger.R;
import cn.quavilix.messenger.util.HttpClient;
import cn.quavilix.phone.network.IpBroadcaster;
import cn.quavilix.phone.network.NetworkUtil;
import cn.quavilix.phone.network.ToastUtil;
import cn.quavilix.phone.util.NetworkUtils;

public class ShareMessengerActivity extends Activity {
    Context context;
    private Button retryButton;
    private Button exitButton;
    private ListView deviceListView;
    private WebView webView;
    String notFoundUrl;
    String linkUrl;
    /**
     * Set when onResume shows the link page in mode 3, so a later resume in another mode clears
     * the list and announces this device again.
     */
    boolean pendingRefresh;
    /**
     * The UDP listener: started by onResume and closed and dropped by onPause and onDestroy, so
     * each resume gets a fresh thread.
     */
    WaiterThread waiter;
    /**
     * Expected to hold ShareItem objects, since sendSharedData casts each element; every tapped
     * phone gets the same list.
     */
    ArrayList sharedFiles;
    ProgressDialog progressDialog;
    Thread workerThread;
    /**
     * Changed only from handler callbacks and runOnUiThread blocks, so every edit happens on the
     * UI thread.
     */
    ArrayList devices = new ArrayList();
    DeviceListAdapter listAdapter;
    Handler messageHandler = new MessageHandler(this);
    AnimationDrawable loadingAnimation;
    View.OnClickListener retryClickListener = new RetryClickListener(this);
    View.OnClickListener exitClickListener = new ExitClickListener(this);
    private DeviceInfoReceiver deviceInfoReceiver;
    AdapterView.OnItemClickListener deviceClickListener = new DeviceClickListener(this);

    private WifiManager wifiManager;

    /**
     * True during the two seconds after a first Back press; a second Back press in that window
     * finishes the activity.
     */
    boolean backPressed = false;
    boolean exitScheduled = false;
    Timer exitTimer = new Timer();
    TimerTask exitTask = new ExitTimerTask(this);

    /**
     * Posts the files to port 2012 of ip as a JSON array of mime_type, file_path and res_name,
     * naming this device in spiritname (URL-encoded as UTF-8). It returns the reply parsed as an
     * int, and DeviceClickListener treats 1 as success. Items with an empty filePath are left out.
     * An empty ip or a null list returns -1 without sending anything. This must run off the UI
     * thread because it makes a network request.
     */
    final int sendSharedData(String ip, ArrayList fileInfos) {
        int result = -1;
        if (TextUtils.isEmpty(ip) || fileInfos == null) {
            Log.e("share_messenger", "ip or shared data is null ");
        } else {
            String dataJson = null;
            try {
                JSONArray jsonArray = new JSONArray();
                Iterator fileIterator = fileInfos.iterator();
                while (fileIterator.hasNext()) {
                    ShareItem info = (ShareItem) fileIterator.next();
                    if (!TextUtils.isEmpty(info.filePath)) {
                        JSONObject fileInfoLJSONObject = new JSONObject();
                        fileInfoLJSONObject.put("mime_type", info.mimeType);
                        fileInfoLJSONObject.put("file_path", info.filePath);
                        fileInfoLJSONObject.put("res_name", info.resName);
                        jsonArray.put(fileInfoLJSONObject);
                    }
                }
                dataJson = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String spiritName = "";
            try {
                spiritName = URLEncoder.encode(DeviceNameUtil.getDeviceName(context), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("share_messenger", "UnsupportedEncodingException   " + e);
            }
            String url = "http://" + ip + ":2012/share/message?" + "spiritname=" + spiritName;
            Log.d("share_messenger", "url = " + url);
            String ret = HttpClient.post(url, dataJson);
            // A reply that is not an integer makes parseInt throw NumberFormatException.
            result = Integer.parseInt(ret);
        }
        return result;
    }

    /**
     * Splits a UDP text "name,ip,status" and ignores anything that does not give exactly three
     * parts. A numeric status is stored on the known device with that ip, and the row labels only
     * 1 and 2. "online" adds the device with status 0, or renames it when its ip is already
     * listed, and brings back the list view. "offline" removes the device.
     */
    private void handleMessage(Message msg) {
        String msgString = (String) msg.obj;
        Log.d("share_messenger", "msgString = " + msgString);
        String info[] = null;
        if (!TextUtils.isEmpty(msgString)) {
            info = msgString.split(",");
        }
        if (info != null && info.length == 3) {
            String name = info[0];
            String ip = info[1];
            String status = info[2];
            if (!TextUtils.isEmpty(status) && TextUtils.isDigitsOnly(status)) {
                DeviceInfo device = findDevice(ip);
                if (device != null) {
                    device.status = Integer.parseInt(status);
                }
            } else if ("online".equals(status)) {
                showDeviceList();
                DeviceInfo device = new DeviceInfo();
                device.name = name;
                device.ip = ip;
                device.status = 0;
                DeviceInfo existsDevice = findDevice(device.ip);
                if (existsDevice == null) {
                    devices.add(device);
                } else {
                    existsDevice.name = device.name;
                }
            } else if ("offline".equals(status)) {
                DeviceInfo device = findDevice(ip);
                if (device != null) {
                    devices.remove(device);
                }
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search comparing the id argument with each device's ip; returns the first match, or
     * null.
     */
    private DeviceInfo findDevice(String id) {
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            DeviceInfo device = (DeviceInfo) iterator.next();
            if (device.ip.equals(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * arg1 1 only logs arg2. Any other arg1, which DeviceClickListener sends as 2 after a
     * successful send, closes the progress dialog and shows the sent toast.
     */
    private void handleResult(Message msg) {
        int what = msg.arg1;
        int value = msg.arg2;
        workerThread = Thread.currentThread();
        switch (what) {
            case 1:
                Log.d("share_messenger", "POSITION = " + value);
                break;
            default:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                workerThread.interrupt();
                ToastUtil.showResToast(context, R.string.sended_sucessful);
                break;
        }
    }

    /**
     * arg1 1 appends the DeviceInfo carried in obj, and any other arg1 adds nothing and only
     * refreshes the list.
     */
    final void handleProgress(Message msg) {
        int status = msg.arg1;
        if (status == 1) {
            DeviceInfo device = (DeviceInfo) msg.obj;
            devices.add(device);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // 111 is the end-of-search marker sent by ScanThread and ConnectThread; an empty list then
        // shows the not-found page.
        if (msg.arg2 == 111) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Thread.currentThread().interrupt();
            if (listAdapter.getCount() == 0) {
                showNotFound();
            }
        }
    }

    /**
     * A thread can be started only once, so start is called only while the waiter is still NEW; a
     * second start would throw IllegalThreadStateException.
     */
    private void startWaiter() {
        if (waiter == null) {
            waiter = new WaiterThread(this);
        }
        if (waiter.getState().compareTo(Thread.State.NEW) == 0) {
            Log.d("share_messenger.Waiter", "@waiter.start()..now=" + System.currentTimeMillis());
            waiter.start();
        } else {
            Log.d("share_messenger.Waiter", "waiter is stared already!, waiter=" + waiter);
        }
    }

    private void showLink() {
        deviceListView.setVisibility(View.GONE);
        webView.loadUrl(linkUrl);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The body runs only while listAdapter is null, on the first resume outside mode 3. It
     * attaches the adapter, empties any devices gathered earlier, shows the not-found page in the
     * mode that onCreate prepares as a hotspot, and then announces this device through
     * notifyService.
     */
    private void initAdapter() {
        if (listAdapter == null) {
            listAdapter = new DeviceListAdapter(this, context, devices);
            deviceListView.setAdapter(listAdapter);
            if (devices.size() > 0) {
                devices.clear();
            }
            if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_ENABLING) {
                showNotFound();
            }
            notifyService();
        }
    }

    final void showNotFound() {
        deviceListView.setVisibility(View.GONE);
        webView.loadUrl(notFoundUrl);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the list is hidden: it hides the web page and shows the list again.
     */
    final void showDeviceList() {
        if (deviceListView != null && deviceListView.getVisibility() == View.GONE) {
            webView.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call starts a new ScanThread over the receiver's latest address list, so overlapping
     * broadcasts can scan at the same time.
     */
    final void startScan() {
        new ScanThread(this).start();
    }

    /**
     * Posts "1" to the phone's ping endpoint on port 2012 and returns the reply as an int
     * (ScanThread adds the phone only on 1); an empty ip returns -1 without a request.
     */
    public int pingDevice(String ip) {
        int result = -1;
        if (TextUtils.isEmpty(ip)) {
            Log.e("share_messenger", "ip = " + ip);
        } else {
            String url = "http://" + ip + ":2012/waiter/ping?type=ap";
            Log.d("share_messenger", "url = " + url);
            String ret = HttpClient.post(url, "1");
            result = Integer.parseInt(ret);
        }
        return result;
    }

    /**
     * Must run after setContentView; the single progressDialog made here is reused for scanning
     * and sending.
     */
    public void initViews() {
        retryButton = (Button) findViewById(R.id.retry_button);
        exitButton = (Button) findViewById(R.id.exit_button);
        retryButton.setOnClickListener(retryClickListener);
        exitButton.setOnClickListener(exitClickListener);
        deviceListView = (ListView) findViewById(R.id.device_list);
        deviceListView.setOnItemClickListener(deviceClickListener);
        webView = (WebView) findViewById(R.id.message_view);
        linkUrl = "file:///android_asset/messenger_link.html";
        notFoundUrl = "file:///android_asset/messenger_not_found.html";
        progressDialog = new ProgressDialog(context);
        sharedFiles = getIntent().getParcelableArrayListExtra("file_info_data");
    }

    /**
     * Does nothing before initAdapter has created the adapter; otherwise it empties the list and
     * announces this device again, so the list refills from the phones that answer.
     */
    public void refreshDevices() {
        if (listAdapter != null) {
            if (devices.size() > 0) {
                devices.clear();
            }
            notifyService();
        }
    }

    /**
     * In the Wi-Fi mode (DISABLED, the mode onCreate prepares with prepareWifi) it broadcasts
     * online, shows the scan dialog and starts ConnectThread, whose end marker closes the dialog.
     * In the hotspot mode (ENABLING) it sends a COMMAND_RECEIVER broadcast instead. Any other mode
     * does nothing.
     */
    public void notifyService() {
        if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_DISABLED) {
            IpBroadcaster.broadcastIp(context, "online");
            progressDialog.setMessage(context.getResources().getString(R.string.scan_progress));
            progressDialog.show();
            new ConnectThread(this).start();
        } else if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_ENABLING) {
            Intent intent = new Intent("cn.quavilix.phone.COMMAND_RECEIVER");
            context.sendBroadcast(intent);
        }
    }

    /**
     * context is assigned before the NetworkUtils mode checks that read it; the ENABLING mode is
     * prepared as a hotspot and the DISABLED mode as Wi-Fi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messengerreceiver);
        context = this;
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_ENABLING) {
            NetworkUtils.prepareHotspot(wifiManager);
        } else if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_DISABLED) {
            NetworkUtils.prepareWifi(wifiManager);
        }
        initViews();
        MobclickAgent.onError(this);
    }

    /**
     * quit closes the socket, which ends a blocked receive with an exception, and interrupt stops
     * the loop if the thread is between packets.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (waiter != null) {
            waiter.quit();
            waiter.interrupt();
            waiter = null;
        }
        Log.d("share_messenger", "onDestroy");
    }

    /**
     * Back twice within two seconds finishes the activity. The first press shows exit_tip and
     * schedules ExitTimerTask, which clears backPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backPressed) {
                    finish();
                } else {
                    backPressed = true;
                    ToastUtil.showResToast(this, R.string.exit_tip);
                    if (!exitScheduled) {
                        // A new task is made each time because Timer.schedule rejects a TimerTask
                        // that has already been scheduled.
                        exitTimer.schedule(exitTask = new ExitTimerTask(this), 2000);
                    }
                    // first press only shows the hint and consumes nothing further
                    return false;
                }
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Stops the waiter the same way onDestroy does, so port 9090 is free while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (waiter != null) {
            waiter.quit();
            waiter.interrupt();
            waiter = null;
        }
    }

    /**
     * Mode 3 shows the link page and marks a refresh as pending. The ENABLING and DISABLED modes
     * start the UDP waiter first. Outside mode 3 the adapter is set up once, and a pending refresh
     * re-announces this device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (NetworkUtils.getNetworkMode(context) == 3) {
            pendingRefresh = true;
            showLink();
        } else {
            if (NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_ENABLING
                    || NetworkUtils.getNetworkMode(context) == WifiManager.WIFI_STATE_DISABLED) {
                startWaiter();
            }
            initAdapter();
            if (pendingRefresh) {
                refreshDevices();
                pendingRefresh = false;
            }
        }
    }

    /**
     * Registered here and unregistered in onStop, so address lists arrive only while the activity
     * is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (deviceInfoReceiver == null) {
            deviceInfoReceiver = new DeviceInfoReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
        context.registerReceiver(deviceInfoReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and this catch keeps that from ending onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (deviceInfoReceiver != null) {
            try {
                context.unregisterReceiver(deviceInfoReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /** Listens on UDP 9090 for the phones' "name,ip,status" messages. */
    static class WaiterThread extends Thread {
        private final ShareMessengerActivity activity;
        private DatagramSocket socket;

        WaiterThread(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs until it is interrupted or the socket fails; closing the socket in quit ends it
         * through the IOException branch.
         */
        @Override
        public void run() {
            try {
                // Created unbound so that SO_REUSEADDR can be set before binding, which lets a new
                // waiter bind port 9090 soon after the previous socket closed.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(9090));
                // The buffer is reused for each packet, and a datagram longer than 1024 bytes is
                // cut at 1024.
                byte[] buffer = new byte[1024];
                while (!isInterrupted()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    // Decodes only the bytes actually received, and the text is handed to the UI
                    // thread for parsing.
                    String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                    activity.messageHandler.obtainMessage(MessageHandler.UDP, text).sendToTarget();
                }
            } catch (IOException e) {
                Log.d("share_messenger.Waiter", "waiter ends, e=" + e);
            }
        }

        void quit() {
            if (socket != null)
                socket.close();
        }
    }

    /** UDP: a phone's message; RESULT: the offer's result; PROGRESS: the search for phones. */
    static class MessageHandler extends Handler {
        static final int UDP = 0;
        static final int RESULT = 1;
        static final int PROGRESS = 2;
        private final ShareMessengerActivity activity;

        MessageHandler(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        /**
         * Any what other than UDP and RESULT goes to handleProgress.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UDP)
                activity.handleMessage(msg);
            else if (msg.what == RESULT)
                activity.handleResult(msg);
            else
                activity.handleProgress(msg);
        }
    }

    /** One row a phone: its name, address and its answer to the offer. */
    static class DeviceListAdapter extends BaseAdapter {
        private final ShareMessengerActivity activity;
        private final ArrayList devices;

        DeviceListAdapter(ShareMessengerActivity activity, Context context, ArrayList devices) {
            this.activity = activity;
            this.devices = devices;
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int position) {
            return devices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View row, ViewGroup parent) {
            if (row == null)
                row = LayoutInflater.from(activity).inflate(R.layout.device_item, parent, false);
            // Status 1 and 2 get their own labels, and any other status shows an empty label.
            DeviceInfo device = (DeviceInfo) devices.get(position);
            ((TextView) row.findViewById(R.id.device_name)).setText(device.name);
            ((TextView) row.findViewById(R.id.device_ip)).setText(device.ip);
            ((TextView) row.findViewById(R.id.device_status)).setText(device.status == 1 ? "已接受" : device.status == 2 ? "已拒绝" : "");
            return row;
        }
    }

    /** Sends the offer to the tapped phone on a worker thread; a failure is shown here, success by handleResult. */
    static class DeviceClickListener implements AdapterView.OnItemClickListener {
        private final ShareMessengerActivity activity;

        DeviceClickListener(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        /**
         * The device is read on the UI thread before the worker starts, so later edits to the list
         * do not change the target. Success posts RESULT with arg1 2, which handleResult treats as
         * done; any other result dismisses the dialog and shows send_failed.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final DeviceInfo device = (DeviceInfo) activity.devices.get(position);
            activity.progressDialog.setMessage(activity.getString(R.string.send_progress));
            activity.progressDialog.show();
            activity.workerThread = new Thread() {
                public void run() {
                    if (activity.sendSharedData(device.ip, activity.sharedFiles) == 1) {
                        activity.messageHandler.obtainMessage(MessageHandler.RESULT, 2, 0).sendToTarget();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.progressDialog.dismiss();
                                ToastUtil.showResToast(activity, R.string.send_failed);
                            }
                        });
                    }
                }
            };
            activity.workerThread.start();
        }
    }

    static class RetryClickListener implements View.OnClickListener {
        private final ShareMessengerActivity activity;

        RetryClickListener(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.refreshDevices();
        }
    }

    static class ExitClickListener implements View.OnClickListener {
        private final ShareMessengerActivity activity;

        ExitClickListener(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.finish();
        }
    }

    /** Two seconds after a first Back, a Back is a first one again. */
    static class ExitTimerTask extends TimerTask {
        private final ShareMessengerActivity activity;

        ExitTimerTask(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.backPressed = false;
        }
    }

    /** Takes the addresses of the phones that the servlets list, and looks for them. */
    static class DeviceInfoReceiver extends BroadcastReceiver {
        private final ShareMessengerActivity activity;
        String[] ips = new String[0];

        DeviceInfoReceiver(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String list = intent.getStringExtra("CurrentIpList");
            // A missing or empty CurrentIpList gives no addresses. ips is replaced before the scan
            // starts, and ScanThread reads it through this receiver.
            ips = TextUtils.isEmpty(list) ? new String[0] : list.split(",");
            activity.startScan();
        }
    }

    /** Pings each listed address; the phones that answer are added, once each, then the search ends. */
    static class ScanThread extends Thread {
        private final ShareMessengerActivity activity;

        ScanThread(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // LinkedHashSet drops duplicate addresses and keeps their order, so a list a,b,a pings
            // a and then b once each. Entries that are not only digits and dots, such as an empty
            // string, are skipped without a request.
            for (final String ip : new LinkedHashSet<String>(Arrays.asList(activity.deviceInfoReceiver.ips))) {
                if (!ip.matches("[0-9.]+") || activity.pingDevice(ip) != 1)
                    continue;
                final DeviceInfo device = new DeviceInfo();
                device.name = "精灵(" + ip + ")";
                device.ip = ip;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The duplicate check runs on the UI thread, where devices is changed, so
                        // a phone already known from UDP or an earlier scan is not added twice.
                        if (activity.findDevice(ip) == null)
                            activity.handleProgress(activity.messageHandler.obtainMessage(MessageHandler.PROGRESS, 1, 0, device));
                    }
                });
            }
            // Sent after every address has been tried, even when none were given, so the search
            // always ends.
            activity.messageHandler.obtainMessage(MessageHandler.PROGRESS, 0, 111).sendToTarget();
        }
    }

    /**
     * After the "online" broadcast: registers this phone with the Wi-Fi network's gateway, which,
     * when it is a phone running the messenger's hotspot, sends the network's phones to all of them
     * (RECEIVE_FRIENDS_INFO); gives the phones time to answer, then ends the search.
     */
    static class ConnectThread extends Thread {
        private final ShareMessengerActivity activity;

        ConnectThread(ShareMessengerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // DhcpInfo.gateway is an IPv4 address packed in an int; 0 means none is known, and the
            // registration is then skipped.
            int gateway = activity.wifiManager.getDhcpInfo().gateway;
            if (gateway != 0) {
                String hotspot = Formatter.formatIpAddress(gateway);
                HttpClient.post("http://" + hotspot + ":2012/waiter/WaitingClientIPOnAP?clientIP="
                        + NetworkUtil.getLocalIp(activity) + "&status=online", "");
            }
            try {
                // Gives the phones three seconds to answer before the end marker; an interrupt
                // ends the thread without sending the marker.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            activity.messageHandler.obtainMessage(MessageHandler.PROGRESS, 0, 111).sendToTarget();
        }
    }
}
