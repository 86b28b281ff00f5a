// Stand-in for com.zhy:autolayout (not served by any registry): only what this app calls.
package com.zhy.autolayout;

import android.view.View;

import com.zhy.autolayout.attr.AutoAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * The design-pixel sizes of one child of an auto layout. The parent applies them to the child
 * each time it measures, so an attribute added later takes effect at the next layout pass.
 */
public class AutoLayoutInfo {

    private final List<AutoAttr> attrs = new ArrayList<AutoAttr>();

    /** Adds the attribute, replacing an earlier one of the same kind. */
    public void addAttr(AutoAttr attr) {
        for (int i = attrs.size() - 1; i >= 0; i--) {
            if (attrs.get(i).getClass() == attr.getClass()) {
                attrs.remove(i);
            }
        }
        attrs.add(attr);
    }

    public void fillAttrs(View view) {
        for (AutoAttr attr : attrs) {
            attr.apply(view);
        }
    }
}
