/*
 * Base adapter for list dialogs. It keeps a data list and a single selected position and leaves
 * row creation to subclasses through getViewImpl. The selection starts at -1 (none), and
 * setSelectedPosition refreshes the list so rows can redraw their selected state.
 */
package com.syvorio.woongjinbooks.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListDialogAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflator;
    protected ArrayList<T> mDataList;
    protected int mSelectedPosition = -1;

    /**
     * Leaves mContext, mInflator and mDataList null, so a subclass using this constructor must
     * assign mDataList before the adapter is queried, because getCount dereferences it.
     */
    public ListDialogAdapter() {

    }

    public ListDialogAdapter(Context context, ArrayList<T> dataList) {
        this.mContext = context;
        // The inflater comes from the context's system service, so subclasses can inflate rows
        // with mInflator.
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = dataList;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An item's id is simply its position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        return getViewImpl(position, converView, viewGroup);
    }

    protected abstract View getViewImpl(int position, View converView, ViewGroup viewGroup);
}
