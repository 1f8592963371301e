/*
 * Base for a platform integration. Subclasses must supply creation, restart, Firebase start-up,
 * screen-view reporting, data storage and container lookup. The lifecycle, analytics, game-service
 * and social-photo hooks default to doing nothing, and isEnabled and onActivityResult return
 * false. initApp stores the configuration map that subclasses read through params and replaces a
 * null map with an empty one.
 */
package app.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvira.library.GameServices;

import java.util.HashMap;
import java.util.Map;

public abstract class PlatformHandler {

    /**
     * Passed to initFirebase so that an implementation can call onComplete.
     */
    public interface PlatformCallback {
        public abstract void onComplete();
    };

    protected Map params = new HashMap();

    public abstract void onCreate(Activity activity);

    public void initApp(Activity activity, Map params) {
        this.params = params;
        if ( params == null ) {
            this.params = new HashMap();
        }
    }

    public void initSocialPhotos() { }

    public void onResume(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onStop(Activity activity) { }

    public abstract void onRestart(Activity activity);

    public boolean onActivityResult(Activity activity, int requestCode, int responseCode, Intent intentData) {
        return false;
    }

    public boolean isEnabled() { return false; }

    public abstract void initFirebase(Context context, PlatformCallback onComplete);

    public void initAnalytics(Context context, String userId) { }

    public void initGameServices(Activity activity, GameServices listenerObject) { }

    public abstract void sendGAView(Context context, String screenName);

    public void sendGAEvent(Context context, String category, String action, String label, long value) { }

    public void sendGAMetric(Context context, int level, String levelName) { }

    public void sendGAMarketPurchase(Context context, String price, String currencyCode, String storeId, String productName, double revenue) { }

    public abstract void storeData(Context context, String key, byte[] data);

    public abstract String containerStringForKey(Context context, String key);
}
