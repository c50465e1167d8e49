/*
 * Shows Order records as rows of order id, amount, pay type, status and creation time, reusing
 * rows through a ViewHolder kept in the view tag. Status codes "0", "1" and "2" are replaced by
 * fixed labels, and any other value is shown as received. create_time, given in epoch seconds, is
 * formatted as yyyy-MM-dd HH:mm:ss in the device's time zone. getCount reports zero rows when the
 * list is null.
 */
package com.game.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.sdk.domain.Order;
import com.game.sdk.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private static final String TAG = "-----OrderListAdapter-----";
	private Activity activity;
	private List<Order> orders;

	public OrderListAdapter(Activity activity, List<Order> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return (orders != null) ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (orders != null && orders.get(position) != null) ? orders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "yxf_adapter_order_list_item"), null);
			holder.orderid = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "orderid"));
			holder.amount = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "amount"));
			holder.paytype = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "paytype"));
			holder.status = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "status"));
			holder.create_time = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "create_time"));

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Order order = orders.get(position);
		holder.orderid.setText(order.orderid);
		holder.amount.setText(order.amount);
		holder.paytype.setText(order.paytype);
		// The raw status is written first and then overwritten if it matches a known code. The
		// three checks compare different strings, so at most one replaces it, and an unknown code
		// such as "3" stays visible as is.
		holder.status.setText(order.status);
		if ("0".equals(order.status)) {
			holder.status.setText("未支付");
		}
		if("1".equals(order.status)){
			holder.status.setText("支付成功");
		}if("2".equals(order.status)){
			holder.status.setText("支付失败");
		}
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		// create_time is in seconds
		long time = Long.parseLong(order.create_time) * 1000;
		// For example, a create_time of "3600" becomes 3600000 ms, one hour past the epoch,
		// shifted by the local zone offset. A value that is not numeric makes Long.parseLong
		// throw.
		holder.create_time.setText(format.format(new Date(time)));
		
		return convertView;
	}

	private class ViewHolder{
		TextView orderid;
		TextView amount;
		TextView paytype;
		TextView status;
		TextView create_time;
	}
}
