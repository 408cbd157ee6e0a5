/*
 * Lists saved logins for switching accounts, showing each LoginBean's nickname with a delete
 * button. Rows are recycled through a ViewHolder kept as the view's tag. A tap on a row's delete
 * button is passed on to the OnDeleteListener given at construction, along with the row's position
 * and nickname, so the caller decides how to remove the entry.
 */
package com.xf.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.ResourceUtils;

import java.util.List;

/**
 * @describe:登录切换
 */

public class LoginSwitchAdapter extends BaseListAdapter<LoginBean> {
    private LayoutInflater inflater;
    private List<LoginBean> loginBeans;
    private Context context;
    /**
     * Receives delete taps; getView calls it without a null check, so it must be set.
     */
    private OnDeleteListener listener;

    public LoginSwitchAdapter(Context context, List<LoginBean> loginBeans, OnDeleteListener onDeleteListener) {
        super(loginBeans);
        this.loginBeans = loginBeans;
        this.context = context;
        this.listener = onDeleteListener;
    }

    /**
     * Called with the tapped button, the row position and the nickname shown in that row.
     */
    public interface OnDeleteListener {
        void onDelete(View v, int index, String name);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_login_switch_select_item"), parent, false);
            holder = new ViewHolder();
            holder.tvNearLogin = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_near_login"));
            holder.tvPhone = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "xf_tv_login_select_phone"));
            holder.btnDelete = (Button) convertView.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_login_select_phone"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LoginBean loginBean = loginBeans.get(position);
        holder.tvPhone.setText(loginBean.getNickname());

        // A new listener is attached on every bind, so a recycled row reports its current position
        // and nickname rather than those of the item it showed before.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(v, position, loginBean.getNickname());
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView tvNearLogin;
        TextView tvPhone;
        Button btnDelete;
    }
}
