// Stand-in for MPAndroidChart (not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart legend. The charts here keep it switched off, so it is never drawn.
 */
public class Legend extends ComponentBase {
}
