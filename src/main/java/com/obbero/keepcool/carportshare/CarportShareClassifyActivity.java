/*
 * Shows a community's shared parking spots on two tabs, hourly and monthly, each a
 * CarportShareTypeFragment built from the community_id and distance extras. initView reads the
 * extras, takes back any fragments the manager kept under their tags and opens the hourly tab.
 * Later tab taps go through setSelection, which hides both fragments, marks the chosen tab, and
 * either adds its fragment the first time or shows the existing one. Without the community_id
 * extra, initView selects no tab.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragmentActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.utils.StringUtil;

/**
 * Description:分时段，分月段
 */

public class CarportShareClassifyActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView tv_hour;
    private TextView tv_month;
    private View line1;
    private View line2;
    private TitleBar titleBar;
    /**
     * Created on the first visit to its tab and kept, so switching tabs shows the same instance
     * with its state instead of making a new one.
     */
    private CarportShareTypeFragment hour_fragment;
    private CarportShareTypeFragment month_fragment;
    private String community_id;
    private String distance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport_share_classify);
        initView();
        initListener();
    }

    private void initView() {
        titleBar=(TitleBar)findViewById(R.id.title_bar);
        tv_hour=(TextView)findViewById(R.id.tv_hour);
        tv_month=(TextView)findViewById(R.id.tv_month);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        Intent intent = getIntent();
        // CarportShareListFragment puts both extras when an item is clicked; when they are absent,
        // community_id and both fragment fields stay null.
        if (intent.hasExtra("community_id")){
            community_id = intent.getStringExtra("community_id");
            distance = intent.getStringExtra("distance");
            // After a recreate the fragment manager has brought the tabs back under their tags.
            hour_fragment=(CarportShareTypeFragment)getSupportFragmentManager().findFragmentByTag("hour_fragment");
            month_fragment=(CarportShareTypeFragment)getSupportFragmentManager().findFragmentByTag("month_fragment");
            setSelection(1);
        }
    }

    private void initListener() {
        // The title bar reports its clicks to onClick too, but only the two tab ids are handled
        // there.
        titleBar.setTopBarClickListener(this);
        tv_hour.setOnClickListener(this);
        tv_month.setOnClickListener(this);
    }
    /**
     * Index 1 selects the hourly tab and 2 the monthly one; any other index starts a transaction
     * that is never committed, so nothing changes.
     */
    private void setSelection(int index){
        if (!StringUtil.isEmpty(community_id)){
            FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
            // Hiding both first leaves only the chosen fragment visible after the commit.
            hideFragment(fragmentTransaction);
            switch (index){
                case 1:
                    setSelected(tv_hour,line1);
                    if (hour_fragment==null){
                        // The tag given here is the one initView looks up after a recreate.
                        hour_fragment=CarportShareTypeFragment.newInstanse(1,community_id,distance);
                        fragmentTransaction.add(R.id.fragment_content,hour_fragment,"hour_fragment");
                    }else {
                        fragmentTransaction.show(hour_fragment);
                    }
                    fragmentTransaction.commit();
                    break;
                case 2:
                    setSelected(tv_month,line2);
                    if (month_fragment==null){
                        // Same as the hourly case, with type 2 and its own tag.
                        month_fragment=CarportShareTypeFragment.newInstanse(2,community_id,distance);
                        fragmentTransaction.add(R.id.fragment_content,month_fragment,"month_fragment");
                    }else {
                        fragmentTransaction.show(month_fragment);
                    }
                    fragmentTransaction.commit();
                    break;
            }
        }

    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (hour_fragment!=null){
            fragmentTransaction.hide(hour_fragment);
        }
        if (month_fragment!=null){
            fragmentTransaction.hide(month_fragment);
        }
    }

    /**
     * Clears both tabs and underlines, then marks the given pair; callers pass a tab with its own
     * line, e.g. tv_month with line2.
     */
    private void setSelected(View view,View line) {
        tv_hour.setSelected(false);
        tv_month.setSelected(false);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        view.setSelected(true);
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_hour:
                setSelection(1);
                break;
            case R.id.tv_month:
                setSelection(2);
                break;
        }
    }
}
