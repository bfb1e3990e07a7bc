/*
 * Shows the chat with one student. Messages stored in the local database are shown first, then the
 * server is asked for messages using the student's last update time, and any returned rows are
 * saved and appended. Text and photos are both sent through the server; a photo is first uploaded
 * to Firebase Storage, and its download URL is sent as the message text. Each network call runs on
 * a worker thread and reports back through its own Handler. isLoading keeps sends, fetches and
 * broadcast handling from overlapping, and pendingPhoto holds a finished upload until the current
 * load ends.
 */
package com.welrobex.LYChineseIM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.MessageListAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataStudent;
import com.welrobex.data.PhoneInfo;
import com.welrobex.data.ResultAddMsg;
import com.welrobex.data.ResultGetCourse;
import com.welrobex.object.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentMessage extends BaseFragment {
    LinearLayout layoutMain;
    EditText editMsg;
    ListView listView;
    ProgressBar proBar;
    ImageView imgPhoto;
    TextView txtTitle ,txtBack ,txtSend;

    /**
     * Read from the "dataStudent" argument and used with no null check, so the fragment must be
     * created through newInstance.
     */
    DataStudent dataStudent;
    MessageListAdapter workAD;
    /**
     * Filled by getDataThread's database query and then only appended to on the main thread; the
     * same list is handed to the adapter, so appends show after notifyDataSetChanged.
     */
    List<DataMessage> workList;
    /**
     * The user's own phone number from PhoneInfo; it is passed to the adapter and sent as the
     * sender of each message.
     */
    String myphone = "";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * While this is set, new text sends are dropped, photos wait and message broadcasts are ignored.
     */
    boolean isLoading = false;
    /**
     * The URL of a photo whose upload ended during a load. It is sent once that load ends.
     */
    String pendingPhoto;
    FragmentMessageCallBack fragmentMessageCallBack;

    public static FragmentMessage newInstance(DataStudent dataStudent) {
        FragmentMessage f = new FragmentMessage();
        Bundle args = new Bundle();
        // The student travels as a Serializable argument, so a fragment the system recreates gets
        // it back.
        args.putSerializable("dataStudent", dataStudent);
        f.setArguments(args);
        return f;
    }

    public void setOnCallBack(FragmentMessageCallBack fragmentMessageCallBack){
        this.fragmentMessageCallBack = fragmentMessageCallBack;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set on every call, outside the rootView check, unlike the login screen.
        showMenu = false;
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);

            Bundle args = getArguments();
            if (args != null) {
                dataStudent = (DataStudent) args.getSerializable("dataStudent");
            }

            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtBack = (TextView) rootView.findViewById(R.id.txtBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            txtSend = (TextView) rootView.findViewById(R.id.txtSend);
            editMsg = (EditText) rootView.findViewById(R.id.editMsg);
            listView = (ListView) rootView.findViewById(R.id.listView);
            proBar = (ProgressBar) rootView.findViewById(R.id.proBar);
            imgPhoto = (ImageView) rootView.findViewById(R.id.imgPhoto);

            // Rows fill from the bottom up, so a short chat sits next to the input box.
            listView.setStackFromBottom(true);

            txtTitle.setText(dataStudent.getName());

            myphone = (new PhoneInfo(getActivity())).getTel();

            // Registered once, when the view is first built, and unregistered in onDestroy.
            getActivity().registerReceiver(mBroadcast, new IntentFilter("com.lychineseim.message"));

            setEvents();
            // Starts the chain getDataThread → getDataHandler → messageThread, which first shows
            // local rows and then asks the server.
            getDataThread();

        }
        return rootView;
    }

    //==========Firebase Storage==========

    private void initFirebaseStorage(){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference riversRef = storageRef.child("mountains.jpg");
        StorageReference spaceRef = storageRef.child("images/mountains.jpg");

        riversRef.getName().equals(spaceRef.getName());    // true

        riversRef.getPath().equals(spaceRef.getPath());    // false

    }

    private void uploadBmp(Bitmap bmp){

        // The dialog is closed either in the failure branch below or by addMessageHandler once the
        // URL has been sent.
        getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitleSend));

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        SimpleDateFormat timeSdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The object name is the student's id number, an underscore and the upload time to the
        // second, stored under images/.
        String path= dataStudent.getId_number() + "_"+ timeSdf.format(new Date()) +".jpg";
        final StorageReference imageRef = storageRef.child("images/"+ path);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at the highest quality, and the whole file is held in
        // memory as one byte array.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = imageRef.putBytes(data);
        uploadTask
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing makes the chained task fail, so an upload error reaches the
                        // else branch of the completion listener with its exception.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        // Continue with the task to get the download URL
                        return imageRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // The download URL is sent as the message text. addMessageHandler ends the
                    // loading dialog on this path. During a load the photo waits for its end.
                    if (isLoading) pendingPhoto = downloadUri.toString();
                    else addMessageThread(downloadUri.toString());

                } else {
                    // Handle failures
                    getActivityMain().endLoading();
                    Toast.makeText(getActivity(), "上傳失敗:"+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void setEvents(){
        // An empty click listener makes the layout clickable, so taps on this screen do not fall
        // through to the views underneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });


        editMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send label turns grey when the box holds only whitespace; the send listener
                // checks for that case on its own.
                if(editMsg.getText().toString().trim().length()==0) {
                    txtSend.setTextColor(0xffaaaaaa);
                }else{
                    txtSend.setTextColor(0xffe5437e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s){}

        });

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPhotoMenu f = FragmentPhotoMenu.newInstance();
                f.setOnCallBack(new FragmentPhotoMenu.PhotoMenuCallback() {
                    @Override
                    public void onSelectPhotoComplete(Bitmap bmp) {
                        // The picked bitmap goes straight to upload; the message is sent only
                        // after the download URL is known.
                        uploadBmp(bmp);
                    }
                });
                addFragmentFromBottom(R.id.layout_root,f);
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank text is ignored; the text is trimmed before it is sent.
                if(editMsg.getText().toString().trim().length()==0){
                    return;
                }else{
                    addMessageThread(editMsg.getText().toString().trim());
                }
            }
        });
    }

    private void getDataThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local row supplies last_update, which messageThread sends to the server.
                DataStudent stu = SQL_DB_Adapter.getStudentByID(getActivity(), dataStudent.getId_number());
                dataStudent.setLast_update(stu.getLast_update());

                // workList is assigned on the worker thread before the message is posted, so the
                // handler sees the loaded list.
                workList = SQL_DB_Adapter.getMessageList(getActivity(), dataStudent.getId_number(), "", "");
                Message msg = getDataHandler.obtainMessage();
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The adapter is built on the main thread; tapping a photo opens it full screen with a
            // fade.
            workAD = new MessageListAdapter(getActivity(),myphone,workList,new MessageListAdapter.MessageListAdapterCallBack() {
                @Override
                public void onPhotoClick(String photoUrl) {
                    FragmentPhotoView f = FragmentPhotoView.newInstance(photoUrl);
                    addFragmentFade(R.id.layout_root, f, true);
                }
            });
            listView.setAdapter(workAD);

            messageThread();
        }
    };

    private void messageThread(){

        // Set on the main thread before the worker starts and cleared in messageHandler, so a
        // broadcast or send that arrives in between is held off.
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataMessage> list = (new HttpAdapter(getActivity())).message(dataStudent.getId_number(), dataStudent.getCmp_code(), dataStudent.getLast_update());
                Message msg = messageHandler.obtainMessage();
                // The count lets the handler skip redrawing when nothing new arrived. The rows
                // join workList in the handler, on the main thread that the list reads it on.
                msg.arg1 = list.size();
                msg.obj = list;

                // New rows are saved to the database on the worker thread, before the handler
                // appends them to the screen.
                if(list.size()>0){
                    // The last returned row's send time becomes the new last_update, both in the
                    // database and in memory, so the next call passes it.
                    String last_time = list.get(list.size()-1).getSend_time();

                    SQL_DB_Adapter.insertMessageList(getActivity(), dataStudent.getId_number(), list);
                    SQL_DB_Adapter.updateStudentTime(getActivity(), dataStudent.getId_number(), last_time);

                        dataStudent.setLast_update(last_time);

                }

                messageHandler.sendMessage(msg);
            }
        }).start();
    }



    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // isLoading is cleared before the redraw, and the empty catch swallows redraw errors,
            // so the pending photo below is still sent.
            isLoading = false;
            try {
                proBar.setVisibility(View.GONE);
                if (msg.arg1 > 0) {
                    workList.addAll((List<DataMessage>) msg.obj);
                    workAD.notifyDataSetChanged();
                    listViewMoveToBottom();
                }
            }catch(Exception e){}
            // A photo whose upload finished during this load is sent now; addMessageThread clears
            // pendingPhoto.
            if (pendingPhoto != null) addMessageThread(pendingPhoto);
        }
    };

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast that arrives while isLoading is set is dropped, not queued.
            if(isLoading) return;
            if (intent.getAction().equals("com.lychineseim.message")) {
                String id_no = intent.getStringExtra("id_number");

                if(dataStudent.getId_number().equals(id_no)) {
                    // The chat is open, so this student's unread count is reset to 0.
                    SQL_DB_Adapter.updateStudentNoReadCount(getActivity(), id_no, 0);

                    // With an empty list, last_data stays "" for the database query.
                    String last_data = "";
                    if (workList.size() > 0)
                        last_data = workList.get(workList.size() - 1).getSend_time();

                    List<DataMessage> list = SQL_DB_Adapter.getMessageList(getActivity(), dataStudent.getId_number(), "", last_data);
                    if (list.size() > 0) {
                        workList.addAll(list);
                        workAD.notifyDataSetChanged();
                        listViewMoveToBottom();
                    }
                }
            }
        }
    };

    /**
     * Called from the send button, from the upload listener and from the two handlers when a photo
     * is pending.
     */
    private void addMessageThread(final String msg){

        // A send during another load is dropped. The text stays in editMsg; a photo does not come
        // here then, it waits in pendingPhoto.
        if(isLoading) return;

        isLoading = true;
        // Clearing the photo here means each pending photo is sent at most once.
        pendingPhoto = null;
        proBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultAddMsg resultAddMsg = (new HttpAdapter(getActivity())).add_message(
                        dataStudent.getId_number(),
                        msg,
                        dataStudent.getPhone_name(),
                        myphone,
                        dataStudent.getCmp_code());

                Message handlerMsg = addMessageHandler.obtainMessage();
                handlerMsg.obj = resultAddMsg;
                addMessageHandler.sendMessage(handlerMsg);
            }
        }).start();
    }

    /**
     * On success the input is cleared and messageThread keeps isLoading set while it fetches
     * again; on a null result the load ends here and an error toast is shown.
     */
    Handler addMessageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
            getActivityMain().endLoading();
            ResultAddMsg resultAddMsg = (ResultAddMsg)msg.obj;
            if(resultAddMsg==null) {
                isLoading = false;
                proBar.setVisibility(View.GONE);

                Toast.makeText(getActivity(),getString(R.string.InternetError),Toast.LENGTH_SHORT).show();
                // After a failed send, a photo that was waiting is tried next.
                if (pendingPhoto != null) addMessageThread(pendingPhoto);
            }else{
                editMsg.setText("");
                messageThread();
            }
            }catch(Exception e){}
        }
    };

    private void listViewMoveToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // post waits until the list has laid out the new rows before it selects the last
                // index.
                listView.setSelection(workList.size() - 1);
            }
        });
    }

    @Override
    public void onStart() {
        // Publishes the open chat's id in MyApp.now_id_number while the screen is started; onStop
        // sets it back to "".
        MyApp.now_id_number = dataStudent.getId_number();
        super.onStart();
    }

    @Override
    public void onStop() {
        MyApp.now_id_number = "";
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(mBroadcast);

        Utils.setKeyboard(getActivity(),false,editMsg);

        // setOnCallBack is called by the creator; a chat that the system restored has no callback.
        if (fragmentMessageCallBack != null)
            fragmentMessageCallBack.onDestroy(dataStudent.getId_number());


        super.onDestroy();
    }

    public interface FragmentMessageCallBack{
        void onDestroy(String studentID);
    }

//==========Get Course==========

    private void getCourseThread(){

        getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitle));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultGetCourse result = (new HttpAdapter(getActivity())).getCourse(dataStudent.getId_number());
                Message msg = getCourseHandler.obtainMessage();
                msg.obj = result;
                getCourseHandler.sendMessage(msg);
            }
        }).start();
    }

    Handler getCourseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getActivityMain().endLoading();
            ResultGetCourse result = (ResultGetCourse)msg.obj;

            if(result == null){
                Toast.makeText(getActivity(),R.string.InternetError,Toast.LENGTH_SHORT).show();
            }else{
                if(result.getStatus()!=1){
                    Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_SHORT).show();
                }else{
                    List courseList ;
                    if(result.getCourse_ary()==null){
                        courseList = new ArrayList<>();
                    }else{
                        courseList = result.getCourse_ary();
                    }

                    DailogLeave menu = new DailogLeave(getActivityMain(), getFragmentManager(),dataStudent,courseList,null);
                    menu.show();
                }
            }
        }
    };
	
}
