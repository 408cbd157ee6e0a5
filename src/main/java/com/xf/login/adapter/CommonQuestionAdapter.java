/*
 * Binds a list of Info records to rows of the common-question list, each showing the app name in
 * corner brackets and the question text. Rows are recycled: getView inflates the layout and builds
 * a ViewHolder only when no old row is passed in, keeps the holder as the row's tag, and on later
 * calls reads it back instead of looking the child views up again.
 */
package com.xf.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xf.login.bean.Info;
import com.xf.login.utlis.ResourceUtils;

import java.util.List;

public class CommonQuestionAdapter extends BaseListAdapter<Info> {
    private LayoutInflater inflater;
    private List<Info> infos;
    private Context context;

    public CommonQuestionAdapter(Context context, List<Info> infos) {
        super(infos);
        this.infos = infos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row is available, so the item layout and its two TextViews are found here by
        // resource name.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_common_question_item"), parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_name"));
            holder.tvTitle = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads from the same list given to the base class, so position must be below its current
        // size.
        Info data = infos.get(position);

        holder.tvName.setText("【" + data.getAppName() + "】");
        holder.tvTitle.setText(data.getQuestions());

        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvTitle;
    }
}
