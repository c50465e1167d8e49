/*
 * Shows Proclamation items as rows with a title and a creation date formatted as yyyy-MM-dd. Row
 * backgrounds alternate between two drawables by row parity. Unlike the Activity-based adapters,
 * it needs only a Context for inflation and resource lookup. Rows are reused through a ViewHolder
 * kept in the view tag.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.domain.Proclamation;
import com.game.sdk.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {


    private static final String TAG = "-----NoticeAdapter-----";
    private Context mContext;
    private List<Proclamation> proclamations;

    public NoticeAdapter(Context mContext, List<Proclamation> proclamations) {
        this.mContext = mContext;
        this.proclamations = proclamations;
    }

    @Override
    public int getCount() {
        return (proclamations.size() != 0) ? proclamations.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (proclamations.size() != 0 && proclamations != null) ? proclamations.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "yxf_adapter_notice_list_item"), null);
            holder.notice_ll = (LinearLayout) convertView.findViewById(MResource.getIdByName(mContext, "id", "notice_ll"));
            holder.title = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "item_title"));
            holder.date = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "item_date"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Proclamation proclamation = proclamations.get(position);
        holder.title.setText(proclamation.title);
        // A new formatter is built on each bind and uses the device's default time zone, so the
        // same timestamp can show a different day on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // createtime is in seconds
        long time = Long.parseLong(proclamation.createtime) * 1000;
        // Multiplying by 1000 turns seconds into the milliseconds that Date expects; for example,
        // "86400" becomes 86400000, one day past the epoch. Long.parseLong throws
        // NumberFormatException if createtime is not a plain integer string.
        holder.date.setText(format.format(new Date(time)));

        // Alternate row backgrounds
        if(position % 2 == 0){
            // Even positions get yxf_gonggao and odd positions get yxf_gonggao1, so positions 0,
            // 1, 2 alternate A, B, A. A background is set on every bind, which keeps a recycled
            // row from keeping its old stripe.
            holder.notice_ll.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "yxf_gonggao"));
        }else if(position % 2 == 1){
            holder.notice_ll.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "yxf_gonggao1"));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView date;
        LinearLayout notice_ll;
    }
}
