/*
 * Shows the last confirmation before account deletion, with two buttons that report to an
 * UnregisterListener: one calls exit, the other unregister. The listener comes from the
 * constructor or, when the system rebuilds the fragment through the empty constructor, from the
 * host activity in onAttach. The buttons are found in onCreateView and wired in onViewCreated.
 */
package com.fensavio.KJYVideoTool.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.UnregisterListener;

/**
 * 注销前的最后确认
 */
public class UnregisterConfirmFragment extends Fragment {

    private UnregisterListener listener;

    private Button btThink;
    private Button btDo;

    /**
     * The system needs this constructor to recreate the fragment after state loss; the listener is
     * then taken in onAttach.
     */
    public UnregisterConfirmFragment() {
    }

    public UnregisterConfirmFragment(UnregisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Made again by the system through the empty constructor: the host activity listens.
        if (listener == null && context instanceof UnregisterListener) {
            listener = (UnregisterListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unregister_confirm, container, false);
        btThink = view.findViewById(R.id.fragment_unregister_confirm_bt_think);
        btDo = view.findViewById(R.id.fragment_unregister_confirm_bt_do);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are wired only after the view exists, since the buttons are found in
        // onCreateView.
        initListener();
    }

    private void initListener() {
        btThink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btThink hands control back to the listener without unregistering.
                listener.exit();
            }
        });
        btDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.unregister();
            }
        });
    }
}
