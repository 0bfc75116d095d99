package net.soltaria.tenkir;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt, so every screen's ad_layout stays
 * empty. Each screen passes its own ad type.
 */
public class ComAd {
    public ComAd(Activity activity, RelativeLayout layout, int type) {
    }
}
