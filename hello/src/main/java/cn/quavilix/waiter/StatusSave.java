/*
 * Saves one phone setting sent by the client into the app's default SharedPreferences. If
 * recommandwindow is non-empty it is stored and mobileinfo is ignored, otherwise mobileinfo is
 * stored when present. Keys are saved upper-cased. The response is sent with status 200 and an
 * empty body.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//保存一些手机的状态设置
public class StatusSave extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		// xxx?recommandwindow=1
		String recommandwindow = request.getParameter("recommandwindow");
		String mobileIn = request.getParameter("mobileinfo");
		// TextUtils.isEmpty is true for both null and "", so an empty parameter counts as absent
		// and does not overwrite a stored value.
		if (!TextUtils.isEmpty(recommandwindow)) {
			// The stored key is RECOMMANDWINDOW, so readers must use the upper-case form.
			saveSetting("recommandwindow".toUpperCase(), recommandwindow);
		} else if (!TextUtils.isEmpty(mobileIn)) {
			saveSetting("mobileinfo".toUpperCase(), mobileIn);
		}

	}

	/**
	 * commit writes synchronously, and its boolean result is not checked.
	 */
	private void saveSetting(String key, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(key, value);
		edit.commit();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
