/*
 * Collects a group name, its members from selcet_group_chat_friends (result 10 with account,
 * username and usernumber) and an optional picture. The picture is scaled to 96 by 96, shown, and
 * uploaded in the background. Create requires a name and a non-zero member count, then answers 20
 * with the name suffixed by "$#@" and the current milliseconds. thumbnailurl is set before the
 * upload starts and reset to null if the upload throws, so a group created during the upload
 * carries the planned URL.
 */
package com.cyvenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.R;
import com.cyvenia.utils.Http_upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A new group: its name, its members (picked with selcet_group_chat_friends) and an optional
 * picture. It answers 20 with "groupname" (the name made unique with "$#@"), "usernumber",
 * "username", "account" (the member count), "thumbnailurl" and "usericon".
 */
public class groupchat extends Activity implements View.OnClickListener {
	static final int PICK_MEMBERS = 200;
	static final int PICK_PICTURE = 201;
	String usernumber;
	String username;
	/**
	 * Stays 0 until members are picked, and Create refuses while it is 0.
	 */
	int account = 0;
	Bitmap usericon;
	String thumbnailurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat);
		findViewById(R.id.groupchat_members).setOnClickListener(this);
		findViewById(R.id.groupchat_picture).setOnClickListener(this);
		findViewById(R.id.groupchat_create).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.groupchat_members) {
			startActivityForResult(new Intent(this, selcet_group_chat_friends.class), PICK_MEMBERS);
		} else if (id == R.id.groupchat_picture) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
		} else {
			String name = ((EditText) findViewById(R.id.groupchat_name)).getText().toString().trim();
			if (name.length() == 0 || account == 0) {
				Toast.makeText(this, R.string.groupchat_incomplete, Toast.LENGTH_SHORT).show();
				return;
			}
			// For example, "Team" created at millisecond 123 becomes "Team$#@123", which
			// chat_session shows as "Team".
			Intent result = new Intent().putExtra("groupname", name + "$#@" + System.currentTimeMillis())
					.putExtra("usernumber", usernumber).putExtra("username", username).putExtra("account", account)
					.putExtra("thumbnailurl", thumbnailurl);
			if (usericon != null)
				result.putExtra("usericon", usericon);
			setResult(20, result);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 10 from the member picker updates the members; a cancel leaves the earlier
		// choice in place.
		if (requestCode == PICK_MEMBERS && resultCode == 10 && data != null) {
			account = data.getIntExtra("account", 0);
			username = data.getStringExtra("username");
			usernumber = data.getStringExtra("usernumber");
			((TextView) findViewById(R.id.groupchat_member_list)).setText(username);
		} else if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap picture = BitmapFactory.decodeStream(in);
				in.close();
				if (picture == null)
					return;
				// Scaled to exactly 96 by 96 with filtering, whatever the source's aspect ratio.
				usericon = Bitmap.createScaledBitmap(picture, 96, 96, true);
				((ImageView) findViewById(R.id.groupchat_icon)).setImageBitmap(usericon);
				upload(usericon);
			} catch (Exception e) {
				// Any failure reading, decoding or writing the picture drops the icon from the
				// result.
				usericon = null;
			}
		}
	}

	/** The picture goes to the file server, where the members fetch it from thumbnailurl. */
	void upload(Bitmap picture) throws Exception {
		final File file = new File(getCacheDir(), "group" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The year/month folder is passed to the uploader as well, so the upload and the URL use
		// the same path.
		final String month = new SimpleDateFormat("/yyyy/MM/").format(new Date());
		// For example, "group123.jpg" gives the proxy address, then /<year>/<month>/, then
		// "group123", with no extension.
		thumbnailurl = getString(R.string.file_proxyaddress) + month + file.getName().replace(".jpg", "");
		// The network upload runs off the main thread. On failure it sets thumbnailurl back to
		// null.
		new Thread(new Runnable() {
			public void run() {
				try {
					Http_upload.UpLoadPicToServer(file.getPath(), groupchat.this, month);
				} catch (Exception e) {
					thumbnailurl = null;
				}
			}
		}).start();
	}
}
