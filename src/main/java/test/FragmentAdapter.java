/*
 * Supplies the pager's pages as fragments: position i builds a new ImageFragment from data1's i-th
 * entry and data2's i-th entry (or null when data2 is null), and data1's size sets the page count.
 */
package test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
	
	List<Integer> data1 ;
	List<String> data2 ;
	public FragmentAdapter(FragmentManager fm,List<Integer> data1,List<String> data2) {
		super(fm);
		this.data1 = data1;
		this.data2 = data2;
	}

	@Override
	public Fragment getItem(int position) {
		return new ImageFragment(data1.get(position),data2==null?null:data2.get(position));
	}

	@Override
	public int getCount() {
		return data1.size();
	}

}
