/*
 * Switches between the personal and company parking panels inside R.id.fragment_content, using two
 * tab labels with underline views. Both child fragments live in the activity's fragment manager
 * under fixed tags. initView looks them up first so existing instances are reused rather than
 * added again, then picks the first tab from the "type" argument. Each switch hides both children,
 * then adds or shows the chosen one in a single transaction.
 */
package com.obbero.keepcool.mycarport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;

public class MyCarportFragment extends BaseFragment implements View.OnClickListener{

    private TextView tvPersonalParking;
    private TextView tvCompanyParking;
    private PersonalParkingFragment personalParkingFragment;
    private CompanyParkingFragment companyParkingFragment;
	private View linePersonal;
	private View lineCompany;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_carport, null);
        initView();
        initListener();
        return rootView;
    }

    private void initView() {
        tvPersonalParking = (TextView) rootView.findViewById(R.id.tv_personal_parking);
        tvCompanyParking = (TextView) rootView.findViewById(R.id.tv_company_parking);
        linePersonal = rootView.findViewById(R.id.line1);
        lineCompany = rootView.findViewById(R.id.line2);
        // A null result means the child was never added; setSelection then creates it and adds it
        // under the same tag.
        personalParkingFragment = (PersonalParkingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("personalParkingFragment");
        companyParkingFragment = (CompanyParkingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("companyParkingFragment");
        // Requires arguments containing "type": 0 opens the personal tab and any other value opens
        // the company tab.
        if (getArguments().getInt("type") == 0) {
            setSelection(0);
        } else {
            setSelection(1);
        }
    }

    private void initListener() {
        tvPersonalParking.setOnClickListener(this);
        tvCompanyParking.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_personal_parking:
                setSelection(0);
                break;
            case R.id.tv_company_parking:
                setSelection(1);
                break;
        }
    }

    private void setSelection(int index) {
        // Both children are hidden first, then the chosen one is shown or added, so only one panel
        // is visible after the commit.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        hideFragment(fragmentTransaction);
        switch (index) {
            case 0:
                setSelected(tvPersonalParking,linePersonal);
                if (personalParkingFragment == null) {
                    personalParkingFragment = new PersonalParkingFragment();
                    fragmentTransaction.add(R.id.fragment_content, personalParkingFragment, "personalParkingFragment");
                } else {
                    fragmentTransaction.show(personalParkingFragment);
                }
                // commitAllowingStateLoss lets the switch commit even after the activity's state
                // is saved, though the change is then not kept in that saved state.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case 1:
                setSelected(tvCompanyParking, lineCompany);
                if (companyParkingFragment == null) {
                    companyParkingFragment = new CompanyParkingFragment();
                    fragmentTransaction.add(R.id.fragment_content, companyParkingFragment, "companyParkingFragment");
                } else {
                    fragmentTransaction.show(companyParkingFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }

    }

    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (personalParkingFragment != null) {
            fragmentTransaction.hide(personalParkingFragment);
        }
        if (companyParkingFragment != null) {
            fragmentTransaction.hide(companyParkingFragment);
        }
    }

    /**
     * Clears the selected state and underline of both tabs before marking the given label and
     * showing its line, so the previously selected tab does not matter.
     */
    private void setSelected(View view, View line) {
        tvPersonalParking.setSelected(false);
        tvCompanyParking.setSelected(false);
        linePersonal.setVisibility(View.INVISIBLE);
        this.lineCompany.setVisibility(View.INVISIBLE);
        view.setSelected(true);
        line.setVisibility(View.VISIBLE);
    }
}
