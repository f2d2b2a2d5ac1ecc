/*
 * Moves one account between three forms: a cursor row (createFromDb), ContentValues for storing
 * (getDbContentValues), and a Parcel for passing between components (writeToParcel and CREATOR).
 * full_projection lists the same columns by name. Proxies are a "|"-joined string in the database
 * and a string array everywhere else.
 */
package com.cyvenia.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One SIP account, a row of the accounts table. The public fields are written by the login
 * result in mainsetting; proxies are kept joined by "|" in the single proxy column.
 */
public class SipProfile implements Parcelable {
	public static final String[] full_projection = new String[] {
		"id", "active", "wizard", "display_name", "priority", "acc_id", "reg_uri", "proxy",
		"realm", "scheme", "username", "datatype", "data", "transport"
	};

	/**
	 * -1 marks a profile that is not stored yet; getDbContentValues then leaves the id out of the
	 * values.
	 */
	public int id = -1;
	public boolean active = false;
	public String wizard = "";
	public String display_name = "";
	public int priority = 100;
	public String acc_id = "";
	public String reg_uri = "";
	public String[] proxies = null;
	public String realm = "";
	public String scheme = "Digest";
	public String username = "";
	public int datatype = 0;
	public String data = "";
	public int transport = 0;

	public SipProfile() {
	}

	public void createFromDb(Cursor c) {
		ContentValues args = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, args);
		// The cursor must carry a non-null id because the Integer is unboxed here. The other
		// integer columns fall back to 0 when null.
		id = args.getAsInteger("id");
		// Only the stored value 1 counts as active; null or any other number gives false.
		active = args.getAsInteger("active") != null && args.getAsInteger("active") == 1;
		wizard = args.getAsString("wizard");
		display_name = args.getAsString("display_name");
		priority = args.getAsInteger("priority") == null ? 0 : args.getAsInteger("priority");
		acc_id = args.getAsString("acc_id");
		reg_uri = args.getAsString("reg_uri");
		String proxy = args.getAsString("proxy");
		// A null or empty proxy column gives null, not an empty array. "a|b" splits into two
		// proxies; the bar is escaped because split takes a regex.
		proxies = TextUtils.isEmpty(proxy) ? null : proxy.split("\\|");
		realm = args.getAsString("realm");
		scheme = args.getAsString("scheme");
		username = args.getAsString("username");
		datatype = args.getAsInteger("datatype") == null ? 0 : args.getAsInteger("datatype");
		data = args.getAsString("data");
		transport = args.getAsInteger("transport") == null ? 0 : args.getAsInteger("transport");
	}

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id >= 0) {
			args.put("id", id);
		}
		args.put("active", active ? 1 : 0);
		args.put("wizard", wizard);
		args.put("display_name", display_name);
		args.put("priority", priority);
		// A null acc_id is stored as an empty string, never as null.
		args.put("acc_id", acc_id == null ? "" : acc_id);
		args.put("reg_uri", reg_uri);
		args.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		args.put("realm", realm);
		args.put("scheme", scheme);
		args.put("username", username);
		args.put("datatype", datatype);
		args.put("data", data);
		args.put("transport", transport);
		return args;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that CREATOR reads back field for field. Adding or
		// moving a field means changing both together.
		dest.writeInt(id);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(wizard);
		dest.writeString(display_name);
		dest.writeInt(priority);
		dest.writeString(acc_id);
		dest.writeString(reg_uri);
		dest.writeStringArray(proxies);
		dest.writeString(realm);
		dest.writeString(scheme);
		dest.writeString(username);
		dest.writeInt(datatype);
		dest.writeString(data);
		dest.writeInt(transport);
	}

	public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
		public SipProfile createFromParcel(Parcel in) {
			SipProfile p = new SipProfile();
			p.id = in.readInt();
			p.active = in.readInt() == 1;
			p.wizard = in.readString();
			p.display_name = in.readString();
			p.priority = in.readInt();
			p.acc_id = in.readString();
			p.reg_uri = in.readString();
			// createStringArray gives back null when a null array was written, so the no-proxy
			// case survives the parcel.
			p.proxies = in.createStringArray();
			p.realm = in.readString();
			p.scheme = in.readString();
			p.username = in.readString();
			p.datatype = in.readInt();
			p.data = in.readString();
			p.transport = in.readInt();
			return p;
		}

		public SipProfile[] newArray(int size) {
			return new SipProfile[size];
		}
	};
}
