/*
 * Binds a list of DataMessage entries into rows of list_other_detail and shows each one either as
 * an image loaded with Glide or as a text message with its send time. A row counts as a photo when
 * its content string begins with the storage host held in firebaseStr. Rows are drawn in reverse
 * list order. A tap on a photo row passes that content URL to the callback's onPhotoClick, reading
 * the row's message index from the ViewHolder stored as a view tag.
 */
package com.welrobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrobex.LYChineseIM.R;
import com.welrobex.data.DataMessage;
import com.welrobex.data.StickSet;

import java.util.HashMap;
import java.util.List;

public class OtherDetailListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares one inflater, and each constructor replaces it with
     * one taken from its own context.
     */
    private static LayoutInflater inflater = null;
    OtherDetailListAdapterCallBack otherDetailListAdapterCallBack;

    public interface OtherDetailListAdapterCallBack {
        public abstract void onPhotoClick(String photoURL);
    }

    private Context context;
    private List<DataMessage> workList;
    private HashMap<String, String> stickHashMap;

    public static class ViewHolder {
        public int position;
        public FrameLayout layoutMain, layoutPhoto;
        public TextView txtMsg, txtDT;
        public ImageView imgPhoto;
    }

    String firebaseStr = "https://firebasestorage.googleapis.com";

    public OtherDetailListAdapter(Context context, List<DataMessage> workList, OtherDetailListAdapterCallBack otherDetailListAdapterCallBack) {
        this.context = context;
        this.workList = workList;
        this.otherDetailListAdapterCallBack = otherDetailListAdapterCallBack;

        // 取得貼圖
        stickHashMap = new StickSet(this.context).getStickHashMap();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the DataMessage at that index.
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
            convertView = inflater.inflate(R.layout.list_other_detail, null);
            temp = new ViewHolder();
            temp.layoutMain = convertView.findViewById(R.id.layoutMain);
            temp.layoutPhoto = convertView.findViewById(R.id.layoutPhoto);
            temp.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            temp.txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
            temp.txtDT = (TextView) convertView.findViewById(R.id.txtDT);

            temp.layoutPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (otherDetailListAdapterCallBack != null) {
                        // The holder comes from the tag that getView sets on layoutPhoto at each
                        // bind, so a recycled row reports the message it shows now, not the one it
                        // was created for.
                        ViewHolder temp = (ViewHolder) v.getTag();
                        if (workList.get(temp.position).getContent().indexOf(firebaseStr) == 0)
                            otherDetailListAdapterCallBack.onPhotoClick(workList.get(temp.position).getContent());
                    }
                }
            });

            convertView.setTag(temp);
        } else {
            temp = (ViewHolder) convertView.getTag();
            // Clears the image from the previous message so a recycled row does not show the old
            // photo while Glide loads, or keep it on a text row.
            temp.imgPhoto.setImageBitmap(null);
        }
        // Maps the list position to a reversed index: with 5 messages, position 0 shows element 4
        // and position 4 shows element 0.
        int tempPos = workList.size() - position - 1;

        temp.position = tempPos;

        // indexOf == 0 means the content starts with the prefix; content that only contains the
        // prefix further along is shown as text.
        if (workList.get(tempPos).getContent().indexOf(firebaseStr) == 0) {
            Glide.with(context).load(workList.get(tempPos).getContent()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(temp.imgPhoto);
            temp.layoutPhoto.setVisibility(View.VISIBLE);
            temp.imgPhoto.setVisibility(View.VISIBLE);
            temp.txtMsg.setVisibility(View.GONE);
            temp.txtDT.setVisibility(View.GONE);
        } else {
            temp.layoutPhoto.setVisibility(View.GONE);
            temp.imgPhoto.setVisibility(View.GONE);
            temp.txtMsg.setVisibility(View.VISIBLE);
            temp.txtMsg.setText(workList.get(tempPos).getContent());
            temp.txtDT.setVisibility(View.VISIBLE);
        }
        // Set in both branches, although photo rows hide the date view.
        temp.txtDT.setText(workList.get(tempPos).getSend_time_str());


        // Must be refreshed on every bind, because the click listener reads the position only from
        // this tag.
        temp.layoutPhoto.setTag(temp);

        temp.layoutMain.setTag(temp);
        return convertView;
    }
}
