/*
 * Feeds PolicyInformation's list, where row i shows items[i] as the title and subtitles[i] below
 * it. getCount follows items alone, so subtitles must hold at least as many entries in the same
 * order. getView hands the recycled row to bindView, which inflates the layout only when nothing
 * is recycled before setting both texts.
 */
package com.ixrotix.app.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows policy names and their values in a two-line list.
 */

final class PolicyAdapter extends BaseAdapter {
  private LayoutInflater inflater;

  private int layoutResource;

  private List items;

  private List subtitles;

  private int titleId;

  private int subtitleId;

  final PolicyInformation owner;

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * The id is the position itself; PolicyInformation uses the position, not this id, to find the
   * policy key.
   */
  public long getItemId(int position) {
    return position;
  }

  private Object getItemValue(int position) {
    return items.get(position);
  }

  private Object getSubtitleValue(int position) {
    return subtitles.get(position);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    return bindView(position, convertView, parent, layoutResource);
  }

  private View bindView(int position, View view, ViewGroup parent, int layout) {
    if (view == null) {
      // A recycled row is reused without inflating; attachToRoot false leaves adding the row to
      // the ListView.
      view = inflater.inflate(layout, parent, false);
    }

    TextView text = (TextView) view.findViewById(titleId);
    Object item = getItemValue(position);
    // CharSequence values keep their styling; anything else is shown through toString, which
    // throws on a null entry.
    if (item instanceof CharSequence) {
      text.setText((CharSequence) item);
    } else {
      text.setText(item.toString());
    }

    text = (TextView) view.findViewById(subtitleId);
    item = getSubtitleValue(position);
    if (item instanceof CharSequence) {
      text.setText((CharSequence) item);
    } else {
      text.setText(item.toString());
    }

    return view;
  }

  public PolicyAdapter(PolicyInformation policyInformation, Context context,
      int layout, int titleId, int subtitleId, List items,
      List subtitles) {
    owner = policyInformation;

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layoutResource = layout;

    this.items = items;
    this.subtitles = subtitles;
    this.titleId = titleId;
    this.subtitleId = subtitleId;
  }
}
