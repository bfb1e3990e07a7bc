/*
 * Non-cancelable dialog for a student's leave request: the user picks a course from courseList, a
 * date that defaults to today and can be changed with a picker, and a reason. OK with a non-blank
 * reason opens a DailogLogout confirmation, and confirming sends takeLeave on a worker thread.
 * takeLeaveHandler gets the result back on the main thread and dismisses the dialog only when the
 * status is 1. Cancel notifies the callback and dismisses.
 */
package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.adapter.HttpAdapter;
import com.welrobex.data.DataCourse;
import com.welrobex.data.DataStudent;
import com.welrobex.data.ResultBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailogLeave extends Dialog {

	ActivityMain activity;
	FragmentManager fm;
	EditText editNote;
	TextView txtDate,txtOK,txtCancel;
	List<DataCourse> courseList;
	DailogLeaveCallBack dailogLeaveCallBack;
	Spinner spnClass;
	DataStudent dataStudent;
	
	/**
	 * The date is shown, passed to the picker and sent to the server as text in this format.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	
	@SuppressLint("NewApi")
	public DailogLeave(ActivityMain activity,FragmentManager fm,DataStudent dataStudent,List<DataCourse> courseList,DailogLeaveCallBack callBack) {
		super(activity, R.style.LogoutDailogTheme);
		this.fm = fm;
		this.activity = activity;
		this.dataStudent = dataStudent;
		this.courseList = courseList;
		this.dailogLeaveCallBack = callBack;
		setContentView(R.layout.dailog_leave);
		setCancelable(false);
		
		spnClass = (Spinner) findViewById(R.id.spnClass);
		txtDate = (TextView) findViewById(R.id.txtDate);
		editNote = (EditText) findViewById(R.id.editNote);
		
		txtDate.setText(sdf.format(new Date()));
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtOK = (TextView) findViewById(R.id.txtOK);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		
		txtTitle.setText(dataStudent.getName()+"要請假");
		
		setspnSales();
		
		setEvents();
	}
	
	private void setspnSales(){
		
		// Spinner positions match courseList indices, so the selected position indexes courseList
		// directly at confirm time.
		String[] spnItems = new String[courseList.size()];
		
		for(int i = 0 ;i<spnItems.length;i++){
			spnItems[i] = courseList.get(i).getCourse_name();
		}
		
		ArrayAdapter<String> spnAd = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item, spnItems);
		spnAd.setDropDownViewResource(R.layout.drop_down_item);
		spnClass.setAdapter(spnAd);
		
	}

	
	private void setEvents() {
		
		txtDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker();
			}
		});		
				
		txtOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only reason is rejected with a toast; the trimmed reason
				// is what gets sent.
				if (editNote.getText().toString().trim().length() == 0){
					Toast.makeText(activity, "請輸入事由", Toast.LENGTH_SHORT).show();
					return;
				}
					
				final String ok = activity.getResources().getString(R.string.text_ok);
				final String cancel = activity.getResources().getString(R.string.text_cancel);
				final String msg = activity.getResources().getString(R.string.text_leave_msg);				
				
				DailogLogout dialog = new DailogLogout(activity,msg,ok,cancel,new DailogLogout.DailogLogoutCallBack() {
					@Override
					public void onConfirm() {
						
						// Course id, name and div_code all come from the same selected index, so
						// they describe one course.
						int idx = spnClass.getSelectedItemPosition();
						String course_id = courseList.get(idx).getCourse_id();
						String course_name = courseList.get(idx).getCourse_name();
						String date = txtDate.getText().toString();
						String id_number = dataStudent.getId_number();
						String memo = editNote.getText().toString().trim();
						String phone_name = dataStudent.getPhone_name();
						String tel = dataStudent.getTel();
						String div_code = courseList.get(idx).getDiv_code();
						
						takeLeaveThread(course_id,
										course_name,
										date,
										id_number,
										memo,
										phone_name,
										tel,
										div_code);						
					}

					@Override
					public void onCancel() {
						
					}
				
				});
				
				dialog.show();
				
			}
		});
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dailogLeaveCallBack != null){
					dailogLeaveCallBack.onCancel();
				}
				dismiss();
			}
		});
		
	}

    private void showDateTimePicker() {
    	
        // The picker opens at the date currently shown; onSubmit replaces that text, which is read
        // again when sending.
        FragmentDateTimePicker dateTimePicker = FragmentDateTimePicker.newInstance(FragmentDateTimePicker.TypeDate,txtDate.getText().toString());
        
        dateTimePicker.setOnCallBack(new FragmentDateTimePicker.DateTimePickerCallBack() {
			
			@Override
			public void onSubmit(String datetime) {
				txtDate.setText(datetime);
			}
		});
        
        // A Dialog has no fragment manager of its own, so the one passed to the constructor shows
        // the picker.
        dateTimePicker.show(fm, dateTimePicker.getClass().getName());
    }
	
    //背景請假
    
    Handler takeLeaveHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread. A null result means the request failed, and any status
			// other than 1 shows the server message and leaves the dialog open for another try.
			activity.endLoading();
			ResultBase result = (ResultBase)msg.obj;
			if (result == null){
				Toast.makeText(activity,R.string.InternetError, Toast.LENGTH_SHORT).show();
			}else if (result.getStatus() != 1){
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	};
	
	private void takeLeaveThread(final String course_id,
								 final String course_name,
								 final String date,
								 final String id_number,
							     final String memo,
								 final String phone_name,
								 final String tel,
								 final String div_code){
												
		// Uses the activity's shared loading dialog, which takeLeaveHandler closes when the result
		// arrives.
		activity.startLoading(activity.getResources().getString(R.string.WaitDialogTitleSend));
		
		Thread th = new Thread(new Runnable() {
			public void run() {
				HttpAdapter http = new HttpAdapter(activity);
				
				ResultBase result = http.takeLeave(course_id,course_name,date,id_number,memo,phone_name,tel,div_code);
				
				Message msg = takeLeaveHandler.obtainMessage();
				msg.obj = result;
				takeLeaveHandler.sendMessage(msg);
				
			}
		});
		th.start();
		
	}
	

    public interface DailogLeaveCallBack{
    	public void onConfirm();
    	public void onCancel();
    }
	
}
