package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Welcome extends BaseServlet
{

    private static final long serialVersionUID = 1L;
 
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
    	//UTF-8防止中文乱码
    	response.setCharacterEncoding("utf-8");//定义响应服务器端编码
		response.setContentType("text/html; charset=utf-8"); // 定义浏览器端读取的编码 // 在向浏览器输出内容之前设定 
 		response.setStatus(HttpServletResponse.SC_OK);
 		PrintWriter out=response.getWriter();
 		String text=request.getParameter("value");
 		 if (request.getRequestURL().toString().contains("127.0.0.1")) {
 		        Log.d("waiter", "from pc -- 127.0.0.1 ");
                out.print("1");
                out.flush();
 		 }else{
 			String type=request.getParameter("type");
             if(!TextUtils.isEmpty(type) && "ap".equals(type))
 			{
        		 out.print("1");
        		 out.flush();
        		 out.close();
         	}else{
        		Intent intent=new Intent("cn.quavilix.phone.ACTION.SEND");
           		intent.putExtra("type", "request");
           		intent.putExtra("who", request.getRemoteAddr());
           		intent.putExtra("value", text);
           		context.sendBroadcast(intent);
           		out.print("1");
           		out.flush();
           		out.close();	
         	}
 		} 
         
        
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // GET takes the same path as POST, so value and type may come from the query string.
        doPost(request, response);
    }

}
