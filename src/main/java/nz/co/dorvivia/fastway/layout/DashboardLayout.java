package nz.co.dorvivia.fastway.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * The dashboard: its buttons in a grid of two columns.
 */
public class DashboardLayout extends GridLayout {

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(2);
	}
}
