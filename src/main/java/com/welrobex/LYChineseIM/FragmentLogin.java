/*
 * Runs a phone-number login screen and, on success, saves the device and account settings locally
 * and swaps the whole back stack for the post screen. The push token is read once when the view is
 * built; if it is still empty when the login button is tapped, the token stored in PhoneInfo is
 * used instead. The request runs on a worker thread, and its answer comes back through
 * loginHandler on the handler's thread. An answer that arrives after the state was saved is kept
 * in pendingLogin until onResume sends it again.
 */
package com.welrobex.LYChineseIM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.LocalSet;
import com.welrobex.data.PhoneInfo;
import com.welrobex.data.ResultLogin;

import java.util.Calendar;

public class FragmentLogin extends BaseFragment {
    LinearLayout layoutMain;
    TextView txtNotLogin;
    EditText editPhone;
    ImageView imgLogin;

    String regId = "";
    int noRegCountl = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view recreation, so inflating, the token read and the listener
        // setup happen only the first time; later calls return the same view.
        if(rootView==null) {
            showMenu = false;
            rootView = inflater.inflate(R.layout.fragment_login, container, false);

            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtNotLogin = (TextView) rootView.findViewById(R.id.txtNotLogin);
            editPhone = (EditText) rootView.findViewById(R.id.editPhone);
            imgLogin = (ImageView) rootView.findViewById(R.id.imgLogin);

            Calendar cal = Calendar.getInstance();
            TextView txtCopyright = (TextView) rootView.findViewById(R.id.txtCopyright);
            txtCopyright.setText("Copyright © " + cal.get(Calendar.YEAR) +" 示範學堂. 保留一切權利。");

            getPhoneInfo();
            setEvents();
        }


        return rootView;
    }

    private void setEvents(){
        txtNotLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContactMenu f = new FragmentContactMenu();
                addFragmentFromBottom(R.id.layout_root, f);
            }
        });

        imgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only phone shows an error toast and sends no request.
                if(editPhone.getText().toString().trim().length()==0){
                    Toast.makeText(getActivity(),R.string.message_login_error_phone,Toast.LENGTH_SHORT).show();
                }else{
                    // Falls back to the token saved in PhoneInfo when Firebase had none while the
                    // view was being built.
                    if(regId.equals("")){
                        PhoneInfo phoneInfo=new PhoneInfo(getActivity());
                        regId=phoneInfo.getDeviceToken();
                    }

                    loginThread(editPhone.getText().toString().trim());
                }
            }
        });
    }

    private void getPhoneInfo(){
        // getToken returns null until a token has been issued, so null is mapped to "" for the
        // equals("") check in the click handler.
        regId = FirebaseInstanceId.getInstance().getToken();

        if(regId==null) regId = "";

        imgLogin.setVisibility(View.VISIBLE);
    }

    private void loginThread(final String phone){

        // The loading dialog opened here is closed by loginHandler, unless the answer is dropped
        // because the fragment has left its activity.
        this.getActivityMain().startLoading(getResources().getString(R.string.WaitDialogTitleLogin));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result is treated by loginHandler as a network error.
                ResultLogin result = (new HttpAdapter(getActivity())).login(phone,regId);
                Message msg = loginHandler.obtainMessage();
                msg.obj = result;
                loginHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The login answer that came after the activity saved its state; onResume hands it back to
     * loginHandler.
     */
    Message pendingLogin;

    Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The screen has left its activity (the activity was recreated): the answer is dropped.
            if (getActivity() == null) return;
            // No screen can be committed once the state is saved, so the answer waits for the return.
            if (isStateSaved()) {
                // The original message is recycled once handleMessage returns, so a copy is kept
                // for onResume.
                pendingLogin = Message.obtain(msg);
                return;
            }
            getActivityMain().endLoading();
            ResultLogin result = (ResultLogin)msg.obj;

            if(result == null){
                Toast.makeText(getActivity(),R.string.InternetError,Toast.LENGTH_SHORT).show();
            }else{
                // Any status other than 1 shows the server's own message. Status 1 without a
                // student still counts as a failed login.
                if(result.getStatus()!=1){
                    Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_SHORT).show();
                }else{
                    if(result.getStudent()==null) {
                        Toast.makeText(getActivity(),R.string.message_login_error,Toast.LENGTH_SHORT).show();
                    }else {
                        //-----save phone-----
                        PhoneInfo phoneInfo=new PhoneInfo(getActivity());
                        // The token is stored together with the trimmed phone as it reads now,
                        // which the chat screen later reads back as the user's number.
                        phoneInfo.setDeviceToken(regId);
                        phoneInfo.setTel(editPhone.getText().toString().trim());
                        phoneInfo.saveSet();

                        //-----local set-----
                        LocalSet localSet = new LocalSet(getActivity());
                        localSet.setNowVer(getActivityMain().getVersion());
                        // The stored company list is replaced only when the server sent one;
                        // otherwise the earlier value is saved again.
                        if(result.getCmp_ary()!=null) localSet.setCmp_ary(result.getCmp_ary());
                        localSet.saveSet();

                        getActivityMain().regTopic(result.getStudent());

                        SQL_DB_Adapter.insertStudentList(getActivity(), result.getStudent(), true);

                        // Popping everything inclusively clears the back stack, so Back cannot
                        // return to the login screen; FragmentPost then takes layout_root.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        FragmentPost f = FragmentPost.newInstance("");
                        getFragmentManager().beginTransaction().replace(R.id.layout_root,f).commit();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The saved answer goes through handleMessage again, including the activity and
        // saved-state checks.
        if (pendingLogin != null) {
            loginHandler.sendMessage(pendingLogin);
            pendingLogin = null;
        }
    }

    public interface GCMCallBack{
        void onRegistered();
    }
	
}
