/*
 * Holds static state that the screens share: one interstitial ad object, a switch for ads, and the
 * index of the image the slideshow preview is on.
 */
package recorder.videomaker.videosong.videoeditor;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * State shared by the screens: the ads and the slideshow preview's place.
 */
public class GllobalItem {

    public static InterstitialAd interstitial;
    /**
     * Index of the image the slideshow preview shows, so play resumes there.
     */
    public static int previewPosition;

    /**
     * Always returns true; the context is not read.
     */
    public static boolean isAdsEnabled(Context context) {
        return true;
    }

    /**
     * Each call replaces the shared interstitial with a new one bound to the given context.
     */
    public static void initAds(Context context) {
        interstitial = new InterstitialAd(context);
    }
}
