/*
 * Shows the user's orders in three tabs (booked, in use, finished). Each tab has its own fragment
 * in fragment_content. The activity reuses the activity_my_message layout and replaces its tab
 * labels in initView. A tab tap goes through setSelection, which hides every fragment created so
 * far and then adds or shows the chosen one, all in one transaction. Fragments are created on
 * first use and tagged, so a recreated activity finds the restored instances by tag instead of
 * adding duplicates. setSelected keeps the label highlight and the underline in step with the
 * chosen tab.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragmentActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;

/**
 * 我的订单的Activity
 */
public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RelativeLayout rlLeft;
    private TextView tvOrder, tvUsering, tvFinished;
    private View line1,line2,line3;
    /**
     * Each tab fragment stays null until its tab is first shown or a restored instance is found by
     * tag. A null field means there is nothing to hide and a new fragment must be added.
     */
    private OrderBookingFragment bookingFragment;
    private OrderUsingFragment usingFragment;
    private OrderFinishedFragment finishedFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_message);

        initView();

        initListener();

    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        rlLeft.setVisibility(View.VISIBLE);
        titleBar.setTitle_text("我的订单");

        tvOrder = (TextView) findViewById(R.id.tv_no_paying);
        tvOrder.setText("已预订");
        tvUsering = (TextView) findViewById(R.id.tv_finish_pay);
        tvUsering.setText("正在使用");
        tvFinished = (TextView) findViewById(R.id.tv_finished);
        tvFinished.setText("已完成");

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        // 重建时取回已恢复的Fragment，避免重复添加
        bookingFragment = (OrderBookingFragment) getSupportFragmentManager().findFragmentByTag("noPayingFragment");
        // These tag strings must match the ones passed to transaction.add in setSelection.
        // Otherwise a restored fragment is missed and a second copy is added over it.
        usingFragment = (OrderUsingFragment) getSupportFragmentManager().findFragmentByTag("finishPayingFragment");
        finishedFragment = (OrderFinishedFragment) getSupportFragmentManager().findFragmentByTag("finishedFragment");

        // This runs after the tag lookups, so on recreation the restored booked fragment is shown
        // rather than added again. The booked tab is selected on every creation.
        setSelection(0);
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        tvOrder.setOnClickListener(this);
        tvUsering.setOnClickListener(this);
        tvFinished.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the three tab labels are handled; a click from any other view changes nothing.
        switch (v.getId()) {
            // 已预订
            case R.id.tv_no_paying:
                setSelection(0);
                break;
            // 正在使用
            case R.id.tv_finish_pay:
                setSelection(1);
                break;
            // 已完成
            case R.id.tv_finished:
                setSelection(2);
                break;
        }

    }

    /**
     * 设置页面状态
     */
    private void setSelection(int index) {
        // Hiding and then showing or adding happen in one commit. For example, the first switch
        // from tab 0 to tab 2 hides bookingFragment and adds finishedFragment. A later switch back
        // only shows bookingFragment again, so its state is kept.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 先隐藏所有的fragmnet
        hideFragment(transaction);

        // An index outside 0 to 2 matches no case, so the transaction begun above is never
        // committed and nothing changes.
        switch (index) {
            case 0:
                setSelected(tvOrder, line1);
                if (bookingFragment == null) {
                    bookingFragment = new OrderBookingFragment();
                    // The new fragment is added visible, so no show() call is needed. Its tag is
                    // what initView uses later to recover it.
                    transaction.add(R.id.fragment_content, bookingFragment, "noPayingFragment");
                } else {
                    transaction.show(bookingFragment);
                }

                transaction.commit();
                break;
            case 1:
                setSelected(tvUsering, line2);
                if (usingFragment == null) {
                    usingFragment = new OrderUsingFragment();
                    transaction.add(R.id.fragment_content, usingFragment, "finishPayingFragment");
                } else {
                    transaction.show(usingFragment);
                }

                transaction.commit();
                break;
            case 2:
                setSelected(tvFinished, line3);
                if (finishedFragment == null) {
                    finishedFragment = new OrderFinishedFragment();
                    transaction.add(R.id.fragment_content, finishedFragment, "finishedFragment");
                } else {
                    transaction.show(finishedFragment);
                }

                transaction.commit();
                break;
        }

    }

    /**
     * 隐藏所有的fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Fragments not yet created are skipped. Hiding the fragment that is about to be shown
        // does no harm, because show() later in the same transaction makes it visible again.
        if (bookingFragment != null) {
            transaction.hide(bookingFragment);
        }
        if (usingFragment != null) {
            transaction.hide(usingFragment);
        }
        if (finishedFragment != null) {
            transaction.hide(finishedFragment);
        }
    }

    /**
     * All three tabs are cleared before one is marked, so exactly one label is selected and one
     * underline is visible. INVISIBLE rather than GONE keeps the hidden underlines taking up
     * space, so the tab row does not shift.
     */
    private void setSelected(View view, View lineView) {
        tvOrder.setSelected(false);
        tvUsering.setSelected(false);
        tvFinished.setSelected(false);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);

        view.setSelected(true);
        lineView.setVisibility(View.VISIBLE);
    }
}
