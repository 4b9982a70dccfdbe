/*
 * Inflates its layout into itself and puts the given text in that layout's text view; each
 * constructor chains down to the three-argument one, which does this through initView.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.KJYVideoTool.R;

public class BulePointTextView extends RelativeLayout {
    /**
     * No constructor has the plain (Context, AttributeSet) form used by the layout inflater, so
     * this view is created in code with its text.
     */
    public BulePointTextView(Context context,String text) {
        this(context, null,text);
    }

    public BulePointTextView(Context context, AttributeSet attrs,String text) {
        this(context, attrs, 0,text);
    }
    public BulePointTextView(Context context, AttributeSet attrs, int defStyleAttr,String text) {
        super(context, attrs, defStyleAttr);
        initView(context,text);
    }

    private void initView(Context c,String text){
        View parent= LayoutInflater.from(c).inflate(R.layout.view_blue_point_tv,this);

        TextView tv=parent.findViewById(R.id.view_blue_tv);

        tv.setText(text);

    }

}
