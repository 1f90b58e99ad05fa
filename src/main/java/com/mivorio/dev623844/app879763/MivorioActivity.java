package com.mivorio.dev623844.app879763;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

/**
 * Base of the app's screens: applies the theme and the title bar and action-bar overlay features,
 * sets the layout and title, decides on ads and reports the screen name.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Decides whether a screen shows ads. The ad type "none" never does.
     */
    public static final class AdManager {
        public final boolean shouldShowAds(Context context, String adType) {
            return !"none".equals(adType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        if (isOverlayEnabled()) {
            supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
        }
        if (isTitleBarHidden()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no analytics service: the screen view is only logged.
        Log.i("MivorioActivity", "Screen: " + getAnalyticsName());
    }

    /**
     * Sets the layout and the title, then loads the ads when this screen shows them.
     */
    protected final void initLayout() {
        setLayout();
        setTitle(getActivityTitle());
        if (shouldShowAds()) {
            loadAds();
        }
    }

    /**
     * The manifest's theme for this activity, or else the application's. Public, as the
     * framework's hidden method of the same name is.
     */
    public int getThemeResId() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return getApplicationInfo().theme;
        }
    }

    protected boolean isTitleBarHidden() {
        return false;
    }

    protected boolean isOverlayEnabled() {
        return false;
    }

    public void loadAds() {
    }

    protected abstract void setLayout();

    protected abstract String getActivityTitle();

    protected abstract String getAnalyticsName();

    public abstract String[] getContentClassNames();

    protected abstract boolean shouldShowAds();
}
