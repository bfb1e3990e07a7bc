/*
 * Binds a list of DataMessage rows into chat bubbles for a ListView. Rows whose tel equals myPhone
 * use the own-message layout, and all other rows use the member layout with name, icon and time. A
 * row's content is shown as an image when it is a key in the stick map loaded from StickSet, or
 * when it starts with firebaseStr; otherwise it is shown as text. Views are recycled through
 * ViewHolder, whose position field is refreshed on every bind so that photo click listeners,
 * attached once per inflated view, report the current row's content through
 * MessageListAdapterCallBack.
 */
package com.welrobex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrobex.LYChineseIM.R;
import com.welrobex.data.DataMessage;
import com.welrobex.data.StickSet;

import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context context;
    private List<DataMessage> workList;
    /**
     * Compared with each message's tel using equals to choose the own or member layout. It stays
     * empty until the constructor sets it.
     */
    String myPhone = "";
    /**
     * Static, so it is shared by every instance, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    MessageListAdapterCallBack messageListAdapterCallBack;
    /**
     * Maps message content to an image URL. It is read once in the constructor, and lookups use
     * that instance for the adapter's lifetime.
     */
    private HashMap<String, String> stickHashMap;
    /**
     * Content counts as an uploaded photo only when this prefix sits at index 0, so text that
     * merely contains the URL later on stays text.
     */
    String firebaseStr = "https://firebasestorage.googleapis.com";

    public MessageListAdapter(Context context, String myPhone, List<DataMessage> dataList, MessageListAdapterCallBack messageListAdapterCallBack) {
        this.context = context;
        // The list is kept by reference, so getCount and getView always read its current contents.
        workList = dataList;
        this.myPhone = myPhone;
        this.messageListAdapterCallBack = messageListAdapterCallBack;

        StickSet stickSet = new StickSet(this.context);
        stickHashMap = stickSet.getStickHashMap();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the DataMessage at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_message, null);
            holder = new ViewHolder();
            holder.layoutMain = (FrameLayout) convertView.findViewById(R.id.layoutMain);
            holder.layoutPhoto = (FrameLayout) convertView.findViewById(R.id.layoutPhoto);
            holder.layoutMyPhoto = (FrameLayout) convertView.findViewById(R.id.layoutMyPhoto);
            holder.memberLayout = (LinearLayout) convertView.findViewById(R.id.memberLayout);
            holder.layoutMsg = (FrameLayout) convertView.findViewById(R.id.layoutMsg);
            holder.layoutMyMsg = (FrameLayout) convertView.findViewById(R.id.layoutMyMsg);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.imgMyPhoto = (ImageView) convertView.findViewById(R.id.imgMyPhoto);
            holder.myLayout = (LinearLayout) convertView.findViewById(R.id.myLayout);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
            holder.txtDT = (TextView) convertView.findViewById(R.id.txtDT);
            holder.txtMyDT = (TextView) convertView.findViewById(R.id.txtMyDT);
            holder.txtMyMsg = (TextView) convertView.findViewById(R.id.txtMyMsg);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);

            // Created once per inflated view. It finds the row through the tag set at the end of
            // getView, so it follows the view as it is recycled.
            holder.layoutPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageListAdapterCallBack == null) return;

                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Only prefixed URLs reach the callback. Stick images are shown, but clicking
                    // them does nothing, because their content is the map key and not a URL.
                    if (workList.get(holder.position).getContent().indexOf(firebaseStr) == 0)
                        messageListAdapterCallBack.onPhotoClick(workList.get(holder.position).getContent());
                }
            });

            holder.layoutMyPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageListAdapterCallBack == null) return;

                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (workList.get(holder.position).getContent().indexOf(firebaseStr) == 0)
                        messageListAdapterCallBack.onPhotoClick(workList.get(holder.position).getContent());
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing both images stops a recycled view from showing the previous row's picture
            // while Glide loads, or beside a text row.
            holder.imgPhoto.setImageBitmap(null);
            holder.imgMyPhoto.setImageBitmap(null);
        }

        // Must be updated on every bind, because the click listeners read it to find the message.
        holder.position = position;

        // tel must be non-null, since equals is called on it. Own messages hide the member layout
        // entirely.
        if (workList.get(position).getTel().equals(myPhone)) {
            holder.memberLayout.setVisibility(View.GONE);
            holder.myLayout.setVisibility(View.VISIBLE);

            // The stick lookup comes first, so content that is both a map key and a prefixed URL
            // is shown from the map.
            if (stickHashMap.get(workList.get(position).getContent()) != null) {
                Glide.with(context)
                        .load(stickHashMap.get(workList.get(position).getContent()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.imgMyPhoto);
                holder.layoutMyPhoto.setVisibility(View.VISIBLE);
                holder.imgMyPhoto.setVisibility(View.VISIBLE);
                holder.layoutMyMsg.setVisibility(View.GONE);
            } else if (workList.get(position).getContent().indexOf(firebaseStr) == 0) {
                Glide.with(context)
                        .load(workList.get(position).getContent())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.imgMyPhoto);

                holder.layoutMyPhoto.setVisibility(View.VISIBLE);
                holder.imgMyPhoto.setVisibility(View.VISIBLE);
                holder.layoutMyMsg.setVisibility(View.GONE);
            } else {
                holder.layoutMyPhoto.setVisibility(View.GONE);
                holder.imgMyPhoto.setVisibility(View.GONE);
                holder.layoutMyMsg.setVisibility(View.VISIBLE);
                // Own messages are shown as plain text, whereas other people's messages go through
                // Html.fromHtml below.
                holder.txtMyMsg.setText(workList.get(position).getContent());
            }

            holder.txtMyDT.setText(workList.get(position).getSend_time_str());

        } else {
            // The name is hidden when the previous row has the same name. For example, if rows 3
            // and 4 share a name, row 4 shows none. The check does not look at whether the
            // previous row was the user's own message.
            if (position > 0 && workList.get(position).getName().equals(workList.get(position - 1).getName()))
                holder.txtName.setVisibility(View.GONE);
            else
                holder.txtName.setVisibility(View.VISIBLE);

            holder.memberLayout.setVisibility(View.VISIBLE);
            holder.myLayout.setVisibility(View.GONE);

            if (stickHashMap.get(workList.get(position).getContent()) != null) {
                Glide.with(context)
                        .load(stickHashMap.get(workList.get(position).getContent()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.imgPhoto);
                holder.layoutPhoto.setVisibility(View.VISIBLE);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                holder.layoutMsg.setVisibility(View.GONE);
            } else if (workList.get(position).getContent().indexOf(firebaseStr) == 0) {
                Glide.with(context)
                        .load(workList.get(position).getContent())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.imgPhoto);
                holder.layoutPhoto.setVisibility(View.VISIBLE);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                holder.layoutMsg.setVisibility(View.GONE);
            } else {
                holder.layoutPhoto.setVisibility(View.GONE);
                holder.imgPhoto.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.VISIBLE);
                // Markup in other people's messages is interpreted, so tags are rendered rather
                // than shown literally.
                holder.txtMsg.setText(Html.fromHtml(workList.get(position).getContent()));
            }

            // tel is checked before name. A row with tel "Teacher" gets the teacher icon whatever
            // its name. Two fixed names pick their own icons, and every other sender gets the
            // student icon.
            if (workList.get(position).getTel().equals("Teacher"))
                Glide.with(context).load(R.drawable.icon_teacher).into(holder.imgIcon);
            else if (workList.get(position).getTel().equals("System"))
                Glide.with(context).load(R.drawable.icon_system).into(holder.imgIcon);
            else if (workList.get(position).getName().equals("爸爸"))
                Glide.with(context).load(R.drawable.icon_father).into(holder.imgIcon);
            else if (workList.get(position).getName().equals("媽媽"))
                Glide.with(context).load(R.drawable.icon_monther).into(holder.imgIcon);
            else
                Glide.with(context).load(R.drawable.icon_student).into(holder.imgIcon);

            holder.txtName.setText(workList.get(position).getName());
            holder.txtDT.setText(workList.get(position).getSend_time_str());
        }

        // The tags are set again on every bind so the listeners always see this row's holder.
        holder.layoutPhoto.setTag(holder);
        holder.layoutMyPhoto.setTag(holder);
        holder.layoutMain.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        public FrameLayout layoutMain;
        public FrameLayout layoutPhoto;
        public FrameLayout layoutMyPhoto;
        public LinearLayout memberLayout;
        public FrameLayout layoutMsg;
        public FrameLayout layoutMyMsg;
        public ImageView imgPhoto;
        public ImageView imgMyPhoto;
        public TextView txtName;
        public ImageView imgIcon;
        public LinearLayout myLayout;
        public TextView txtMsg;
        public TextView txtDT;
        public TextView txtMyDT;
        public TextView txtMyMsg;
        public int position;
    }

    /**
     * Receives the full content string, which is always a firebaseStr-prefixed URL when called
     * from this adapter.
     */
    public interface MessageListAdapterCallBack {
        public void onPhotoClick(String url);
    }
}
