/*
 * Inflates Android's two-line list row and reads each UserBean straight from the caller's list,
 * which is held, not copied.
 */
package cn.com.brasarix.multiscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brasarix.multiscreen.bean.UserBean;

import java.util.List;

/**
 * A row per server: its name and its address. Padding rows (no address) stay blank.
 */
public class ServerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserBean> servers;

	public ServerListAdapter(Context context, List<UserBean> servers) {
		this.inflater = LayoutInflater.from(context);
		this.servers = servers;
	}

	@Override
	public int getCount() {
		return servers.size();
	}

	@Override
	public Object getItem(int position) {
		return servers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		UserBean server = servers.get(position);
		// An empty address marks a padding row. Both lines are still set, to empty, because a
		// recycled row may hold another server's text.
		boolean blank = server.getIpAddress().equals("");
		((TextView) convertView.findViewById(android.R.id.text1)).setText(blank ? "" : server.getName());
		((TextView) convertView.findViewById(android.R.id.text2))
				.setText(blank ? "" : server.getIpAddress() + ":" + server.getPort());
		return convertView;
	}
}
