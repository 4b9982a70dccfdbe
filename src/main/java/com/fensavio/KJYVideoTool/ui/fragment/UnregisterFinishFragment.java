/*
 * Final step of account unregistering: once its view is created it overwrites the stored tku with
 * an empty string, broadcasts the logout action to the app and logs an exposure event. Its one
 * button only calls the listener's exit.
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

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.UnregisterListener;

public class UnregisterFinishFragment extends Fragment {

    /**
     * Comes from the constructor or, failing that, from a host activity that implements
     * UnregisterListener.
     */
    private UnregisterListener listener;

    private Button btFinish;

    public UnregisterFinishFragment() {
    }

    public UnregisterFinishFragment(UnregisterListener listener) {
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
        View view = inflater.inflate(R.layout.fragment_unregister_finish, container, false);
        btFinish = view.findViewById(R.id.fragment_unregister_finish_bt);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so a view built again clears the stored value and sends the
        // logout broadcast again.
        SharedPreferenceUtils.setTku(getContext(), "");
        Intent intent = new Intent("com.fensavio.KJYVideoTool.logout");
        getActivity().sendBroadcast(intent);

        initListener();
        KpmUtil.exposureDpm("218.15.0.0");
    }

    private void initListener() {
        btFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides what exit does; this screen only reports the tap.
                listener.exit();
            }
        });
    }
}
