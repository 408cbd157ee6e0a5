/*
 * Binds Info messages to rows of the third message list, each showing an icon, a title, a message
 * title and a creation time. Rows are recycled through a ViewHolder stored as the view's tag, so
 * the four child views are found by resource name only once per row. Title colour, icon and texts
 * are set again on each bind, so a reused row shows only the current item.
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

public class MsgItemThreeAdapter extends BaseListAdapter<Info> {
    private LayoutInflater inflater;
    private List<Info> infos;
    private Context context;

    public MsgItemThreeAdapter(Context context, List<Info> infos) {
        super(infos);
        this.infos = infos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_msg_item_three"), parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
            holder.ivIcon = (ImageView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_iv_icon"));
            holder.tvTime = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_time"));
            holder.tvMsgTitle = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_msg_title"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Info data = infos.get(position);

        // Default title colour is set before the type check so a recycled row does not keep the
        // other colour.
        holder.tvTitle.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"tv_consent_regulations_color")));
        // Only type "2" with status "1" switches to the other colour; type and status must not be
        // null, since equals is called on them.
        if (data.getType().equals("1")) {
        } else if (data.getType().equals("2")) {
            if (data.getStatus().equals("1")) {
                holder.tvTitle.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"ext_phone_color")));
            }
        } else if (data.getType().equals("3")) {
        }
        // App id "0" selects the bundled float button drawable; every other id uses
        // SdkConfig.getAppIcon.
        holder.ivIcon.setBackground(data.getAppId().equals("0") ? context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"float_btn_show_icon")) : SdkConfig.getAppIcon(context));

        holder.tvTime.setText(data.getCreateTime());
        holder.tvTitle.setText(data.getTitle());
        // The separate message title comes from letTitle, a field only this list shows.
        holder.tvMsgTitle.setText(data.getLetTitle());

        return convertView;
    }

    class ViewHolder {
        TextView tvMsgTitle;
        TextView tvTitle;
        ImageView ivIcon;
        TextView tvTime;
    }
}
