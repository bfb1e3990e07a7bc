/*
 * Binds DataNews items into list_news rows showing a title, a subtitle, a month and day badge
 * taken from getDT, and a marker shown only while the item is unread. Rows are recycled through
 * ViewHolder, and getItem and getItemId both return the position.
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
import com.welrobex.data.DataNews;

import java.util.Calendar;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<DataNews> workList;
    /**
     * Static and shared by all instances. Each constructor replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;

    public NewsListAdapter(Context context, List<DataNews> dataList) {
        this.context = context;
        workList = dataList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return workList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_news, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
            holder.txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
            holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
            holder.imgNew = (ImageView) convertView.findViewById(R.id.imgNew);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;

        Calendar calendar = Calendar.getInstance();
        // getDT must be non-null. The month and day are read in the device's default time zone.
        calendar.setTime(workList.get(position).getDT());

        // isReaded decides the marker, so a read item hides imgNew and an unread one shows it.
        if (workList.get(position).isReaded())
            holder.imgNew.setVisibility(View.GONE);
        else
            holder.imgNew.setVisibility(View.VISIBLE);

        holder.txtTitle.setText(workList.get(position).getTitle());
        holder.txtSubTitle.setText(workList.get(position).getSub_title());
        // Calendar.MONTH starts at 0, so January is 0 and the +1 makes it display as "1月".
        holder.txtMonth.setText((calendar.get(Calendar.MONTH) + 1) + "月");
        holder.txtDay.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");

        holder.layoutMain.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout layoutMain;
        public TextView txtTitle;
        public TextView txtSubTitle;
        public TextView txtMonth;
        public TextView txtDay;
        public ImageView imgNew;
        public int position;
    }
}
