// Stand-in for the kankan android-wheel widget (not served by any registry): what a WheelView asks of its adapter.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** 第 index 项的视图 */
	View getItem(int index, View convertView, ViewGroup parent);

	/** 列表两端以外的空位视图，可为 null */
	View getEmptyItem(View convertView, ViewGroup parent);
}
