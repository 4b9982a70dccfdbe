/*
 * Full-area notice for a missing network. It inflates view_out_net into itself and, when the tv_id
 * view is tapped, calls onRefresh on the RefreshNetListener set through setmListener, leaving the
 * retry itself to the host.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fensavio.KJYVideoTool.R;

public class OutNetworkView extends RelativeLayout {

    private View view;
    private RefreshNetListener mListener;

    public OutNetworkView(Context context) {
        this(context, null);
    }

    public OutNetworkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.view_out_net, this);

        view.findViewById(R.id.tv_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setmListener must be called before the
                // first tap.
                mListener.onRefresh();
            }
        });
    }

    public void setmListener(RefreshNetListener mListener) {
        this.mListener = mListener;
    }
}
