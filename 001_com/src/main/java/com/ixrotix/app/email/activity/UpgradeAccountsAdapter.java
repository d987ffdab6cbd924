/*
 * Presents the upgrade activity's accountStates array as a list, one row per account. getView
 * reuses a recycled row when it gets one, and otherwise inflates a new row and keeps its views in
 * an AccountRowHolder tag. bindView then fills the row from the state at that position: a progress
 * bar while the state has no error, and the error text otherwise.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.ViewIds;

class UpgradeAccountsAdapter extends BaseAdapter {
    final UpgradeAccounts accounts;

    final LayoutInflater inflater;

    UpgradeAccountsAdapter(UpgradeAccounts accounts) {
        super();
        this.accounts = accounts;
        inflater = (LayoutInflater) accounts
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Positions serve as ids, and these stay stable as long as the array is not reordered or
     * resized.
     */
    public boolean hasStableIds() {
        return true;
    }

    public int getCount() {
        return accounts.accountStates.length;
    }

    public Object getItem(int position) {
        return accounts.accountStates[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A reused row always carries a holder tag, because every row here comes from newView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = newView(parent);
        } else {
            view = convertView;
        }
        bindView(view, position);
        return view;
    }

    public View newView(ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.upgrade_accounts_item, parent,
                false);
        AccountRowHolder holder = new AccountRowHolder();
        holder.titleView = (TextView) view
                .findViewById(ViewIds.upgrade_account_name);
        holder.progressBar = (ProgressBar) view
                .findViewById(ViewIds.upgrade_progress);
        holder.statusView = (TextView) view
                .findViewById(ViewIds.upgrade_error);
        view.setTag(holder);
        return view;
    }

    public void bindView(View view, int position) {
        AccountRowHolder holder = (AccountRowHolder) view.getTag();
        UpgradeAccountState state = accounts.accountStates[position];
        holder.titleView.setText(state.account.getDescription());
        // Both visibilities are set in each branch because a recycled row may still show the other
        // state.
        if (state.errorMessage == null) {
            holder.statusView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Max is set before progress, so the progress value is clamped against the new max
            // rather than an old one.
            holder.progressBar.setMax(state.max);
            holder.progressBar.setProgress(state.progress);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(state.errorMessage);
        }
    }
}
