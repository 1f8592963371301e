package u0;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * Stand-in for Google Analytics' screen-view hit builder (play-services-analytics is not served
 * by any registry), under the name the caller was written against; a() builds the hit.
 */
public class h_2 extends HitBuilders.HitBuilder<h_2> {
    public h_2() {
        set("&t", "screenview");
    }

    public Map<String, String> a() {
        return build();
    }
}
