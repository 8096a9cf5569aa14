/*
 * Hosts three message tabs, each a fragment placed in R.id.fragment_content, and switches between
 * them with hide and show rather than replace. Each fragment is created on its first selection and
 * added with a tag. initView looks each tag up first, so a recreated activity reuses the restored
 * instances. setSelection builds one transaction that hides every existing tab and then adds or
 * shows the chosen one, while setSelected updates the tab text and underline to match.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragmentActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;

public class MyMessageActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView tvNoPaying;
    private TextView tvFinishPay;
    private TextView tvFinished;
    private View line1, line2, line3;
    /**
     * Null until the tab is first chosen or found by its tag; hideFragment and setSelection both
     * treat null as not yet added.
     */
    private MessageNoPayingFragment noPayingFragment;
    private MessageFinishPayingFragment finishPayingFragment;
    private MessageFinishedFragment finishedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvNoPaying = (TextView) findViewById(R.id.tv_no_paying);
        tvFinishPay = (TextView) findViewById(R.id.tv_finish_pay);
        tvFinished = (TextView) findViewById(R.id.tv_finished);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        // 重建时取回已恢复的Fragment，避免重复添加
        noPayingFragment = (MessageNoPayingFragment) getSupportFragmentManager().findFragmentByTag("noPayingFragment");
        finishPayingFragment = (MessageFinishPayingFragment) getSupportFragmentManager().findFragmentByTag("finishPayingFragment");
        finishedFragment = (MessageFinishedFragment) getSupportFragmentManager().findFragmentByTag("finishedFragment");
        // The screen opens on position 1, the tvFinishPay tab, not on the first tab.
        setSelection(1);

    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        tvNoPaying.setOnClickListener(this);
        tvFinishPay.setOnClickListener(this);
        tvFinished.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_no_paying:
                setSelection(0);
                break;
            case R.id.tv_finish_pay:
                setSelection(1);
                break;
            case R.id.tv_finished:
                setSelection(2);
                break;
        }
    }

    /**
     * Positions 0, 1 and 2 map to tvNoPaying, tvFinishPay and tvFinished with line1, line2 and
     * line3. Any other value commits nothing, because commit is called only inside a case.
     */
    private void setSelection(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding every tab before showing one keeps exactly one visible; for example, going from 1
        // to 2 hides finishPayingFragment and adds finishedFragment in the same commit.
        hideFragment(fragmentTransaction);
        switch (position) {
            case 0:
                setSelected(tvNoPaying, line1);
                if (noPayingFragment == null) {
                    noPayingFragment = new MessageNoPayingFragment();
                    // This tag must match the one looked up in initView, or a recreated activity
                    // would add a second copy of the tab.
                    fragmentTransaction.add(R.id.fragment_content, noPayingFragment, "noPayingFragment");
                } else {
                    fragmentTransaction.show(noPayingFragment);
                }
                // commit schedules the transaction; it does not run it at once, so the fragment is
                // attached after this method returns.
                fragmentTransaction.commit();
                break;
            case 1:
                setSelected(tvFinishPay, line2);
                if (finishPayingFragment == null) {
                    finishPayingFragment = new MessageFinishPayingFragment();
                    fragmentTransaction.add(R.id.fragment_content, finishPayingFragment, "finishPayingFragment");
                } else {
                    fragmentTransaction.show(finishPayingFragment);
                }
                fragmentTransaction.commit();
                break;
            case 2:
                setSelected(tvFinished, line3);
                if (finishedFragment == null) {
                    finishedFragment = new MessageFinishedFragment();
                    fragmentTransaction.add(R.id.fragment_content, finishedFragment, "finishedFragment");
                } else {
                    fragmentTransaction.show(finishedFragment);
                }
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Hides each tab that exists; null tabs are skipped because they were never added.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (noPayingFragment != null) {
            fragmentTransaction.hide(noPayingFragment);
        }

        if (finishPayingFragment != null) {
            fragmentTransaction.hide(finishPayingFragment);
        }

        if (finishedFragment != null) {
            fragmentTransaction.hide(finishedFragment);
        }
    }

    /**
     * Clears the selection and underline on all three tabs before marking the chosen pair, so
     * callers pass only the new tab and its line.
     */
    private void setSelected(View view, View line) {
        tvNoPaying.setSelected(false);
        tvFinishPay.setSelected(false);
        tvFinished.setSelected(false);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);
        view.setSelected(true);
        line.setVisibility(View.VISIBLE);
    }
}
