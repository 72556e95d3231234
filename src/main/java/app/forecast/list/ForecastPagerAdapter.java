/*
 * Supplies a ViewPager2 with fragments from a list the caller builds in advance; the adapter
 * creates none itself. The page count is fixed at four, so the list must hold at least four
 * fragments or a page lookup fails.
 */
package app.forecast.list;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStateAdapter {
    public ArrayList<Fragment> fragments;
    public Context context;

    public ForecastPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<Fragment> fragments, Context context) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.context = context;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
