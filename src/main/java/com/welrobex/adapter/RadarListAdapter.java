/*
 * Binds DataRadar entries into rows of list_radar and shows each entry's title with the month and
 * day of its date, read through a Calendar. Rows are recycled through a ViewHolder stored as the
 * row's tag, and entries appear in list order.
 */
package com.welrobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrobex.LYChineseIM.R;
import com.welrobex.data.DataRadar;

import java.util.Calendar;
import java.util.List;

public class RadarListAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it and each constructor overwrites it with an inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    private List<DataRadar> workList;
    private Context context;

    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public ImageView imgNew;
        public TextView txtTitle, txtMonth, txtDay;
    }

    public RadarListAdapter(Context context, List<DataRadar> workList) {
        this.context = context;
        this.workList = workList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder temp = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_radar, null);
            temp = new ViewHolder();
            temp.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            temp.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            temp.txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
            temp.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            temp.imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
            convertView.setTag(temp);
        } else {
            temp = (ViewHolder) convertView.getTag();
        }
        temp.position = position;

        // Calendar.getInstance uses the default time zone, so the month and day shown follow the
        // device's zone.
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(workList.get(position).getDT());

        // The new marker is made visible on every row, and nothing in this adapter hides it.
        temp.imgNew.setVisibility(View.VISIBLE);
        temp.txtTitle.setText(workList.get(position).getTitle());
        // Calendar.MONTH is zero-based, so a date in March yields 2 and the text becomes "3月".
        temp.txtMonth.setText(mCal.get(Calendar.MONTH) + 1 + "月");
        temp.txtDay.setText(mCal.get(Calendar.DAY_OF_MONTH) + "");

        temp.layoutMain.setTag(temp);
        return convertView;
    }
}
