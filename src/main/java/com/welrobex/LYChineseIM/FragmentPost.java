/*
 * Shows the news list and reloads it on every view creation. newsThread opens a wait dialog and
 * fetches news on a worker thread, then hands off to newsHandler, which marks each item read or
 * unread from ReadSet, fills the list and closes the dialog. When the fragment was created with a
 * news_id, the detail of the matching item opens once after the load. Tapping an item or the
 * settings text adds a screen from the bottom, and each of those screens calls back on destroy so
 * the activity can show its menu again through hideMenu(true). Logout asks for confirmation first.
 */
package com.welrobex.LYChineseIM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.NewsListAdapter;
import com.welrobex.data.DataNews;
import com.welrobex.data.ReadSet;

import java.util.Iterator;
import java.util.List;

public class FragmentPost extends BaseFragment {

    LinearLayout layoutMain;
    ListView listView;
    TextView txtSetting;
    TextView txtTitle;
    TextView txtLogout;

    /**
     * Set only by newsHandler after a load. onResume uses it to redraw the rows, for example after
     * a detail screen has marked an item read.
     */
    NewsListAdapter workAD;
    // Bundle value
    String news_id = "";
    // thread value
    List<DataNews> workList;

    /**
     * An empty news_id means no detail opens after loading; any other value is matched against the
     * item ids.
     */
    public static FragmentPost newInstance(String news_id) {
        FragmentPost fragment = new FragmentPost();
        Bundle args = new Bundle();
        args.putString("news_id", news_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in rootView, so views are found and listeners attached
        // only on the first call. newsThread runs on every call, so the list is fetched again each
        // time the view is created again.
        if (rootView == null) {
            showMenu = true;

            Bundle bundle = getArguments();
            // Without arguments, news_id keeps its initial value and nothing is opened after
            // loading.
            if (bundle != null) {
                news_id = bundle.getString("news_id");
            }

            rootView = inflater.inflate(R.layout.fragment_post, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            listView= (ListView) rootView.findViewById(R.id.listView);
            txtSetting= (TextView) rootView.findViewById(R.id.txtSetting);
            txtTitle= (TextView) rootView.findViewById(R.id.txtTitle);
            txtLogout= (TextView) rootView.findViewById(R.id.txtLogout);
            setEvents();
        }
        newsThread();
        return rootView;
    }

    private void setEvents() {
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ok=  getResources().getString(R.string.text_ok);
                String cancel=  getResources().getString(R.string.text_cancel);
                String msg=  getResources().getString(R.string.text_logout_msg);
                // dialog yes / no
                new DailogLogout(getActivity(), msg,ok,cancel, new DailogLogout.DailogLogoutCallBack() {
                    @Override
                    public void onConfirm() {
                        // 登出
                        getActivityMain().logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes workList, the same list the adapter was built from.
                showDetail(position);
            }
        });

        txtSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSetting fragmentSetting = new FragmentSetting();
                fragmentSetting.setOnCallBack(new FragmentSetting.FragmentSettingCallBack() {
                    @Override
                    public void onDestroy() {
                        // As for the detail: this fragment may have left its activity first.
                        if (getActivityMain() != null) {
                            getActivityMain().hideMenu(true);
                        }
                    }
                });
                addFragmentFromBottom(R.id.layout_root, fragmentSetting);
            }
        });
    }

    private void showDetail(int position) {
        // Needs a loaded workList; the chosen item goes into the detail's arguments.
        FragmentPostDetail fragmentPostDetail = FragmentPostDetail.newInstance(workList.get(position));
        // call back
        fragmentPostDetail.setOnCallBack(new FragmentPostDetail.FragmentPostDetailCallBack() {
            @Override
            public void onDestroy() {
                if (getActivityMain() != null) {
                    getActivityMain().hideMenu(true);
                }
            }
        });
        addFragmentFromBottom(R.id.layout_root, fragmentPostDetail);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and handleMessage runs there rather than on the worker thread.
     */
    Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This screen has left its activity (replaced or recreated): only the wait ends.
            if (getActivity() == null) {
                ((ActivityMain) msg.obj).endLoading();
                return;
            }
            // 讀取已讀資料,設定已讀值
            ReadSet readSet = new ReadSet(getActivity());
            for (DataNews dataNews: workList){
                // An item counts as read when its id is a key in the saved map with a non-null
                // value. For instance, an item whose id a detail screen stored gets
                // setReaded(true), and every other item gets false.
                dataNews.setReaded(readSet.getReadHashMap().get(dataNews.getId()) != null);
            }


            // 結束等待訊息
            getActivityMain().endLoading();

            // 訊息
            workAD = new NewsListAdapter(getActivity(), workList);
            listView.setAdapter(workAD);
            // 如果有news_id
            if (news_id.length() > 0) {
                // 找到點選 news
                for (int i = 0; i < workList.size(); i++) {
                    // Ids are compared with equals, so the first item whose id string matches
                    // exactly is opened. If none matches, news_id is kept and the next reload
                    // tries again.
                    if (workList.get(i).getId().equals(news_id)) {
                        // Cleared first, so later reloads do not open it again.
                        news_id = "";
                        // 消息訊息
                        showDetail(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * The message carries the activity that shows the wait. The worker assigns workList before
     * sending, and the handler reads the field. endLoading in the handler closes the wait dialog
     * shown here.
     */
    private void newsThread() {
        // 等待訊息
        final ActivityMain activityMain = getActivityMain();
        // Paired with endLoading in newsHandler, which runs once per fetch whether or not the
        // fragment still has an activity.
        activityMain.startLoading(getResources().getString(R.string.WaitDialogTitle));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // The network call runs here, off the looper thread that the handler runs on.
                workList = httpAdapter.news();
                Message msg = newsHandler.obtainMessage();
                msg.obj = activityMain;
                newsHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onResume() {
        // Null until the first load has finished, so there is nothing to redraw before then.
        if (workAD != null) {
            workAD.notifyDataSetChanged();
        }
        super.onResume();
    }
}
