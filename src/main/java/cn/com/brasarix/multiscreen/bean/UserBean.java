/*
 * Holds a peer's name, host, address and port. It converts to and from the JSON body of an
 * announcement, and to and from a Parcel for passing between screens. The address never travels in
 * the JSON: it stays empty until setIpAddress, and identity rests on the address and port alone.
 */
package cn.com.brasarix.multiscreen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client or a server on the network. getData() is the body of a UDP announcement; a server's
 * body also carries the TCP port that it takes logins on.
 */
public class UserBean implements Parcelable {

	private String name;
	private String host;
	/**
	 * Empty rather than null by default, so equals and hashCode work before an address is set;
	 * ServerListAdapter leaves rows with an empty address blank.
	 */
	private String ipAddress = "";
	private int port;

	public UserBean(String name, String host) {
		this.name = name;
		this.host = host;
	}

	/** Parses the body of a UDP announcement. */
	public UserBean(String data) {
		try {
			JSONObject o = new JSONObject(data);
			// Missing keys give empty strings and port 0; only text that is not a JSON object
			// throws.
			name = o.optString("user_name");
			host = o.optString("host_name");
			port = o.optInt("port");
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid user data: " + data, e);
		}
	}

	public String getData() {
		JSONObject o = new JSONObject();
		try {
			// A null name or host removes the key instead of writing null, so it reads back as an
			// empty string.
			o.put("user_name", name);
			o.put("host_name", host);
			o.put("port", port);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	public String getName() {
		return name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	/** One server per address and port. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserBean)) {
			return false;
		}
		UserBean u = (UserBean) o;
		return port == u.port && ipAddress.equals(u.ipAddress);
	}

	@Override
	public int hashCode() {
		return ipAddress.hashCode() * 31 + port;
	}

	@Override
	public String toString() {
		return "UserBean [name=" + name + ", host=" + host + ", ipAddress=" + ipAddress + ", port=" + port + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(host);
		dest.writeString(ipAddress);
		dest.writeInt(port);
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {

		@Override
		public UserBean createFromParcel(Parcel source) {
			// Arguments are evaluated left to right, so these reads match writeToParcel: name,
			// host, then address and port.
			UserBean user = new UserBean(source.readString(), source.readString());
			user.ipAddress = source.readString();
			user.port = source.readInt();
			return user;
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};
}
