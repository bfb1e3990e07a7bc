/*
 * Full-screen viewer for one image URL, with zoom capped at 4, a download button and a close
 * button. The URL comes in the arguments, and Glide loads it into the TouchImageView. A download
 * hands the same URL to the system DownloadManager, which saves it in the public Downloads
 * directory and reports completion in a notification.
 */
package com.welrobex.LYChineseIM;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrobex.object.Utils;

public class FragmentPhotoView extends BaseFragment {

    FrameLayout layoutMain;
    TouchImageView imgPhoto;
    ImageView imgClose;
    ImageView imgDownload;
    /**
     * Read from the arguments in onCreateView, and stays null if none were set.
     */
    String photoUrl;

    public static FragmentPhotoView newInstance(String photoUrl) {
        FragmentPhotoView fragment = new FragmentPhotoView();

        Bundle bundle = new Bundle();
        bundle.putString("photoUrl", photoUrl);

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
                this.photoUrl = bundle.getString("photoUrl");
            }
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
            layoutMain = (FrameLayout) rootView.findViewById(R.id.layoutMain);
            imgPhoto = (TouchImageView) rootView.findViewById(R.id.imgPhoto);
            imgDownload = (ImageView) rootView.findViewById(R.id.imgDownload);
            imgClose = (ImageView) rootView.findViewById(R.id.imgClose);

            imgPhoto.setMaxZoom(4f);

            // DiskCacheStrategy.SOURCE keeps the downloaded source data in Glide's disk cache, so
            // reopening the same URL can skip the network.
            Glide.with(getActivity()).load(photoUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgPhoto);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that Utils.isFastDoubleClick(5000) reports as a repeat enqueues nothing.
                if(Utils.isFastDoubleClick(5000)){
                    return;
                }
                Uri uri = Uri.parse(photoUrl);
                // The request downloads the same URL that Glide displays, independent of Glide's
                // cache.
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // 设置下载的路径
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download.png");

                // 设置文件类型
                request.allowScanningByMediaScanner();
                request.setMimeType("image/jpeg");
                // 设置为可见和可管理
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // 获取DownloadManager服务
                DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                // 将请求添加到队列中
                downloadManager.enqueue(request);
                // The toast shows once the request is queued, not when the file finishes.
                Toast.makeText(getContext(), R.string.message_download_photo, Toast.LENGTH_SHORT).show();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
