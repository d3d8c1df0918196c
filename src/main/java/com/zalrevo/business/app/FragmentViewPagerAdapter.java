/*
 * Pager adapter that builds each page's fragment from a FragmentPagerItems list and holds weak
 * references to attached fragments by position, so getPage can return a live fragment without
 * keeping it alive. instantiateItem records the container id and the fragment, and destroyItem
 * drops the entry. notifyDataSetChanged reads the base class's private fragment manager through
 * reflection and looks up each page's fragment by its switcher tag.
 */
package com.zalrevo.business.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zalrevo.business.util.ClassUtil;

import java.lang.ref.WeakReference;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private final FragmentPagerItems pages;
    private final SparseArrayCompat<WeakReference<Fragment>> holder;
    /**
     * Stays 0 until the first instantiateItem call. The tag lookup in notifyDataSetChanged depends
     * on it.
     */
    private int id = 0;//ViewPager 容器id

    public FragmentViewPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
        this.holder = new SparseArrayCompat<>(pages.size());
    }

    public int getCount() {
        return this.pages.size();
    }

    public Fragment getItem(int position) {
        return this.getPagerItem(position).instantiate(this.pages.getContext(), position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        id = container.getId();
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            // The weak reference lets the fragment be garbage collected, after which getPage
            // returns null.
            this.holder.put(position, new WeakReference<>((Fragment) object));
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry first means getPage returns null for a destroyed position, even if
        // the fragment object still exists.
        this.holder.remove(position);
        super.destroyItem(container, position, object);
    }

    public CharSequence getPageTitle(int position) {
        return this.getPagerItem(position).getTitle();
    }

    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * Returns null for positions that were never instantiated, have been destroyed, or whose
     * fragment was collected.
     */
    public Fragment getPage(int position) {
        WeakReference<Fragment> ref = this.holder.get(position);
        return ref != null ? ref.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return this.pages.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        //反射,私有变量
        FragmentManager fm = (FragmentManager) ClassUtil.getPrivateParameter(this, "mFragmentManager");
        for (int i = 0; i < getCount(); i++) {
            // The tag has the form "android:switcher:<containerId>:<position>". For example,
            // container id 2131 and page 1 give "android:switcher:2131:1".
            Fragment fragment = fm.findFragmentByTag("android:switcher:" + id + ":" + i);
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                }
            }
        }
    }
}
