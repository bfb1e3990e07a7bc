/*
 * Lists one student's radar PDFs. The first view creation starts a worker thread that calls
 * myradarmap with the student's id number, and getDataHandler turns the result into a list, a
 * network-error toast or the server's message. Tapping a row opens that item's FragmentRadarDetail
 * from the right. Data loads only once per fragment, since later view creations reuse rootView.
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
import android.widget.Toast;

import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.RadarListAdapter;
import com.welrobex.data.DataRadar;
import com.welrobex.data.DataStudent;
import com.welrobex.data.ResultMyRadarMap;

import java.util.ArrayList;
import java.util.List;

public class FragmentRadarList extends BaseFragment {
    /**
     * The student travels in the arguments, and its id number picks the data to fetch.
     */
    static public FragmentRadarList newInstance(DataStudent dataStudent) {
        FragmentRadarList fragment = new FragmentRadarList();
        Bundle args = new Bundle();
        args.putSerializable("dataStudent", dataStudent);
        fragment.setArguments(args);
        return fragment;
    }

    LinearLayout layoutMain;
    TextView txtBack;
    ListView listView;

    DataStudent dataStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            showMenu = false;

            Bundle bundle = getArguments();
            if (bundle != null) {
                dataStudent = (DataStudent) bundle.getSerializable("dataStudent");
            }
            rootView = inflater.inflate(R.layout.fragment_radar_list, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtBack= (TextView) rootView.findViewById(R.id.txtBack);
            listView = (ListView) rootView.findViewById(R.id.listView);

            setEvents();
            // Called inside the first-creation branch, so returning to this screen from a detail
            // shows the kept list without a new request.
            getDataThread();
        }
        return rootView;
    }

    private void setEvents() {
        // 列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes workList. Rows exist only after a successful load has set the
                // adapter, so workList is set by then.
                FragmentRadarDetail fragmentRadarDetail = FragmentRadarDetail.newInstance(workList.get(position));
                addFragmentFromRight(R.id.layout_root, fragmentRadarDetail);
            }
        });

        // 返回
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    // 取得資料
    Handler getDataHandler = new Handler() {
        // getDataHandler was created with no Looper argument, so this runs on the looper of the
        // thread that constructed the fragment.
        @Override
        public void handleMessage(Message msg) {
            // A null result means the request failed. Status 1 shows the list, and any other
            // status shows the server's message. A screen already closed drops the answer.
            if (getActivity() == null) return;
            ResultMyRadarMap resultMyRadarMap = (ResultMyRadarMap) msg.obj;

            if (resultMyRadarMap == null) {
                Toast.makeText(getActivity(), R.string.InternetError, Toast.LENGTH_SHORT ).show();
            } else {
                if (resultMyRadarMap.getStatus() == 1) {
                    // A success with no array becomes an empty list, so the adapter always gets a
                    // non-null list and then shows no rows.
                    if (resultMyRadarMap.getPdf_ary() == null) {
                        workList = new ArrayList<>();
                    } else {
                        workList = resultMyRadarMap.getPdf_ary();
                    }
                    workAD = new RadarListAdapter(getActivity(), workList);
                    listView.setAdapter(workAD);
                } else {
                    // Any status other than 1 shows getMsg as a toast and leaves any earlier list
                    // in place, since the list view is not touched here.
                    Toast.makeText(getActivity(), resultMyRadarMap.getMsg(), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    };

    // 取得資料
    // 工作
    List<DataRadar> workList;
    RadarListAdapter workAD;
    /**
     * The request runs on a new thread, off the handler's looper. The result goes back in msg.obj,
     * where the handler treats null as a network failure.
     */
    private void getDataThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultMyRadarMap resultMyRadarMap = httpAdapter.myradarmap(dataStudent.getId_number());
                Message msg = getDataHandler.obtainMessage();
                msg.obj = resultMyRadarMap;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }
}
