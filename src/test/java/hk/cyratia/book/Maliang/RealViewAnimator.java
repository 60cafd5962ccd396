package hk.cyratia.book.Maliang;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own ViewAnimator shadow swaps the shown child without its in and out
 * animations, so a page flip would never end. This shadow lets the real ViewAnimator run them, as
 * a device does. robolectric.properties names it.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
