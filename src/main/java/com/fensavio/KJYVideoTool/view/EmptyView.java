package com.fensavio.KJYVideoTool.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fensavio.KJYVideoTool.R;

/**
 * Replaces a template page whose template no longer exists; its back button closes the page.
 */
public class EmptyView extends FrameLayout {

    public EmptyView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_empty, this);
        view.findViewById(R.id.view_empty_ib_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is only ever the content of an activity.
                ((Activity) getContext()).finish();
            }
        });
    }
}
