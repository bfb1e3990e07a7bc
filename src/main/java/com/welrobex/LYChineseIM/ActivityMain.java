/*
 * Hosts the app's screens in R.id.layout_root and holds startup until a background version check
 * returns. onCreate keeps the message or news id from a push extra, but only when that payload
 * differs from the last one stored. stickThread then fetches the server version off the main
 * thread and posts it to stickHandler. The handler either shows the update dialog, opens login
 * when no phone number is saved, logs out after a version change, or opens the messenger or post
 * screen. Fragments call back in for the menu, the loading dialog, logout and photo picking, whose
 * permission chain ends in onActivityResult handing a bitmap to the stored callback.
 */
package com.welrobex.LYChineseIM;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataNews;
import com.welrobex.data.DataStudent;
import com.welrobex.data.HD_Data;
import com.welrobex.data.LocalSet;
import com.welrobex.data.PhoneInfo;
import com.welrobex.data.ResultAppVersion;
import com.welrobex.object.Utils;

import java.io.File;
import java.util.List;

public class ActivityMain extends FragmentActivity{

	String TAG = "ActivityMain";
	DailogLoading dailogLoading;
	
	ViewMainMenu viewMainMenu;
	ImageView imgMainMenuMarker;
	
	/**
	 * Set only in onCreate, from a push extra that passed chkLastMsg; stickHandler prefers msgID
	 * and otherwise falls back to newsID, which may be null.
	 */
	String msgID=null,newsID=null;
	
	// 往這邊送號碼
	public static final String SENDER_ID = "154655031732"; 
	
	/**
	 * True shows the menu and its marker, false hides both with GONE so they take no space;
	 * BaseFragment.onResume passes each fragment's showMenu here.
	 */
	public void hideMenu(boolean bShow){
		if (bShow){
			viewMainMenu.setVisibility(View.VISIBLE);
			imgMainMenuMarker.setVisibility(View.VISIBLE);
		}else{
			viewMainMenu.setVisibility(View.GONE);
			imgMainMenuMarker.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An intent delivered to the running activity opens its screen at once, with no duplicate
	 * check and no version check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		
		// These extras carry plain ids, unlike the JSON "msg"/"news" extras read in onCreate;
		// "id_number" wins when both are present.
		String msg_json = intent.getStringExtra("id_number");
		if (msg_json != null){
			goFragmentMessage(msg_json);
		}else{
			String news_id = intent.getStringExtra("news_id");
			if (news_id != null){
				goFragmentPost(news_id);
			}
		}
			
		super.onNewIntent(intent);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// At most one of the two payloads is used, and msg is tried first; a duplicate msg lets a
		// new news payload through.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			String msg = (String) bundle.get("msg");
			String news = (String) bundle.get("news");
			
			Gson gson = new Gson();
			
			// chkLastMsg stores the payload as a side effect, so relaunching with identical extras
			// falls through to the default post screen.
			if (msg != null && chkLastMsg(msg)){
				DataMessage message = gson.fromJson(msg, DataMessage.class);
				msgID = message.getId_number();
			}else if (news != null && chkLastMsg(news)){
				DataNews dataNews = gson.fromJson(news, DataNews.class);
				newsID = dataNews.getId();
			}
			
			
		}
		
		// The layout must be set before the views are looked up, and both setEvent and the handler
		// started by stickThread use viewMainMenu.
		setContentView(R.layout.activity_main);
		
		viewMainMenu = (ViewMainMenu) findViewById(R.id.viewMainMenu);
		imgMainMenuMarker = (ImageView) findViewById(R.id.imgMainMenuMarker);
		
		setEvent();
		stickThread();		
	}
	
	// 判斷最後一筆推播訊息是否相同
	private boolean chkLastMsg(String lastMsg){
		
		// Returns true and persists lastMsg only when it differs from the stored value; an equal
		// value returns false and leaves storage untouched.
		LocalSet localSet = new LocalSet(getApplicationContext());
		String msg = localSet.getLastMsg();
		
		if (!msg.equals(lastMsg)){
			localSet.setLastMsg(lastMsg);
			localSet.saveSet();
			return true;
		}else
			return false;
	}

	
	/**
	 * The version answer that came after the activity saved its state; onResumeFragments hands it
	 * back to stickHandler.
	 */
	Message pendingStick;

	Handler stickHandler = new Handler() {
		public void handleMessage(Message msg) {
			// No screen can be committed once the state is saved, so the answer waits for the return.
			if (getSupportFragmentManager().isStateSaved()) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns.
				pendingStick = Message.obtain(msg);
				return;
			}
			// Closes the loading dialog that stickThread opened before the network calls.
			endLoading();

			ResultAppVersion appVersion = (ResultAppVersion) msg.obj;
			String ver = getVersion();
			// A null server answer or an empty installed version name skips the update check, and
			// startup goes on.
			if (appVersion != null && ver.length() > 0) {
				// Versions compare by their numbers: "1.9" is older than "1.10", so the update
				// dialog shows. Returning here stops the rest of startup.
				if (compareVer(ver, appVersion.getAndroid()) < 0) {
					// 需要更新版本
					DailogUpdateApp d = new DailogUpdateApp(ActivityMain.this);
					d.show();
					return;

				}
			}
			
			//是否第一次啟動程式
			PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
			// An empty stored phone number means no login yet, so message routing and the relogin
			// check are skipped.
			if (TextUtils.isEmpty(phoneInfo.getTel())){
				FragmentLogin fragmentLogin = new FragmentLogin();
				getSupportFragmentManager().beginTransaction()
	                .replace(R.id.layout_root, fragmentLogin).commit();
			}else{
				if (checkVer()){
					//重新登入
					logout();
				}else{
					// When neither push id is set, goFragmentPost(null) becomes goFragmentPost("")
					// and shows the same screen as the menu's Post entry.
					if (msgID != null)
						goFragmentMessage(msgID);
					else
						goFragmentPost(newsID);
				}
				
			}
			
		}
	};
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (pendingStick != null) {
			// The replay goes through the queue, so it runs after onResumeFragments returns and
			// commits are allowed again.
			stickHandler.sendMessage(pendingStick);
			pendingStick = null;
		}
	}

	private void stickThread() {
		startLoading(getResources().getString(R.string.WaitDialogTitle));

		// Both network calls run before the message is sent, so the loading dialog stays up until
		// both finish; only the appversion result is passed on.
		Thread th = new Thread(new Runnable() {
			public void run() {
				HttpAdapter http = new HttpAdapter(getApplicationContext());
				ResultAppVersion appVersion = http.appversion();
				//強制踢人下線
				http.stick();
				
				Message msg = stickHandler.obtainMessage();
				msg.obj = appVersion;
				stickHandler.sendMessage(msg);
			}
		});
		th.start();

	}

	private void setEvent() {
		
		// Each menu entry clears the back stack first, so the chosen screen becomes the only one;
		// an empty id means no specific item.
		viewMainMenu.setCallBack(new ViewMainMenu.ViewMainMenuCallBack() {
			
			@Override
			public void onPost() {
				goFragmentPost("");
			}
			
			@Override
			public void onMessenger() {
				goFragmentMessage("");
			}
			
			@Override
			public void onAbout() {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentAbout fragmentAbout = new FragmentAbout();				
				// The About screen is tagged with its class name so onBackPressed can find it
				// again.
				getSupportFragmentManager().beginTransaction()
            	.replace(R.id.layout_root, fragmentAbout, fragmentAbout.getClass().getName()).commit();
			}
			
		});
		
		
	}
	
	
	
	public void startLoading(String tip) {
		// A single DailogLoading is created lazily and reused; endLoading does nothing before the
		// first startLoading.
		if (dailogLoading == null)
			dailogLoading = new DailogLoading();
		dailogLoading.startLoading(this, tip);
	}

	public void endLoading() {
		if (dailogLoading == null)
			return;
		dailogLoading.endLoading();
	}
	
	@Override
	public void onBackPressed() {
		// With an empty back stack, FragmentAbout gets the first chance to consume back by
		// returning true; otherwise the exit confirmation appears. A non-empty stack loses one
		// entry.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0){
			FragmentAbout about = (FragmentAbout) getSupportFragmentManager().findFragmentByTag(FragmentAbout.class.getName());
			if(about != null && about.onBackPressed()){
				return;
			}else
				showExitDailog();
		}else
			getSupportFragmentManager().popBackStack();
	}
	
	private void showExitDailog() {
		final String ok = getResources().getString(R.string.text_ok);
		final String cancel = getResources().getString(R.string.text_cancel);
		final String msg = getResources().getString(R.string.text_exit_program);
		DailogMessage dailog = new DailogMessage(ActivityMain.this, 0, msg, ok, cancel,
		new DailogMessage.DailogMessageCallBack() {
			@Override
			public void onConfirm() {
				finish();
			}
			@Override
			public void onCancel() {}
		});
		dailog.show();
 	}
	
	private void goFragmentLogin(){
		// Popping the whole stack inclusively makes the new screen the root, so back from it leads
		// to the exit dialog.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentLogin fragmentLogin = new FragmentLogin();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_root, fragmentLogin).commit();
	}
	
	
	private void goFragmentMessage(String id_number){
		// Any exception here, such as the IllegalStateException a commit throws after the state is
		// saved, is dropped and the current screen stays.
		try{
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentMessenger fragmentTopic = FragmentMessenger.newInstance(id_number);
					
		    getSupportFragmentManager().beginTransaction()
	        .replace(R.id.layout_root, fragmentTopic, fragmentTopic.getClass().getName()).commit();
		 
			// Index 1 highlights the messenger entry, while goFragmentPost uses 0 for the post
			// entry.
			viewMainMenu.setSelIdx(1);
		}catch (Exception e){}
	}
	
	private void goFragmentPost(String news_id){
		try {
			
			// Null becomes "", so FragmentPost always receives a non-null id.
			if(news_id == null) news_id = "";
			
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentPost fragmentPost = FragmentPost.newInstance(news_id);
			
		    getSupportFragmentManager().beginTransaction()
	        .replace(R.id.layout_root, fragmentPost, fragmentPost.getClass().getName()).commit();
		 
			viewMainMenu.setSelIdx(0);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Set by getStoragePermission or getCameraPermission and cleared after one bitmap is
	 * delivered; a cancel or denial leaves it set.
	 */
	FragmentPhotoMenu.PhotoMenuCallback photoMenuCallback;

	/**
	 * Filled only by the pre-Lollipop camera path, which onActivityResult reads for
	 * FUN_PHOTO_CAMERA.
	 */
	Uri imageUri = null;
	public void uploadPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "請選擇"), HD_Data.FUN_PHOTO_ALBUM);

	}

	private void uploadPhotoCamera() {
		Intent intent = null;
		// From Lollipop on, the camera writes to a fixed image.jpg at the external storage root,
		// shared through the package's ".provider" FileProvider authority, and FUN_PHOTO_CAMERA_21
		// decodes that same path. Older versions insert a MediaStore row and keep its uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		    Uri outputFileUri = FileProvider.getUriForFile(this,
		            this.getPackageName() + ".provider", file);
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		    startActivityForResult(intent, HD_Data.FUN_PHOTO_CAMERA_21);
		}else{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
			values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// 0:最低畫質 1:最高畫質
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, HD_Data.FUN_PHOTO_CAMERA);
		}
	}

	/**
	 * On cancel or an empty path, the callback is not called and stays set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case HD_Data.FUN_PHOTO_ALBUM:
			if (resultCode == RESULT_CANCELED) // 取消動作
				return;

			// An empty resolved path means the file could not be located, and nothing is
			// delivered.
			String fileName = Utils.getRealPathFromURI(this, data.getData());

			if (fileName.length() > 0) {
				Bitmap bmp = Utils.reSize(fileName, 1024);

				if (photoMenuCallback != null) {
					photoMenuCallback.onSelectPhotoComplete(bmp);
					photoMenuCallback = null;
				}
			}
			break;

		case HD_Data.FUN_PHOTO_CAMERA:
			if (resultCode == RESULT_CANCELED) // 取消動作
				return;
			if (imageUri == null)
				return;
			String path = imageUri.getPath();
			// A MediaStore content uri path normally has no image extension, so the file path is
			// resolved through Utils; a path that already names an image file is used as is.
			if (path.toLowerCase().indexOf(".jpg") < 0 && 
				path.toLowerCase().indexOf(".bmp") < 0 &&
				path.toLowerCase().indexOf(".png") < 0 &&
				path.toLowerCase().indexOf(".jpeg") < 0 &&
				path.toLowerCase().indexOf(".tif") < 0){				
				path = Utils.getRealPathFromURI(this, imageUri);				
			}
			if (path.length() > 0) {
				Bitmap bmp = Utils.reSize(path, 1024);
				if (photoMenuCallback != null) {
					photoMenuCallback.onSelectPhotoComplete(bmp);
					photoMenuCallback = null;
				}
			}else{
				Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case HD_Data.FUN_PHOTO_CAMERA_21:
			if (resultCode == RESULT_CANCELED) // 取消動作
				return;
			try{
				// Reads the file the camera wrote; a decode or resize failure ends in the
				// format-error toast.
				Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/image.jpg");
				
				bmp = Utils.resizeBmp(bmp, 1024);
				
				if (photoMenuCallback != null) {
					photoMenuCallback.onSelectPhotoComplete(bmp);
					photoMenuCallback = null;
				}
			}catch (Exception e){
				Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
			}
			break;
		default :
			// Any other request code only plays the slide-back animation.
			overridePendingTransition(R.anim.anim_right, R.anim.anim_back_right);
		}
	}

	// 退出
	public void logout(){
		
		//取消通知 訂閱
		unRegTopic(SQL_DB_Adapter.getStudentList(this));
		
		//清空個人資訊		
		PhoneInfo phoneInfo = new PhoneInfo(this);
		// With the phone number cleared, the next stickHandler run sees no login and opens
		// FragmentLogin.
		phoneInfo.setDeviceToken("");
		phoneInfo.setTel("");
		phoneInfo.saveSet();
		
		goFragmentLogin();
	}
	
	public String getVersion() {
		// Returns "" when package info cannot be read, and stickHandler then skips the update
		// check.
		String version = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 檢查版本是否需要重登
	 */
	private boolean checkVer(){
		
		boolean ret = false;
		String ver = getVersion();
		
		LocalSet set = new LocalSet(getApplicationContext());
		// True when no version is stored, or the installed one is newer: stored "1.9",
		// installed "1.10" gives true.
		if (set.getNowVer().equals("") || compareVer(ver, set.getNowVer()) > 0)
			ret = true;
		
		return ret;
	}

	/**
	 * Compares two version names part by part, each as a number: a longer part is the larger one,
	 * so "1.9" comes before "1.10". A missing part counts as the smallest.
	 */
	private static int compareVer(String a, String b) {
		// Example: compareVer("1.10", "1.9"): part 0 is "1" on both sides; in part 1, "10" is
		// longer than "9", so it returns 1. "01" counts as larger than "1" because it is longer.
		// The result is a difference rather than -1/0/1, and callers test only its sign.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}
	
	/**
	 * 訂閱通知(all user ,all child)
	 */
	public void regTopic(List<DataStudent> dataStudent){
		
		// 所有家長訂閱
		FirebaseMessaging.getInstance().subscribeToTopic("/topics/LY");
		
		// Every user joins the shared topic plus one topic per student id; unRegTopic undoes the
		// same set.
		for(DataStudent student :dataStudent){
			FirebaseMessaging.getInstance().subscribeToTopic("/topics/LY-"+student.getId_number());
		}
		
	}
	
	/**
	 * 取消訂閱
	 */
	public void unRegTopic(List<DataStudent> dataStudent){
		
		FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/LY");
		
		// A null list still leaves the shared topic.
		if (dataStudent != null) {
			for (DataStudent student : dataStudent) {
				FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/LY-" + student.getId_number());
			}
		}
	}
	
	public void getStoragePermission(FragmentPhotoMenu.PhotoMenuCallback photoMenuCallback){
		// The callback is stored before any permission prompt, so it is there whether the album
		// opens now or after onRequestPermissionsResult.
		this.photoMenuCallback = photoMenuCallback;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 版本判斷
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, HD_Data.PERMISSION_READ_EXTERNAL_STORAGE);
			} else {
				uploadPhotoAlbum();// 去呼叫系統相簿
			}
		} else {
			uploadPhotoAlbum();// granted at install before Android 6
		}
	}
	
	public void getCameraPermission(FragmentPhotoMenu.PhotoMenuCallback photoMenuCallback){
		// On Android 6 and later the camera needs two grants in turn, CAMERA and then
		// WRITE_EXTERNAL_STORAGE; each denied step is picked up again in
		// onRequestPermissionsResult.
		this.photoMenuCallback = photoMenuCallback;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 版本判斷
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, HD_Data.PERMISSION_CAMERA);
			} else {
				getWriteExternalStorage();
			}
		} else {
			uploadPhotoCamera();// granted at install before Android 6
		}
		
	}
	
	private void getWriteExternalStorage() {
		// Does nothing below Android 6, where callers open the camera directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 版本判斷
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, HD_Data.PERMISSION_WRITE_EXTERNAL_STORAGE);
			} else {

				uploadPhotoCamera();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

		case HD_Data.PERMISSION_CAMERA:// 拍照權限
			// An empty grantResults, as when the prompt is interrupted, counts as a denial, and
			// nothing opens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 要求權限成功
				getWriteExternalStorage();
			}
			break;

		case HD_Data.PERMISSION_WRITE_EXTERNAL_STORAGE:// 寫入儲存權限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				uploadPhotoCamera(); // 開啟拍照
			}
			break;

		case HD_Data.PERMISSION_READ_EXTERNAL_STORAGE:// 讀取相簿
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				uploadPhotoAlbum(); // 開啟相簿
			}
			break;

		default:
			break;
		}

	}
	
}
