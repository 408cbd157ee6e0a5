/*
 * Binds Info records to the ticket list rows: a reverse-order number, the bracketed app name, the
 * title, a processed or unprocessed state and a time. Rows are recycled through a ViewHolder kept
 * as the view's tag, so the first call for a row finds the five TextViews by resource name and
 * later calls reuse them. Every text and colour is set again on each bind, because a recycled row
 * still shows the last item drawn into it.
 */
package com.xf.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xf.login.bean.Info;
import com.xf.login.utlis.ResourceUtils;

import java.util.List;

public class InfoListAdapter extends BaseListAdapter<Info> {
    private LayoutInflater inflater;
    private List<Info> infos;
    private Context context;

    public InfoListAdapter(Context context, List<Info> infos) {
        super(infos);
        this.infos = infos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of this row: inflate the layout and cache the five child views in a new
        // holder.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_gm_item"), parent, false);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_id"));
            holder.tvName = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_name"));
            holder.tvTitle = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
            holder.tvState = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_state"));
            holder.tvTime = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_time"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Info data = infos.get(position);

        // Items are numbered in reverse order, zero-padded to two digits
        if (infos.size() - position > 9) {
            // Example: with 12 items, position 0 shows "12", position 3 shows "09" and the last
            // position shows "01", so the newest numbers appear at the top.
            holder.tvId.setText("" + (infos.size() - position));
        } else {
            holder.tvId.setText("0" + (infos.size() - position));
        }
        holder.tvName.setText("【" + data.getAppName() + "】");
        holder.tvTitle.setText(data.getTitle());
        // Status "1" shows "已处理" in grey with the finish time; any other value shows "未处理" in a
        // red tone with the creation time. Status must not be null, since equals is called on it.
        if (data.getStatus().equals("1")) {
            holder.tvState.setText("已处理");
            holder.tvState.setTextColor(Color.parseColor("#ff555555"));
            holder.tvTime.setText(data.getFinishTime());
        } else {
            holder.tvState.setText("未处理");
            holder.tvState.setTextColor(Color.parseColor("#ffee908a"));

            holder.tvTime.setText(data.getCreateTime());
        }


        return convertView;
    }

    class ViewHolder {
        TextView tvId;
        TextView tvName;
        TextView tvState;
        TextView tvTitle;
        TextView tvTime;
    }
}
