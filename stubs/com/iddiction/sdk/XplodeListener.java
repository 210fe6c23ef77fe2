package com.iddiction.sdk;

/**
 * Stand-in for the Xplode cross-promotion SDK's status listener, as ad services are not rebuilt
 * here. Each callback names the breakpoint it is about.
 */
public interface XplodeListener {
    void onPromotionClosed(String breakpoint);

    /** Returns true when the promotion is shown. */
    boolean onPromotionPresent(String breakpoint);

    void onPromotionPresentCancelled(String breakpoint);

    void onPromotionPresentFailed(String breakpoint);

    void onSDKInitialized(boolean success);
}
