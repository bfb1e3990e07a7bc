/*
 * Shows one student's messages of a single type, optType, from the local database, then fetches
 * newer messages from the server and appends the ones of that type. getDataThread refreshes the
 * student's last-update time and reads the stored list. getDataHandler builds the adapter and only
 * then starts messageThread, so the fetch uses the refreshed time. messageThread stores every
 * fetched message and advances the student's time before filtering, and messageHandler appends the
 * kept rows. Tapping a photo opens FragmentPhotoView on top.
 */
package com.welrobex.LYChineseIM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.OtherDetailListAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataStudent;

import java.util.List;

public class FragmentOtherDetail extends BaseFragment {

    LinearLayout layoutMain;
    TextView txtBack;
    ListView listView;
    OtherDetailListAdapter workAD;
    DataStudent dataStudent;
    /**
     * Stays 0 when no arguments are given. In that case no title is set, and the type filter
     * compares against "0".
     */
    int optType = 0;

    List<DataMessage> workList;

    public static FragmentOtherDetail newInstance(int optType, DataStudent dataStudent) {
        FragmentOtherDetail fragment = new FragmentOtherDetail();

        Bundle bundle = new Bundle();
        bundle.putInt("type", optType);
        bundle.putSerializable("dataStudent", dataStudent);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            showMenu = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                optType = bundle.getInt("type", 0);
                dataStudent = (DataStudent) bundle.getSerializable("dataStudent");
            }
            rootView = inflater.inflate(R.layout.fragment_other_detail, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtBack = rootView.findViewById(R.id.txtBack);
            TextView txtTitle = rootView.findViewById(R.id.txtTitle);
            listView = rootView.findViewById(R.id.listView);

            // 4: contact book, 6: online class, 5: transcript
            if (optType == 4) {
                txtTitle.setText(dataStudent.getName() + " " + getResources().getString(R.string.text_contact_book));
            } else if (optType == 6) {
                txtTitle.setText(dataStudent.getName() + " " + getResources().getString(R.string.text_onlone_class));
            } else if (optType == 5) {
                txtTitle.setText(dataStudent.getName() + " " + getResources().getString(R.string.text_transcript));
            }
            setEvents();
            getDataThread();
        }
        return rootView;
    }

    private void setEvents() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void getDataThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The student passed in may be stale. Its last_update is taken from the database,
                // so messageThread sends the stored time to the server.
                DataStudent newDataStudent = SQL_DB_Adapter.getStudentByID(getActivity(), dataStudent.getId_number());
                dataStudent.setLast_update(newDataStudent.getLast_update());
                // optType goes in as text, the same form used when filtering fetched messages in
                // messageThread.
                workList = SQL_DB_Adapter.getMessageList(getActivity(), dataStudent.getId_number(), "" + optType, "");
                Message handlerMessage = getDataHandler.obtainMessage();
                getDataHandler.sendMessage(handlerMessage);
            }
        }).start();
    }

    Handler getDataHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            workAD = new OtherDetailListAdapter(getActivity(), workList, new OtherDetailListAdapter.OtherDetailListAdapterCallBack() {
                @Override
                public void onPhotoClick(String photoUrl) {
                    FragmentPhotoView fragment = FragmentPhotoView.newInstance(photoUrl);
                    addFragmentFade(R.id.layout_root, fragment, true);
                }
            });
            listView.setAdapter(workAD);
            // Started only after workAD exists, because messageHandler notifies it.
            messageThread();
        }
    };

    private void messageThread() {
        getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitle));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getActivity());
                List<DataMessage> list = adapter.message(dataStudent.getId_number(), dataStudent.getCmp_code(), dataStudent.getLast_update());
                Message handlerMessage = messageHandler.obtainMessage();
                // arg1 is the count before filtering by type, so the adapter is notified even when
                // none of the new messages match optType. The kept rows join workList in the
                // handler, on the main thread that the list reads it on.
                handlerMessage.arg1 = list.size();
                handlerMessage.obj = list;
                if (list.size() > 0) {
                    // The send time of the last message in the server's list becomes the new
                    // last_update, both in the database and on dataStudent.
                    String last_update = list.get(list.size() - 1).getSend_time();
                    // Every fetched message is saved, whatever its type, before the list is
                    // filtered down to optType.
                    SQL_DB_Adapter.insertMessageList(getActivity(), dataStudent.getId_number(), list);
                    SQL_DB_Adapter.updateStudentTime(getActivity(), dataStudent.getId_number(), last_update);
                    // The i-- after a removal keeps the index on the element that shifted into
                    // slot i. Example: types [4,5,4] with optType 4, so i=1 is removed, i goes
                    // back to 0 and then to 1, and the second 4 is kept, giving [4,4].
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).getType().equals("" + optType)) {
                            list.remove(i);
                            i--;
                        }
                    }
                    dataStudent.setLast_update(last_update);
                }
                messageHandler.sendMessage(handlerMessage);
            }
        }).start();
    }

    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            try {
                // endLoading comes first, so the dialog closes even if appending throws.
                // Exceptions here are swallowed.
                getActivityMain().endLoading();
                if (message.arg1 > 0) {
                    workList.addAll((List<DataMessage>) message.obj);
                    workAD.notifyDataSetChanged();
                }
            }catch(Exception ex){

            }
        }
    };
}
