/*
 * Activity that hosts a watch face page and a settings page in a ViewPager, kept in step with two
 * action bar tabs. Selecting a tab moves the pager, and swiping the pager selects the matching
 * tab. It reports failed data item results with a toast and gives the base activity its Flurry key
 * string.
 */
package co.caldevo.app.ui.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import co.caldevo.app.ui.fragments.SettingsFragment;
import co.caldevo.app.ui.fragments.WatchfaceFragment;
import co.caldevo.library.mobile.ui.activities.SmartWatchActivity;
import co.caldevo.simplistics.watch.face.wear.R;

import com.google.android.gms.wearable.DataApi;

public class MainActivity extends SmartWatchActivity
{
	private ViewPager mViewPager;

	/**
	 * Both tabs share this listener. The tab position is used directly as the pager index, so the
	 * tab order must match the order of the adapter's fragments.
	 */
	private ActionBar.TabListener mTabListener = new ActionBar.TabListener()
	{
		@Override
		public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction)
		{
			mViewPager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction)
		{
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mViewPager = findViewById(R.id.activity_main_view_pager);
		mViewPager.setAdapter(new CustomPagerAdapter(getFragmentManager()));

		// Sends page swipes back to the tab bar; together with the tab listener this keeps the
		// tabs and pages in sync.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					getActionBar().setSelectedNavigationItem(position);
				}
			});

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab 0 is added first and matches adapter index 0, the watch face; tab 1 matches the
		// settings fragment.
		actionBar.addTab(actionBar.newTab().setText("Watchface").setTabListener(mTabListener));
		actionBar.addTab(actionBar.newTab().setText("Settings").setTabListener(mTabListener));
	}

	@Override
	public void onResult(DataApi.DataItemResult dataItemResult)
	{
		// Only failures are shown to the user; successful results are ignored.
		if(!dataItemResult.getStatus().isSuccess())
		{
			Toast.makeText(this,"Couldn't communicate with watch.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected String getFlurryKey()
	{
		return "YOUR_FLURRY_API_KEY";
	}

	/**
	 * Fixed two-page adapter whose fragments are created once, in its constructor. getItem returns
	 * them by index and getCount is always 2, so positions outside 0..1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private class CustomPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		public CustomPagerAdapter(FragmentManager fm)
		{
			super(fm);

			setFragments(new WatchfaceFragment(), new SettingsFragment());
		}

		public void setFragments(Fragment... fragments) {
			this.fragments = fragments;
		}
	}
}
