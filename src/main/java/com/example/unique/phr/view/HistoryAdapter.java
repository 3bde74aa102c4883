/*
 * Binds a caller-owned list of History records to RecyclerView rows inflated from a given layout.
 * Each record's time, weight and fat go into three TextViews that HistoryVH finds once per row. An
 * optional unit list appends a fixed suffix to each of the three values.
 */
package com.example.unique.phr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.unique.phr.R;
import com.example.unique.phr.bean.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one History per row as time, weight and fat.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    List<History> dataList=new ArrayList<>();
    Context mContext;
    int layoutResId;
    /**
     * Optional suffixes for time, weight and fat, in that order. When the list is empty, plain
     * values are shown.
     */
    List<String> unit=new ArrayList<>();

    public HistoryAdapter(Context context, int resource, List<History> dataList) {
        // The list is held by reference, so the caller's later changes show after a notify call.
        this.dataList=dataList;
        this.mContext=context;
        this.layoutResId=resource;
    }
    /**
     * Same as the first constructor plus the suffix list, which is also held by reference.
     */
    public HistoryAdapter(Context context, int resource, List<History> dataList,List<String> unit) {
        this.dataList=dataList;
        this.mContext=context;
        this.layoutResId=resource;
        this.unit=unit;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies layout params for the row's root.
        View view = LayoutInflater.from(mContext).inflate(layoutResId,parent,false);
        return new HistoryVH(view);
    }

    /**
     * Example: with unit {"", "kg", "%"}, a record whose weight is 69.5 shows 69.5kg. With no unit
     * list, the plain text 69.5 shows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A non-empty unit list needs at least three entries, or get(1) or get(2) throws.
        if(unit.size()>0){
            ((HistoryVH)holder).date.setText(dataList.get(position).getTime()+unit.get(0));
            ((HistoryVH)holder).weight.setText(dataList.get(position).getWeight()+unit.get(1));
            ((HistoryVH)holder).fat.setText(dataList.get(position).getFat()+unit.get(2));
        } else {
            ((HistoryVH)holder).date.setText(dataList.get(position).getTime());
            ((HistoryVH)holder).weight.setText(dataList.get(position).getWeight());
            ((HistoryVH)holder).fat.setText(dataList.get(position).getFat());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size on every call, so it follows the caller's list.
        return dataList.size();
    }

    class HistoryVH extends RecyclerView.ViewHolder{
        TextView date;
        TextView weight;
        TextView fat;
        TextView muscle;
        TextView water;
        /**
         * The layout given to the constructor must contain date_tv, weight_tv and fat_tv.
         * Otherwise findViewById returns null and binding throws.
         */
        public HistoryVH(View itemView) {
            super(itemView);
            date=itemView.findViewById(R.id.date_tv);
            weight=itemView.findViewById(R.id.weight_tv);
            fat=itemView.findViewById(R.id.fat_tv);
        }
    }
}
