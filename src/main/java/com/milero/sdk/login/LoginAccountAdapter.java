/*
 * Backs a list widget with account name strings, inflating one row layout per account and showing
 * its name in the row's text view. setAccounts swaps in a whole new list and refreshes attached
 * views. getView reuses recycled rows through a holder kept in each row's tag.
 */
package com.milero.sdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milero.sdk.helper.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  登录界面的账户列表
 */

public class LoginAccountAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater mInflater;

    public List<String> accounts;

    public LoginAccountAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        accounts = new ArrayList<>();
    }

    /** 设置账户*/
    public void setAccounts(List<String> accounts){
        // The list is kept by reference, not copied, so later edits to it show only after another
        // notifyDataSetChanged. It must not be null, since getCount calls size on it.
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {

            convertView = mInflater.inflate(ResUtil.getLayoutId(context, "ppa_login_account_item"), null);
            vh = new ViewHolder();
            vh.nameView = convertView.findViewById(ResUtil.getId(context, "tv_account_name"));

            convertView.setTag(vh);
        } else {
            // A recycled row already carries the holder set when it was inflated, so no new view
            // lookup is needed.
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameView.setText(accounts.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;

    }
}
