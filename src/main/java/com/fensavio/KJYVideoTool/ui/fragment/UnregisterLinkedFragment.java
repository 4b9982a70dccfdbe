/*
 * Unregistering step that lists strings given through setData in a vertical list, with two
 * buttons. One button exits straight away; the other shows a centred toast from
 * R.string.unregister_info7 first and then exits the same way.
 */
package com.fensavio.KJYVideoTool.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aliyun.svideo.common.utils.ToastUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.adapter.UnregisterLinkedAdapter;
import com.fensavio.KJYVideoTool.callback.UnregisterListener;

import java.util.List;

public class UnregisterLinkedFragment extends Fragment {

    private UnregisterListener listener;
    private RecyclerView rv;
    private Button btThink;
    private Button btDo;

    private UnregisterLinkedAdapter adapter;

    public UnregisterLinkedFragment() {
    }

    public UnregisterLinkedFragment(UnregisterListener listener) {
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
        View view = inflater.inflate(R.layout.fragment_unregister_linked, container, false);
        rv = view.findViewById(R.id.fragment_unregister_linked_rv);
        btThink = view.findViewById(R.id.fragment_unregister_linked_bt_think);
        btDo = view.findViewById(R.id.fragment_unregister_linked_bt_do);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only an adapter made by setData before this point is attached; without one the list
        // stays empty.
        rv.setAdapter(adapter);
        initListener();
    }

    /**
     * Each call builds a new adapter but does not attach it to the list; onViewCreated does that.
     */
    public void setData(List<String> list) {
        adapter = new UnregisterLinkedAdapter(list);
    }

    private void initListener() {
        btThink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.exit();
            }
        });
        btDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast reads its text from the context's resources before exit is called.
                ToastUtils.showInCenter(getContext(), getContext().getResources().getString(R.string.unregister_info7));
                listener.exit();
            }
        });
    }

}
