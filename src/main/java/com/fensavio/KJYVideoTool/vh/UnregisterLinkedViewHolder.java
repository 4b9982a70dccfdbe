/*
 * Holds one row's text view, looked up once in the constructor, so setData only has to set the
 * text.
 */
package com.fensavio.KJYVideoTool.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fensavio.KJYVideoTool.R;

public class UnregisterLinkedViewHolder extends RecyclerView.ViewHolder {

    private TextView tv;
    public UnregisterLinkedViewHolder(View itemView) {
        super(itemView);
        tv=itemView.findViewById(R.id.item_unregister_linked_tv);

    }
    public void setData(String titleText){
        tv.setText(titleText);
    }
}
