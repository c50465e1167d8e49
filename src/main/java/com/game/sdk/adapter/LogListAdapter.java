/*
 * Binds LogList entries to rows that show a title and a code, and reuses rows through a ViewHolder
 * kept in the view tag. Codes of 11 or more characters are set up to scroll as a marquee. Tapping
 * "get" copies the trimmed code to the system clipboard and shows a confirmation toast. The copy
 * picks the clipboard API by platform level: the text-only android.text.ClipboardManager before
 * Honeycomb, and ClipData from Honeycomb on.
 */
package com.game.sdk.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.domain.LogList;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class LogListAdapter extends BaseAdapter {
	private static final String TAG = "-----LogListAdapter-----";
	private Activity activity;
	private List<LogList> logLists;

	public LogListAdapter(Activity activity, List<LogList> logLists) {
		this.activity = activity;
		this.logLists = logLists;
	}

	@Override
	public int getCount() {
		return (logLists.size() != 0) ? logLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (logLists.size() != 0 && logLists != null) ? logLists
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
			convertView = LayoutInflater.from(activity).inflate(
					MResource.getIdByName(activity, "layout",
							"yxf_adapter_gift_list_item_loglist"), null);
			holder.name = ((TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "libao_name")));
			holder.code = ((TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "libao_code")));
			holder.get = (TextView) convertView.findViewById(MResource
					.getIdByName(activity, "id", "get"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LogList info = logLists.get(position);
		holder.name.setText(info.title);
		holder.code.setText(info.code);
		// Logs the length of each bound code. info.code must be non-null here and in the marquee
		// check below, since length() is called on it.
		LogUtils.i("-----LogListAdapter-----info.code.length() = "+ info.code.length());
		// Long codes scroll as a marquee
		if(info.code.length() >= 11){
			// A TextView marquee only animates while the view is focused or selected, so
			// focusability is enabled together with it. For example, a 12-character code gets the
			// marquee and a 10-character code does not.
			holder.code.setHorizontallyScrolling(true);
			holder.code.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			holder.code.setFocusable(true);
			holder.code.setFocusableInTouchMode(true);
		}
	      // The listener is reassigned on every bind, so a recycled row copies the code of its
	      // current entry rather than the code of the entry it showed earlier.
	      holder.get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// toString() on a String returns the same text; trim() strips the surrounding
					// whitespace before the copy.
					clipboardManager.setText(info.code.toString().trim());
				} else {
					android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// ClipData.newPlainText takes a label and the text. The label is left null
					// here, and only the trimmed code is placed on the clipboard.
					clipboardManager.setPrimaryClip(ClipData.newPlainText(
							null, info.code.toString().trim()));
				}
				// Shown after either clipboard branch, with a fixed confirmation message.
				Toast.makeText(activity, "已复制到粘贴板", Toast.LENGTH_SHORT)
						.show();
			
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView get;
		TextView code;

	}

}
