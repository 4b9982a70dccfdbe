/*
 * A flex layout of text labels used as a single-selection tab bar. addLabel wires each label's
 * click to tell the listener which label lost selection and which gained it, and remembers the
 * last selected one. selectTab selects by child index by simulating a click. The listener must be
 * set before any label is clicked, because the click handler calls it without a null check.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class CustomTab extends FlexboxLayout {

    private TextView previousView;
    private TabSelectListener mListener;
    private ArrayList<TextView> labelList=new ArrayList<>();

    public CustomTab(Context context) {
        super(context);
    }

    public CustomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface TabSelectListener{
        void onTabUnSelected(TextView textView);
        void onTabSelected(TextView textView);
    }

    public void addTabListener(TabSelectListener listener){
        mListener = listener;
    }

    public void addLabel(TextView tv){
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected label does nothing; the two labels are compared by
                // hashCode.
                if(previousView != null && v.hashCode() == previousView.hashCode())
                    return;
                if(previousView != null)
                    mListener.onTabUnSelected(previousView);
                mListener.onTabSelected((TextView) v);
                previousView = (TextView) v;
            }
        });
        labelList.add(tv);
        addView(tv);
    }

    public void selectTab(int position){
        // An index with no child is ignored.
        if(getChildAt(position) != null)
            getChildAt(position).performClick();
    }


}
