/*
 * Shows each GiftInfo's title in a list row with a "get" view and reuses rows through a ViewHolder
 * kept in the view tag. Tapping "get" checks connectivity first. When offline it shows the
 * Tip.NET_WORSE toast. When online it opens GiftItemActivity with the gift's id under the
 * "giftInfoId" extra and finishes the hosting activity.
 */
package com.game.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.domain.GiftInfo;
import com.game.sdk.ui.floatwindowUI.GiftItemActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;

import java.util.List;

public class GIftListAdapter extends BaseAdapter {
	private static final String TAG = "-----GIftListAdapter-----";
	private Activity activity;
	private List<GiftInfo> infos;

	public GIftListAdapter(Activity activity, List<GiftInfo> infos) {
		this.activity = activity;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return (infos.size() != 0) ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (infos.size() != 0 && infos != null) ? infos.get(position)
				: null;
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
			convertView = LayoutInflater.from(activity).inflate(
					MResource.getIdByName(activity, "layout",
							"yxf_adapter_gift_list_item"), null);
			holder.name = ((TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "libao_name")));
			holder.get = (TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "get"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GiftInfo info = infos.get(position);
		holder.name.setText(info.title);
		// A new listener is set on every bind and replaces the one a recycled row carried, so a
		// click always acts on the GiftInfo at the row's current position. info is final so the
		// anonymous class can capture it.
		holder.get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(activity,
							GiftItemActivity.class);

					intent.putExtra("giftInfoId", info.id);
					activity.startActivity(intent);
					// Because the host activity is finished here, going back from GiftItemActivity
					// does not return to this list.
					activity.finish();
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView get;
	}

}
