/*
 * Shows HealthReportItem rows in a RecyclerView, with an optional header view placed before them.
 * When a header is set, every adapter position is one more than its data index. getItemCount adds
 * one for the header, getItemViewType reports the header at position 0, and getRealPosition
 * subtracts one before mDatas is indexed. addDatas and refreshDatas change the list in place and
 * then redraw everything with notifyDataSetChanged.
 */
package com.example.unique.phr.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unique.phr.R;
import com.example.unique.phr.bean.HealthReportItem;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;    //说明是不带有header和footer的
    private static final String TAG = "MyAdapter";
    private List<HealthReportItem> mDatas=new ArrayList<>();
    private Context mContext;
    private int resId;
    private OnItemClickListener mListener;

    interface OnItemClickListener {
        void onItemClick(int position, String data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list object itself, so later addDatas and refreshDatas calls change that
     * list. The list is raw, so it must hold HealthReportItem objects for onBindViewHolder to
     * work.
     */
    public MyAdapter(Context context, int resource, List datas) {
        this.mDatas = datas;
        Log.e(TAG, "MyAdapter: "+datas );
        this.mContext = context;
        this.resId = resource;
    }

    private View mHeaderView;

    public void setHeaderView(View headerView) {
        View oldHeader = mHeaderView;
        this.mHeaderView = headerView;
        // A new header is an insert at 0, since it shifts every data row down by one; removing
        // it is a removal at 0, and replacing it a change.
        if (oldHeader == null && headerView != null) notifyItemInserted(0);
        else if (oldHeader != null && headerView == null) notifyItemRemoved(0);
        else if (oldHeader != null) notifyItemChanged(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void addDatas(List<HealthReportItem> healthReportItemList) {
        mDatas.addAll(healthReportItemList);
        notifyDataSetChanged();
    }

    public void refreshDatas(List<HealthReportItem> healthReportItemList) {
        mDatas.clear();
        mDatas.addAll(healthReportItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is reused as is, so its holder is built only while a header is set.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // Replaces the header's own layout params so it spans the full width and wraps its
            // content height.
            mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MyHolder(mHeaderView);
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        Log.e(TAG, "onCreateViewHolder: ");
        return new MyHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders have no child views looked up, so there is nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER) return;
        // With a header, layout position 3 maps to data index 2; without one, the two are the
        // same.
        final int pos = getRealPosition(holder);
        HealthReportItem item = mDatas.get(pos);
        final MyHolder myHolder = (MyHolder) holder;
        myHolder.itemIv.setImageDrawable(mContext.getResources().getDrawable(item.getIconId()));
        myHolder.dataTv.setText(item.getIndex());
        myHolder.nameTv.setText(item.getName());
        myHolder.unitTv.setText(item.getUnit());
        myHolder.adviseTv.setText(item.getKind());
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with a header give a count of 6.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView itemIv;
        TextView nameTv;
        TextView adviseTv;
        TextView unitTv;
        TextView dataTv;
        ImageView RightItemIv;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // The header holder skips the view lookups, so its fields stay null.
            if (itemView == mHeaderView) return;
            itemIv = itemView.findViewById(R.id.item_iv);
            nameTv = itemView.findViewById(R.id.name_item_tv);
            dataTv = itemView.findViewById(R.id.data_item_tv);
            unitTv = itemView.findViewById(R.id.unit_item_tv);
            adviseTv = itemView.findViewById(R.id.advise_item_tv);
        }
    }
}
