/*
 * Lists each UserInfo by username in a ListView and reuses rows through a ViewHolder stored as the
 * row's tag. The row whose position equals selectItem is drawn in larger white text, and every
 * other row in smaller grey text. A caller that changes the selection with setSelectItem must also
 * have the list redrawn, for example with notifyDataSetChanged, before the highlight moves.
 */
package com.game.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.MResource;

import java.util.List;

public class ChooseUserAdapter extends BaseAdapter {
	private static final String TAG = "-----ChooseUserAdapter-----";
	private Activity activity;
	private List<UserInfo> userList;
	/**
	 * Position of the highlighted row. It defaults to 0, so the first row is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem;

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public ChooseUserAdapter(Activity activity, List<UserInfo> list) {
		this.activity = activity;
		this.userList = list;
	}

	@Override
	public int getCount() {
		return (userList.size() != 0) ? userList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (userList.size() != 0 && userList != null) ? userList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Layout and view ids are looked up by name at runtime through MResource instead of
			// through generated R constants.
			convertView = LayoutInflater.from(activity).inflate(
					MResource.getIdByName(activity, "layout",
							"yxf_adapter_choose_user_list_item"), null);
			holder.name = ((TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "name")));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = userList.get(position);
		holder.name.setText(userInfo.username);

		// Highlight the selected entry
		if (position == selectItem) {
			holder.name.setTextColor(Color.WHITE);
			holder.name.setTextSize(20.0f);
		} else {
			// Both branches set the colour and the size. A recycled row may still carry the
			// styling of the row it showed before, so one branch alone would leave it wrong.
			holder.name.setTextColor(Color.parseColor("#7F7C7C"));
			holder.name.setTextSize(14.0f);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}

}
