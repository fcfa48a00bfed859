/*
 * Thread that sends the shared IP list text to one client with an HTTP GET on port 2012 and logs
 * the reply.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class IpListSender extends Thread
{
    /**
     * The WaitingClientIPOnAP argument is not stored; only the target ip is kept.
     */
    public IpListSender(WaitingClientIPOnAP waitingclientiponap, String ip)
    {
        this.ip = ip;
    }

    @Override
	public final void run()
    {
        try
        {
        	// ipListText is read when the thread runs, not when it is built, and is appended
        	// without URL encoding.
        	String spath = "http://" + ip + ":"+2012+"/waiter/waitingAllIPOnWifi?allclientIP="
					+ WaitingClientIPOnAP.ipListText;
        	Log.i("waiter","spath="+spath+",time="+System.currentTimeMillis());
            HttpClient httpclient = new DefaultHttpClient();
            // HttpGet parses the string as a URI and throws IllegalArgumentException if it is
            // malformed, which the first catch handles.
            HttpGet request = new HttpGet(spath);
            // BasicResponseHandler returns the body as text and throws a ClientProtocolException
            // for status codes of 300 and above.
            String response = httpclient.execute(request, new BasicResponseHandler());
            Log.i("waiter","---i am AP ,send iplist to one client("+ip+"), response="+response);
        }
        catch(IllegalArgumentException e)
        {
        	// Errors are only logged; the thread ends with nothing reported to its starter.
        	Log.e("waiter","---e="+e);
        }
        catch(ClientProtocolException e)
        {
        	Log.e("waiter","---e="+e);
        }
        catch(IOException e)
        {
        	Log.e("waiter","---e="+e);
        }
    }

    private String ip;
}
