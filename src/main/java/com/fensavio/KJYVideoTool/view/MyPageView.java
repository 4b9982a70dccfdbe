package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.ui.AboutActivity;

/**
 * Profile page. Its only action opens AboutActivity.
 */
public class MyPageView extends RelativeLayout {

    private View view;

    public MyPageView(Context context) {
        this(context,null);
    }

    public MyPageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyPageView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // The layout is inflated into this view, so the returned view is this layout.
        view = LayoutInflater.from(context).inflate(R.layout.view_my_page,this);
        view.findViewById(R.id.my_ll_about).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AboutActivity.class));
            }
        });
    }
    
}
