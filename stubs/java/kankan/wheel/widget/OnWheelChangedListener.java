/*
 * Stand-in for the kankan.wheel library (Android-wheel), which no package registry serves:
 * the listener that WheelView calls when its current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
