/*
 * Binds Info messages to rows of the second message list: an icon, a title and a creation time.
 * Rows are recycled through a ViewHolder stored as the view's tag. Unlike the other message lists,
 * this one applies no type- or status-based colour, so the title keeps the colour from the layout.
 */
package com.xf.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xf.login.SdkConfig;
import com.xf.login.bean.Info;
import com.xf.login.utlis.ResourceUtils;

import java.util.List;

public class MsgItemTwoAdapter extends BaseListAdapter<Info> {
    private LayoutInflater inflater;
    private List<Info> infos;
    private Context context;

    public MsgItemTwoAdapter(Context context, List<Info> infos) {
        super(infos);
        this.infos = infos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of this row: inflate the layout and cache the icon and two TextViews in the
        // holder.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_msg_item_two"), parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
            holder.ivIcon = (ImageView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_iv_icon"));
            holder.tvTime = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_time"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Info data = infos.get(position);
        // App id "0" uses the bundled float button drawable, any other id the icon from
        // SdkConfig.getAppIcon; appId must not be null, since equals is called on it.
        holder.ivIcon.setBackground(data.getAppId().equals("0") ? context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"float_btn_show_icon")) : SdkConfig.getAppIcon(context));

        holder.tvTime.setText(data.getCreateTime());
        holder.tvTitle.setText(data.getTitle());
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
        TextView tvTime;
    }
}
