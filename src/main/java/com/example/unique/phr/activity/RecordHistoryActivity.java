/*
 * Shows a calendar above a table of stored history records for the chosen day, under the headers
 * date, weight and fat. initView loads today's records into the data list through
 * DbHelper.getHistoryByDate and binds that list to a HistoryAdapter. Each calendar change reloads
 * the same list for the new date and notifies the adapter.
 */
package com.example.unique.phr.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.unique.phr.R;
import com.example.unique.phr.bean.History;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.view.HistoryAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RecordHistoryActivity extends CustomAppBarActivity  {
    private static final String TAG = "RecordHistoryActivity";
    private CalendarView calendarView;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this exact list, so it must be filled in place and never reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<History> data = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_history);

        //初始化AppBar
        initAppBar(true,false,false,false,R.color.colorPrimarybg,-1);

        initView();
    }

    private void initView() {
        calendarView = findViewById(R.id.calendar_view);
        recyclerView = findViewById(R.id.hestory_rv);
        // 初始化表头
        LinearLayout headLl = findViewById(R.id.hestory_rv_head_ll);
        String [] content = new String[]{"日期","体重","脂肪"};
        // Headers are set by index from a three-entry array, so the header layout may hold at most
        // three TextView children.
        for(int i = 0;i<headLl.getChildCount();i++)
        {
            TextView head = (TextView)headLl.getChildAt(i);
            head.setText(content[i]);
        }

        // 初始化适配器
        String [] unit = new String[]{"","kg","%","%",""};
        List<String> units = new ArrayList<String>(Arrays.asList(unit));
        //获取本地时间
        Calendar c = Calendar.getInstance();//获取系统当前时间
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added: month 2 and day 5 give "year-3-5", the same
        // format the calendar listener builds.
        DbHelper.getHistoryByDate(this,year+"-"+(month+1)+"-"+day,data);
        final HistoryAdapter adapter = new HistoryAdapter(this, R.layout.rv_item,data,units);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Draws a gray 2-pixel-high bar across the top edge of the list, over the items.
        // getItemOffsets adds no spacing beyond the superclass.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                c.save();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(getResources().getColor(R.color.gray));
                c.drawRect(0,0,parent.getWidth(),2,paint);
                c.restore();
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

            }
        });
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView also reports months from 0, so the date string matches the one
                // built for today.
                String date = year+"-"+(month+1)+"-"+dayOfMonth;
                DbHelper.getHistoryByDate(RecordHistoryActivity.this,date,data);
                adapter.notifyDataSetChanged();
                Log.w(TAG, "onSelectedDayChange: "+date );
            }
        });

    }

    @Override
    protected int[] setAppBarDrawableRes() {
        // Only the back arrow is supplied, and position 0 closes the screen.
        return new int[]{R.drawable.left_arrow};
    }

    @Override
    protected void onAppBarClick(int position) {
        switch (position)
        {
            case 0:
            {
                finish();
                break;
            }
        }
    }

    @Override
    protected String setAppBarTitle() {
        return "历史记录";
    }
}
