/*
 * Binds DataStudent entries into rows of list_student and shows each student's id number, name,
 * company name and a badge for unread messages. Each row has six tap targets, the whole row and
 * five text links, and each one passes the row's current position to a different method of
 * StudentListAdapterCallBack. Listeners are attached once, when a row is inflated. getView then
 * stores the ViewHolder as the tag of every tap target on each bind, so a listener always reads
 * the position of the student the row shows now.
 */
package com.welrobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrobex.LYChineseIM.R;
import com.welrobex.data.DataStudent;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {

    /**
     * Static, so all instances share it and each constructor overwrites it with an inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    /**
     * May be null; each listener checks it and ignores the tap when it is null.
     */
    StudentListAdapterCallBack studentListAdapterCallBack;

    /**
     * Rows are shown in list order, so the positions passed here are also indexes into workList.
     */
    public interface StudentListAdapterCallBack {
        public abstract void onItemClick(int position);

        public abstract void onContactBookClick(int position);

        public abstract void onTranscriptClick(int position);

        public abstract void onOnlineClassClick(int position);

        public abstract void onRadarClick(int position);

        public abstract void onLeaveClick(int position);
    }

    private Context context;
    private List<DataStudent> workList;

    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public TextView txtNo, txtName, txtContactBook, txtTranscript, txtOnlineClass, txtPDF, txtLeave, txtNoReadCount, txtCmpName;
    }

    public StudentListAdapter(Context context, List<DataStudent> workList, StudentListAdapterCallBack studentListAdapterCallBack) {
        this.context = context;
        this.workList = workList;
        this.studentListAdapterCallBack = studentListAdapterCallBack;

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
            convertView = inflater.inflate(R.layout.list_student, null);
            temp = new ViewHolder();
            temp.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            temp.txtNo = (TextView) convertView.findViewById(R.id.txtNo);
            temp.txtName = (TextView) convertView.findViewById(R.id.txtName);
            temp.txtContactBook = (TextView) convertView.findViewById(R.id.txtContactBook);
            temp.txtTranscript = (TextView) convertView.findViewById(R.id.txtTranscript);
            temp.txtOnlineClass = (TextView) convertView.findViewById(R.id.txtOnlineClass);
            temp.txtPDF = (TextView) convertView.findViewById(R.id.txtPDF);
            temp.txtLeave = (TextView) convertView.findViewById(R.id.txtLeave);
            temp.txtNoReadCount = (TextView) convertView.findViewById(R.id.txtNoReadCount);
            temp.txtCmpName = (TextView) convertView.findViewById(R.id.txtCmpName);

            // Listeners are created only for newly inflated rows; recycled rows keep them and
            // depend on the tags being refreshed below.
            temp.layoutMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onItemClick(temp.position);
                    }
                }
            });
            temp.txtContactBook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onContactBookClick(temp.position);
                    }
                }
            });
            temp.txtTranscript.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onTranscriptClick(temp.position);
                    }
                }
            });

            temp.txtOnlineClass.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onOnlineClassClick(temp.position);
                    }
                }
            });

            // The PDF link reports through onRadarClick; the callback has no separate PDF method.
            temp.txtPDF.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onRadarClick(temp.position);
                    }
                }
            });

            temp.txtLeave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (studentListAdapterCallBack != null) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        studentListAdapterCallBack.onLeaveClick(temp.position);
                    }
                }
            });

            convertView.setTag(temp);
        } else {
            temp = (ViewHolder) convertView.getTag();
        }

        temp.position = position;
        temp.txtNo.setText(workList.get(position).getId_number());
        temp.txtName.setText(workList.get(position).getName());
        // The count text is set even when it is zero; the visibility check below decides whether
        // it shows.
        temp.txtNoReadCount.setText("" + workList.get(position).getNoReadCount());
        temp.txtCmpName.setText(workList.get(position).getCmpName());
        // INVISIBLE, unlike GONE, keeps the badge's space in the layout when a student has no
        // unread messages.
        if (workList.get(position).getNoReadCount() > 0)
            temp.txtNoReadCount.setVisibility(View.VISIBLE);
        else
            temp.txtNoReadCount.setVisibility(View.INVISIBLE);


        // Each target's tag must be set on every bind, because its listener reads the position
        // only from its own tag; if one were skipped, that link would report a stale position
        // after the row is recycled.
        temp.txtContactBook.setTag(temp);
        temp.txtTranscript.setTag(temp);
        temp.txtOnlineClass.setTag(temp);
        temp.txtPDF.setTag(temp);
        temp.txtLeave.setTag(temp);
        temp.layoutMain.setTag(temp);
        return convertView;
    }

}
