/*
 * Serves a contact photo for the number in contact_number: the number is URL-encoded into a
 * PhoneLookup filter URI, and the matching contacts are tried in turn until one gives a photo
 * stream. With no number, no match or no photo the client is redirected to the default icon;
 * otherwise the bytes are copied to the response in 4096-byte chunks.
 */
package cn.quavilix.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The photo of the contact with the number contact_number (/contacts/fetchicon), or the default
 * contact icon.
 */
public class ContactIconFetch extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String number = request.getParameter("contact_number");
		InputStream photo = null;
		if (number != null && number.length() > 0) {
			Cursor cursor = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup._ID }, null, null, null);
			// Stops at the first contact whose photo opens; later matches are not looked at.
			while (photo == null && cursor != null && cursor.moveToNext())
				photo = Contacts.openContactPhotoInputStream(resolver,
						ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0)));
			if (cursor != null)
				cursor.close();
		}
		if (photo == null) {
			response.sendRedirect("/icons/ic_ct_df.png");
			return;
		}
		response.setContentType("image/png");
		OutputStream out = response.getOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = photo.read(buffer); n != -1; n = photo.read(buffer))
			out.write(buffer, 0, n);
		photo.close();
		out.flush();
	}

	/**
	 * POST is answered exactly as GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
