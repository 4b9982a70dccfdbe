/*
 * Runs an account-deletion flow inside one container, showing one of four fragments at a time:
 * policy, linked, confirm and finish. The fragments are built once and swapped by their index in
 * fragmentList, and currentPosition records which one is shown. A subscriptions request starts in
 * onCreate. policyNext waits for that request to answer, then shows the linked step if
 * subscriptions came back and the confirm step if not. back() returns to the policy step or closes
 * the screen. unregister() shows the finish step on a true answer; otherwise it sends the user to
 * ContactActivity.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.UnregisterListener;
import com.fensavio.KJYVideoTool.presenter.UnregisterPresenter;
import com.fensavio.KJYVideoTool.ui.fragment.UnregisterConfirmFragment;
import com.fensavio.KJYVideoTool.ui.fragment.UnregisterFinishFragment;
import com.fensavio.KJYVideoTool.ui.fragment.UnregisterLinkedFragment;
import com.fensavio.KJYVideoTool.ui.fragment.UnregisterPolicyFragment;

import java.util.ArrayList;
import java.util.List;

public class UnregisterActivity extends AppCompatActivity implements UnregisterListener {

    private ImageButton ibBack;

    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Fixed order: index 0 policy, 1 linked, 2 confirm, 3 finish. currentPosition and every
     * replace call index into this list.
     */
    private List<Fragment> fragmentList;

    private UnregisterPresenter presenter;
    private List<String> dataList;

    /**
     * Stays false until the subscriptions request answers, by success or error. policyNext returns
     * early before then, so taps on the policy step are ignored while the request is in flight.
     */
    private boolean requestFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapterUtils.adapterWidth(this, getApplication());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_unregister);
        ibBack = findViewById(R.id.activity_unregister_ib_back);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        UnregisterPolicyFragment policyFragment = new UnregisterPolicyFragment(this);
        UnregisterLinkedFragment linkedFragment = new UnregisterLinkedFragment(this);
        UnregisterConfirmFragment confirmFragment = new UnregisterConfirmFragment(this);
        UnregisterFinishFragment finishFragment = new UnregisterFinishFragment(this);

        fragmentList = new ArrayList<>();
        fragmentList.add(policyFragment);
        fragmentList.add(linkedFragment);
        fragmentList.add(confirmFragment);
        fragmentList.add(finishFragment);

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Only the policy step is added at start. Later steps come in through replace, which swaps
        // out whatever fragment sits in the container.
        ft.add(R.id.activity_unregister_fl_container, policyFragment);
        ft.commit();
    }

    private void initData() {
        presenter = new UnregisterPresenter();
        presenter.requestSubscriptions(new AlivcOkHttpClient.HttpCallBack<List<String>>() {
            @Override
            public void onError(String msg) {
                // An error still unlocks policyNext. dataList stays null, so the flow then goes to
                // the confirm step.
                requestFlag = true;
            }

            @Override
            public void onSuccess(BaseModel<List<String>> baseModel) {
                requestFlag = true;
                // The linked fragment may get the list before it is shown, because fragmentList
                // holds the same instances that are later put into the container.
                dataList = baseModel.getData();
                ((UnregisterLinkedFragment)fragmentList.get(1)).setData(dataList);
            }
        });
    }

    private void initListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Starts at 0 to match the policy fragment added in initView.
     */
    private int currentPosition = 0;

    /**
     * Steps 1 and 2 both go back to the policy step, while steps 0 and 3 close the activity. For
     * example, from the confirm step (2) the position becomes 0 and the policy fragment replaces
     * it.
     */
    private void back() {
        switch (currentPosition) {
            case 0:
                finish();
                break;
            case 1:
            case 2:
                currentPosition = 0;
                break;
            case 3:
                finish();
                break;
            default:
                break;
        }

        ft = fm.beginTransaction();
        ft.replace(R.id.activity_unregister_fl_container, fragmentList.get(currentPosition));
        ft.commit();
    }

    @Override
    public void policyNext() {
        if (!requestFlag) {
            return;
        }
        ft = fm.beginTransaction();
        // Example: a list of two subscriptions gives index 1 (linked); a null or empty list skips
        // to index 2 (confirm).
        if (dataList != null && dataList.size() != 0) {
            currentPosition = 1;
            ft.replace(R.id.activity_unregister_fl_container, fragmentList.get(1));
        } else {
            currentPosition = 2;
            ft.replace(R.id.activity_unregister_fl_container, fragmentList.get(2));
        }
        ft.commit();
    }

    @Override
    public void exit() {
        Intent intent = new Intent(this, MainActivity.class);
        // Opens MainActivity with the EXIT_MAIN extra. This activity does not call finish itself
        // here.
        intent.putExtra(MainActivity.EXIT_MAIN, MainActivity.EXIT_MAIN_DEFAULT_VALUE);
        startActivity(intent);
    }

    @Override
    public void unregister() {
        presenter.unregister(new AlivcOkHttpClient.HttpCallBack<Boolean>() {
            @Override
            public void onSuccess(BaseModel<Boolean> baseModel) {
                // getData() is unboxed here. True means the account was removed, so the finish
                // step (index 3) is shown.
                if (baseModel.getData()) {
                    currentPosition = 3;
                    ft = fm.beginTransaction();
                    ft.replace(R.id.activity_unregister_fl_container, fragmentList.get(currentPosition));
                    ft.commit();
                } else {
                    // A false answer is handled like onError: the same toast and a hand-off to
                    // ContactActivity with inType 1.
                    ToastUtils.showInCenter(UnregisterActivity.this, getResources().getString(R.string.unregister_info8));
                    // 前往人工客服
                    Intent intent = new Intent(UnregisterActivity.this, ContactActivity.class);
                    intent.putExtra("inType", 1);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showInCenter(UnregisterActivity.this, getResources().getString(R.string.unregister_info8));
                // 前往人工客服
                Intent intent = new Intent(UnregisterActivity.this, ContactActivity.class);
                intent.putExtra("inType", 1);
                startActivity(intent);
            }
        });
    }

}
