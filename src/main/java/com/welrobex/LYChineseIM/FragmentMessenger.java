/*
 * Shows the locally stored student list, keeps each student's unread count current from message
 * broadcasts, and sends taps on to the chat, detail, radar and leave screens. Database reads and
 * network calls run on plain threads and post their results to Handlers, which replace workList
 * and the adapter on the main thread. A sync merges the server's student list into the database
 * and then reloads it, and a course fetch opens the leave dialog. The broadcast receiver is
 * registered while the list is in front and unregistered while a chat is open, and showMenu
 * records which of the two holds. An id passed to newInstance opens that student's chat once,
 * after the first load.
 */
package com.welrobex.LYChineseIM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.adapter.StudentListAdapter;
import com.welrobex.data.DataStudent;
import com.welrobex.data.ResultGetCourse;
import com.welrobex.data.ResultSync;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessenger extends BaseFragment {

    LinearLayout layoutMain;
    TextView txtSync, txtLogout;
    ListView listView;
    StudentListAdapter workAD;
    List<DataStudent> workList;
    /**
     * Id of a chat to open on its own after loading, with empty meaning none. It is cleared once
     * matched, so later reloads do not open it again.
     */
    String id_number = "";

    /**
     * Packs the id into the fragment arguments, which onCreateView reads back on the first view
     * creation.
     */
    public static FragmentMessenger newInstance(String id_number) {
        FragmentMessenger fragment = new FragmentMessenger();

        Bundle bundle = new Bundle();
        bundle.putString("id_number", id_number);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so argument parsing, receiver registration and
        // the first load happen only once per fragment instance.
        if (rootView == null) {
            // showMenu true marks the list as the front screen with its receiver registered.
            // openFragmentMessage and onDestroy both decide from it.
            showMenu = true;
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.id_number = bundle.getString("id_number");
            }
            rootView = inflater.inflate(R.layout.fragment_messenger, container, false);
            layoutMain = rootView.findViewById(R.id.layoutMain);
            listView = rootView.findViewById(R.id.listView);
            txtSync = rootView.findViewById(R.id.txtSync);
            txtLogout = rootView.findViewById(R.id.txtLogout);
            // The receiver raises unread counts in workList. It stays registered until onDestroy
            // or until a chat opens, and the chat's callback registers it again.
            getActivity().registerReceiver(mBroadcast, new IntentFilter("com.lychineseim.message"));
            // The load is asynchronous, so the adapter and the row callbacks only exist once
            // getDataHandler has run.
            getDataThread();
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String positiveButton = getResources().getString(R.string.text_ok);
                String negativeButton = getResources().getString(R.string.text_cancel);
                String message = getResources().getString(R.string.text_logout_msg);
                // Logout runs only on confirm; cancel just closes the dialog.
                new DailogLogout(getActivity(), message, positiveButton, negativeButton,new DailogLogout.DailogLogoutCallBack() {
                    @Override
                    public void onConfirm() {
                        getActivityMain().logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });
        txtSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync request carries the device's ANDROID_ID together with the installed
                // versionName.
                String device_id = Settings.Secure.getString(getActivity()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                String app_version = getAppVer();
                syncThread(device_id,app_version);
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    private String getAppVer() {
        final PackageManager pm = getActivity().getPackageManager();
        String app_version = "";
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            app_version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_version;
    }

    /**
     * optType is passed through unchanged to FragmentOtherDetail, which uses it both for the title
     * and as the message type to show.
     */
    private void openFragmentOtherDetail(int optType, int position) {
        FragmentOtherDetail fragment = FragmentOtherDetail.newInstance(optType, workList.get(position));
        addFragmentFromRight(R.id.layout_root, fragment);
    }

    private void openFragmentRadarList(int position) {
        FragmentRadarList fragment = FragmentRadarList.newInstance(workList.get(position));
        addFragmentFromRight(R.id.layout_root, fragment);
    }

    private void openFragmentMessage(DataStudent dataStudent) {
        // While the conversation is open, incoming broadcasts are not counted here. On return the
        // stored unread count for that id is set to 0 and the list is reloaded from the database.
        // A second tap while one is opening (showMenu already false) opens nothing.
        if (!showMenu) return;
        // The unregister and showMenu = false go together, because onDestroy unregisters only
        // while showMenu is true.
        getActivity().unregisterReceiver(mBroadcast);
        showMenu = false;
        FragmentMessage fragment = FragmentMessage.newInstance(dataStudent);
        fragment.setOnCallBack(new FragmentMessage.FragmentMessageCallBack() {
            @Override
            public void onDestroy(String id_number) {
                // A push route can replace this list while the chat is still closing.
                if (getActivity() == null) return;
                showMenu = true;
                getActivity().registerReceiver(mBroadcast, new IntentFilter("com.lychineseim.message"));
                // getActivityMain may return null at this point, so the menu call is guarded.
                if(getActivityMain()!=null){
                    getActivityMain().hideMenu(true);
                }
                SQL_DB_Adapter.updateStudentNoReadCount(getActivity(), id_number, 0);
                getDataThread();
            }
        });
        addFragmentFromBottom(R.id.layout_root, fragment);
    }

    private void getDataThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is handed to the main thread, which alone replaces workList.
                Message handlerMessage = getDataHandler.obtainMessage();
                // getStudentList runs off the main thread, and its result travels to the handler
                // as message.obj.
                handlerMessage.obj = SQL_DB_Adapter.getStudentList(getActivity());
                getDataHandler.sendMessage(handlerMessage);
            }
        }).start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so workList, the adapter and
     * the ListView are swapped only there.
     */
    Handler getDataHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            // Each load builds a new adapter over the new list instead of updating the old one, so
            // the row callbacks always index the current workList.
            workList = (List<DataStudent>) message.obj;
            workAD = new StudentListAdapter(getActivity(), workList, new StudentListAdapter.StudentListAdapterCallBack() {
                @Override
                public void onItemClick(int position) {
                    // A tap while any row is in edit mode only clears the first editing row's flag
                    // and refreshes. The chat opens on the next tap. Example: rows A (editing) and
                    // B, tap on B, then A leaves edit mode and no chat opens.
                    for (DataStudent dataStudent : workList) {
                        if (dataStudent.isEditFlag()) {
                            dataStudent.setEditFlag(false);
                            workAD.notifyDataSetChanged();
                            return;
                        }
                    }
                    openFragmentMessage(workList.get(position));
                }

                @Override
                public void onContactBookClick(int position) {
                    openFragmentOtherDetail(4, position);
                }

                @Override
                public void onTranscriptClick(int position) {
                    openFragmentOtherDetail(5, position);
                }

                @Override
                public void onOnlineClassClick(int position) {
                    openFragmentOtherDetail(6, position);
                }

                @Override
                public void onRadarClick(int position) {
                    openFragmentRadarList(position);
                }

                @Override
                public void onLeaveClick(int position) {
                    getCourseThread(position);
                }
            });

            listView.setAdapter(workAD);
            // Opens the requested chat once. id_number is cleared before opening, so the reload
            // after that chat closes does not open it again.
            if(id_number.length()>0){
                for(DataStudent student:workList){
                    if(student.getId_number().equals(id_number)){
                        id_number = "";
                        openFragmentMessage(student);
                        break;
                    }
                }
            }
        }
    };

    private void syncThread(String device_id,String app_version) {
        // The loading dialog is closed in syncHandler, which calls endLoading whether or not the
        // sync returned anything.
        getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitleSync));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getActivity());
                ResultSync message = adapter.sync(device_id,app_version);
                Message handlerMessage = syncHandler.obtainMessage();
                handlerMessage.obj = message;
                syncHandler.sendMessage(handlerMessage);
            }
        }).start();
    }

    Handler syncHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            ResultSync messageResult = (ResultSync) message.obj;
            // Merge over one server list. Matching local students get their phone name updated,
            // new ones are inserted, and local ones the server did not list are deleted. Example:
            // local [A,B,C], server [B,D], so B is updated, D is inserted, and A and C are
            // deleted.
            if (messageResult != null && messageResult.getStudent() != null) {
                for (DataStudent dataStudentSync : messageResult.getStudent()) {
                    boolean isSame = false;
                    // Linear search by id, so the merge costs the server count times the local
                    // count in comparisons.
                    for (int i = 0; i < workList.size(); i++) {
                        if (dataStudentSync.getId_number().equals(workList.get(i).getId_number())) {
                            isSame = true;
                            SQL_DB_Adapter.updateStudentPhoneName(getActivity(), dataStudentSync.getId_number(), dataStudentSync.getPhone_name());
                            // Matched students are removed so that whatever is left in workList
                            // after the loop is absent from the server. workList is rebuilt by
                            // getDataThread below.
                            workList.remove(i);
                            break;
                        }
                    }
                    if(!isSame){
                        List<DataStudent> studentList = new ArrayList<>();
                        studentList.add(dataStudentSync);
                        // A server student with no local match is inserted on its own, as a
                        // one-element list.
                        SQL_DB_Adapter.insertStudentList(getActivity(), studentList, false);
                    }
                }

                // Reached only when the server returned a student list. A null result or a missing
                // list deletes nothing.
                for (DataStudent dataStudent : workList) {
                    SQL_DB_Adapter.deleteStudentByID(getActivity(), dataStudent.getId_number());
                }
            }

            getActivityMain().endLoading();
            // The reload replaces the pruned workList with the database contents and rebuilds the
            // adapter.
            getDataThread();
        }
    };

    private void getCourseThread(int position) {
        getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitle));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getActivity());
                // position is the row index at tap time. It is sent back as arg1 and used again in
                // the handler to pick the student for the dialog.
                ResultGetCourse message = adapter.getCourse(workList.get(position).getId_number());
                Message handlerMessage = getCourseHandler.obtainMessage();
                handlerMessage.arg1 = position;
                handlerMessage.obj = message;
                getCourseHandler.sendMessage(handlerMessage);
            }
        }).start();
    }

    Handler getCourseHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            getActivityMain().endLoading();
            ResultGetCourse messageResult = (ResultGetCourse) message.obj;
            if (messageResult != null) {
                // Status 1 opens the leave dialog with the course list, or with an empty list if
                // the server sent none. Any other status shows the server's message.
                if(messageResult.getStatus()==1){
                    List courseList = messageResult.getCourse_ary();
                    if(courseList==null){
                        courseList = new ArrayList<>();
                    }
                    DailogLeave dailog = new DailogLeave(getActivityMain(),getFragmentManager(),workList.get(message.arg1),courseList,null);
                    dailog.show();
                }else{
                    Toast.makeText(getActivity(), messageResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }else{
                // A null result from getCourse is reported as a network error.
                Toast.makeText(getActivity(), R.string.InternetError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        // While a chat is open (showMenu false) the receiver is not registered.
        if (showMenu) getActivity().unregisterReceiver(mBroadcast);
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the message action registered in onCreateView and openFragmentMessage is
                // handled.
                if (intent.getAction().equals("com.lychineseim.message")) {
                    String id_number = intent.getStringExtra("id_number");
                    // Only students already in workList are counted, and only in memory. An
                    // unknown id changes nothing, and any exception inside, such as a broadcast
                    // before the first load, is swallowed.
                    for (DataStudent dataStudent : workList) {
                        if (dataStudent.getId_number().equals(id_number)) {
                            dataStudent.setNoReadCount(dataStudent.getNoReadCount() + 1);
                            break;
                        }
                    }
                    if (workAD != null) {
                        workAD.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
            }
        }
    };
}
