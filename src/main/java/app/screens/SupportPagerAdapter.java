/*
 * A FragmentPagerAdapter with two pages. Position 0 shows StatsFragment under firstTitle, and
 * position 1 shows StatsWeightFragment under secondTitle. Any other position yields null for both
 * the fragment and the title, and getCount keeps the pager to positions 0 and 1.
 */
package app.screens;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import drink.water.StatsFragment;
import drink.water.StatsWeightFragment;

public class SupportPagerAdapter extends FragmentPagerAdapter {

        private String firstTitle;
        private String secondTitle;


       public SupportPagerAdapter(FragmentManager fm,String firstTitle,String secondTitle) {
            super(fm);
           this.firstTitle = firstTitle;
           this.secondTitle = secondTitle;

       }

        @Override
       public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // FragmentPagerAdapter asks for a page only when its fragment is not already
                    // held by the FragmentManager. A new instance is built here only in that case.
                    return new StatsFragment();
                case 1:
                    return new StatsWeightFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return firstTitle;
                case 1:
                    return secondTitle;
                default:
                    return null;
            }
        }
    }
