// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout.attr;

import android.view.View;
import android.view.ViewGroup;

/** Layout height in design pixels, scaled by the screen height. */
public class HeightAttr extends AutoAttr {

    public HeightAttr(int pxVal, int baseWidth, int baseHeight) {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected boolean defaultBaseWidth() {
        return false;
    }

    @Override
    public void apply(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = scaledValue();
        }
    }
}
