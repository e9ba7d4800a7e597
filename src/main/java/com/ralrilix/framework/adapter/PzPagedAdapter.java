package com.ralrilix.framework.adapter;

import android.widget.BaseAdapter;

/**
 * Supplies the pages of a PzPagedView, which asks getView(position, null, pagedView) once per
 * page and shows the views in position order.
 */
public abstract class PzPagedAdapter extends BaseAdapter {
}
