/*
 * Callbacks telling a listener which premium-screen fragment just became visible.
 */
package com.ixdavan.getebooks.Utils;

public interface PremiumChangeListener {
    void onFeatureFragmentVisible(int index);
    void onPremiumSelectionFragmentVisible();
    void onFeatureTitleFragmentVisible();
}
