/*
 * First unregistering step: shows a sentence naming the signed-in user's nickname, opens a web
 * page for the policy text when that text is tapped, and passes control to the host through
 * policyNext when the next button is pressed.
 */
package com.fensavio.KJYVideoTool.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.UserManager;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.UnregisterListener;
import com.fensavio.KJYVideoTool.ui.activity.WebViewActivity;

public class UnregisterPolicyFragment extends Fragment {
    /**
     * Comes from the constructor or, failing that, from a host activity that implements
     * UnregisterListener.
     */
    private UnregisterListener listener;

    private TextView tvName;
    private TextView tvPolicy;
    private Button btNext;

    public UnregisterPolicyFragment() {
    }

    public UnregisterPolicyFragment(UnregisterListener listener) {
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
        View view = inflater.inflate(R.layout.fragment_unregister_policy, container, false);
        tvName = view.findViewById(R.id.fragment_unregister_policy_tv_name);
        tvPolicy = view.findViewById(R.id.fragment_unregister_policy_tv_policy);
        btNext = view.findViewById(R.id.fragment_unregister_policy_bt_next);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The nickname is read from the UserManager singleton each time the view is created, so a
        // changed nickname shows up when the view is built again.
        tvName.setText("将" + UserManager.getInstance().getNickName() + "所绑定的账号注销");
        initListener();
    }

    private void initListener() {
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new WebViewActivity, carrying SchemeConfig.UNREGISTER under
                // the SchemeConfig.TYPE key.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra(SchemeConfig.TYPE, SchemeConfig.UNREGISTER);
                startActivity(intent);
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving to the next step is left to the host through the listener; this screen
                // holds no step state.
                listener.policyNext();
            }
        });
    }
}
