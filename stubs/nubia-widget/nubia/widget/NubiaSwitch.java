// Stand-in for the vendor framework's nubia.widget.NubiaSwitch, which no registry serves: a plain
// on/off switch, android.widget.Switch under that name, for the action bar and the layout.
package nubia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class NubiaSwitch extends Switch {
	public NubiaSwitch(Context context) {
		super(context);
	}

	public NubiaSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
