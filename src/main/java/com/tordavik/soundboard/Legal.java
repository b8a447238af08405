/*
 * Shows three tabbed legal pages (EULA, privacy policy and licenses) in a view pager tied to a
 * TabLayout. The saved theme choice is applied before the layout is inflated, and the toolbar's
 * home button closes the activity.
 */
package com.tordavik.soundboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tordavik.fortnite.R;
import com.tordavik.soundboard.legal.EulaFragment;
import com.tordavik.soundboard.legal.LicensesFragment;
import com.tordavik.soundboard.legal.PrivacyPolicyFragment;

import java.util.ArrayList;
import java.util.List;

public class Legal extends AppCompatActivity
{
	ViewPager viewPager;
	TabLayout tabLayout;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView so the inflated views use its attributes;
		// a stored value other than 0, 1 or 2 keeps the manifest's theme.
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		int theme = prefs.getInt("theme", 0); //0 = Light
		if (theme == 0) setTheme(R.style.AppThemeLight);
		else if (theme == 1) setTheme(R.style.AppThemeDark);
		else if (theme == 2) setTheme(R.style.AppThemeBlack);

		setContentView(R.layout.legal_layout);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Not null here because setSupportActionBar was just given the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Adds a back button to the toolbar

		viewPager = findViewById(R.id.viewpager);
		// The pager gets its adapter before setupWithViewPager so the tabs are created from the
		// adapter's page titles.
		setupViewPager(viewPager);

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupViewPager(ViewPager viewPager)
	{
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// The order of these calls is the tab order; each fragment is paired with the title added
		// in the same call.
		adapter.addFragment(new EulaFragment(), "EULA");
		adapter.addFragment(new PrivacyPolicyFragment(), getResources().getString(R.string.privacy_policy_text));
		adapter.addFragment(new LicensesFragment(), getResources().getString(R.string.licenses));
		viewPager.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home: //action bar back button
				// Finishing returns to whatever activity started this one.
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Pager adapter backed by two lists that addFragment appends to together, so index i in each
	 * describes the same page.
	 */
	static class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount()
		{
			// The page count comes from the fragment list, which always has the same size as the
			// title list.
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

}
