/*
 * A three-tab menu bar inflated from a layout, where each tab's click goes through one selection
 * method to a single registered callback. A click fires the matching callback method only when a
 * callback is set and the tab differs from the selected index; the index is then updated.
 * setSelIdx changes the stored index directly without firing anything, which lets the owner sync
 * the selection with what it shows.
 */
package com.welrobex.LYChineseIM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ViewMainMenu extends LinearLayout
{
    public interface ViewMainMenuCallBack
    {
        void onPost();
        void onMessenger();
        void onAbout();
    }

    Context context;
    FrameLayout layoutPost, layoutMessenger, layoutAbout;
    /**
     * Selected tab: 0 is post, 1 messenger, 2 about. Because it starts at 0, clicking the first
     * tab before any other selection fires nothing.
     */
    int selIdx=0;

    ViewMainMenuCallBack viewMainMenuCallBack;

    public int getSelIdx()
    {
        return selIdx;
    }

    public void setSelIdx(int selIdx)
    {
        this.selIdx = selIdx;
    }

    public ViewMainMenu(Context context)
    {
        super(context);
        this.context=context;
        init();
    }

    public ViewMainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }


    public void setCallBack(ViewMainMenuCallBack viewMainMenuCallBack)
    {
        this.viewMainMenuCallBack=viewMainMenuCallBack;
    }

    public void init()
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with this view as root attaches the layout's children here, which the
            // findViewById calls below depend on.
            inflater.inflate(R.layout.view_main_menu, this);
        }

        layoutPost=(FrameLayout) findViewById(R.id.layoutPost);
        layoutMessenger=(FrameLayout) findViewById(R.id.layoutMessenger);
        layoutAbout=(FrameLayout) findViewById(R.id.layoutAbout);

        setEvent();
    }
    private void setEvent()
    {
        layoutPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setSelected(0);
            }
        });
        layoutMessenger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setSelected(1);
            }
        });
        layoutAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(2);
            }
        });
    }

    /**
     * With no callback set, this returns before updating selIdx. A click before setCallBack
     * therefore changes nothing, and the same tab clicked again after registration does fire.
     */
    private void setSelected(int idx)
    {
        if(selIdx==idx)
            return;
        if(viewMainMenuCallBack==null)
            return;
        if(idx==0)
        {
            viewMainMenuCallBack.onPost();
        }
        else if(idx==1)
        {
            viewMainMenuCallBack.onMessenger();
        }
        else if(idx==2)
        {
            viewMainMenuCallBack.onAbout();
        }
        selIdx=idx;
    }
}
