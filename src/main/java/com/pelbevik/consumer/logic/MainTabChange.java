/*
 * Keeps the four main-tab fragments in one container and switches between them by showing one and
 * hiding the rest. The constructor creates all four, adds each hidden, then shows the first.
 * setFragments turns a bottom-tab radio id into a position, records that id in the instance and in
 * Global.RADIO_ID, and the getters report the resulting state.
 */
package com.pelbevik.consumer.logic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.fragment.FindFragment;
import com.pelbevik.consumer.fragment.HomeFragment;
import com.pelbevik.consumer.fragment.PersonalInfoFragment;
import com.pelbevik.consumer.fragment.ShoppingCarFragment;

import java.util.ArrayList;

/**
 * 主界面底部导航Fragment生命周期管理器
 */
public class MainTabChange {

    private FragmentManager fm;
    private int containerViewId;
    /**
     * Order defines the tab positions used by setFragments: 0 home, 1 find, 2 cart, 3 personal.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int currentCheckedId;
    private int currentTabIndex;

    public MainTabChange(FragmentManager fm, int containerViewId) {
        super();
        this.fm = fm;
        this.containerViewId = containerViewId;
        initFragments();
    }

    private void initFragments() {
        this.fragments.add(new HomeFragment());
        this.fragments.add(new FindFragment());
        this.fragments.add(new ShoppingCarFragment());
        this.fragments.add(new PersonalInfoFragment());

        // Each fragment is added once and stays attached, so switching tabs only toggles
        // visibility and keeps its state.
        for (Fragment fragment : fragments) {
            fm.beginTransaction().add(containerViewId, fragment).hide(fragment).commit();
        }
        // 0 matches none of the tab ids, so the default branch shows position 0; it also stores 0
        // as the current checked id.
        setFragments(0);
    }

    public void setFragments(int checkId) {
        int pos = 0;
        // Any id not listed, including the home tab id, falls through to position 0.
        switch (checkId) {
            case R.id.rb_search:
                pos = 1;
                break;
            case R.id.rb_car:
                pos = 2;
                break;
            case R.id.rb_mine:
                pos = 3;
                break;
            default:
                break;
        }
        currentCheckedId = checkId;
        Global.RADIO_ID = checkId;
        // Runs one transaction per fragment so exactly the one at pos is shown after all commits.
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == pos) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentTabIndex = pos;
    }

    public int getCurrentCheckedId() {
        return currentCheckedId;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTabIndex);
    }

}
