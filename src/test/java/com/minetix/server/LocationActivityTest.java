/*
 * Tests for LocationActivity: the map-mode and location toggles, the text showing the current
 * location, the map marker, and the step to AddLocationActivity. The helper that reports a GPS
 * location is also used by the other test classes. It goes through Robolectric's LocationManager
 * shadow and idles the main looper, so the screen has handled the location by the time it returns.
 * Private fields of the map overlay are read by reflection to check which marker icon is shown.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class LocationActivityTest extends AppTest {
    /**
     * n is static, so the timestamps keep rising across all the tests that run in the same JVM.
     */
    private static long n;

    // the device reports a GPS fix; fixes are a minute apart for the location manager
    static void fix(double lat, double lon, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setElapsedRealtimeNanos(++n * 60_000_000_000L);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        // Idling delivers the location callback before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id that the ImageView's drawable was made from; the lamp tests use it
     * too.
     */
    static int img(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the field
     * must be declared on that exact class.
     */
    private static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    private static BaiduMap map(LocationActivity a) {
        return ((MapView) a.findViewById(R.id.location_baidu_mapview)).getMap();
    }

    private static String text(LocationActivity a) {
        return ((TextView) a.findViewById(R.id.location_tv_cur_loc)).getText().toString();
    }

    @Test
    public void locationScreen() throws Exception {
        LocationActivity act = Robolectric.buildActivity(LocationActivity.class).setup().get();
        View mode = act.findViewById(R.id.location_iv_mapmode), reloc = act.findViewById(R.id.location_iv_reloction);
        // Before any location has arrived, the new-location button only shows a toast.
        act.findViewById(R.id.location_iv_new_loc).performClick();
        assertEquals("必须等待定位完成", toast());
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map(act).getMapType());
        assertEquals(R.mipmap.map_btn_bkg_on, img(mode));
        mode.performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map(act).getMapType());
        assertEquals(R.mipmap.map_btn_bkg_off, img(mode));
        mode.performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map(act).getMapType());

        assertEquals(R.mipmap.map_btn_bkg_stop_loc, img(reloc));
        reloc.performClick();
        assertEquals("停止定位", toast());
        assertEquals(R.mipmap.map_btn_bkg_start_loc, img(reloc));
        // While location updates are stopped, a reported location leaves the location text empty.
        fix(39.916527, 116.397128, 50);
        assertEquals("", text(act));
        reloc.performClick();
        assertEquals("开始定位", toast());
        assertEquals(R.mipmap.map_btn_bkg_stop_loc, img(reloc));

        fix(39.916527, 116.397128, 50);
        assertTrue(text(act).startsWith("经度 : 116.397128\n纬度 : 39.916527\n"));
        assertTrue(text(act).contains("gps定位成功"));
        // The map holds exactly one overlay, the marker of the current position.
        assertEquals(1, map(act).getOverlays().size());
        act.findViewById(R.id.location_iv_new_loc).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AddLocationActivity.class.getName(), next.getComponent().getClassName());
        // The location is passed to AddLocationActivity as a parcelable BDLocation under
        // "extra_data".
        BDLocation loc = next.getParcelableExtra("extra_data");
        assertEquals(39.916527, loc.getLatitude(), 0);
    }

    @Test
    public void smoothsSmallMovesOnly() throws Exception {
        LocationActivity act = Robolectric.buildActivity(LocationActivity.class).setup().get();
        int mark = R.mipmap.icon_openmap_mark, focused = R.mipmap.icon_openmap_focuse_mark;
        // Two identical locations show the plain marker.
        fix(30, 120, 0);
        fix(30, 120, 0);
        assertEquals(mark, icon(act));
        // score = sum of weight * metres / elapsed ms / 1000 over the kept fixes (0.1 and 0.2 here);
        // 73 m a second later scores 2.2e-5, inside (1e-5, 5e-5) for anything from 0.44 to 2.2 s
        Thread.sleep(1000);
        // After the small move the marker switches to the focused icon and the shown latitude is
        // the mean of the two readings, (30 + 30.000657) / 2.
        fix(30.000657, 120, 0);
        assertEquals(focused, icon(act));
        assertTrue(text(act), text(act).contains("纬度 : " + (30 + 30.000657) / 2 + "\n"));
        // A move of one degree of latitude scores far above the upper bound, so the new latitude
        // is shown as it is, without averaging, and the plain marker comes back.
        fix(31, 120, 0);
        assertEquals(mark, icon(act));
        assertTrue(text(act).contains("纬度 : 31.0\n"));
    }

    private static int icon(LocationActivity a) throws Exception {
        assertEquals(1, map(a).getOverlays().size());
        // Checks that there is a single overlay, then reads the resource id of its icon by
        // reflection.
        return (Integer) get(get(map(a).getOverlays().get(0), "icon"), "resourceId");
    }
}
