/*
 * Covers one-shot location requests and the permission activity in a started GameActivity that
 * already holds the fine-location permission. The listener turns each outcome into a line "seq ok
 * ret lon,lat" or "seq error status". Each location scenario can then be checked as an exact list
 * after idling the main looper past the request's 1000 argument. The permission test opens
 * PermissionActivity with a sequence id, a permission and a request code. It checks that the
 * activity requests the location pair, forwards the answer to lifecycle observers registered with
 * the dispatcher, records the request code for later lookup and finishes.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Location fix and permission request, from the started game. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private GameActivity game;
    private final List<String> results = new ArrayList<>();
    /**
     * Records every call, so the assertions can prove that exactly one report arrived per request.
     */
    private final MSDKPIXGpsListener listener = new MSDKPIXGpsListener() {
        @Override
        public void onSuccess(String seqID, int ret, double longitude, double latitude) {
            results.add(seqID + " ok " + ret + " " + longitude + "," + latitude);
        }

        @Override
        public void onError(String seqID, int status) {
            results.add(seqID + " error " + status);
        }
    };

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Granted up front, so the helper can register with the location service instead of asking
        // for permission.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void oneFixIsReportedOnceAndTheTimeoutOnlyWithoutOne() {
        LocationManager lm = game.getSystemService(LocationManager.class);
        // The request is idled once before the fix is simulated, so that the helper has registered
        // with the location service.
        MSDKPIXGpsHelper.requestLocationUpdates("s1", LocationManager.GPS_PROVIDER, 0, 0, 1000, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(2.5);
        fix.setLatitude(48.5);
        shadowOf(lm).simulateLocation(fix);
        // Idling three seconds runs past the 1000 passed in the request. The single "ok" entry
        // shows that no error follows a fix that was already delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("s1 ok 1 2.5,48.5"), results);

        results.clear();
        // With no fix simulated, the same wait ends in error status 4 for "s2".
        MSDKPIXGpsHelper.requestLocationUpdates("s2", LocationManager.GPS_PROVIDER, 0, 0, 1000, null, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("s2 error 4"), results);

        results.clear();
        // A null provider is answered with status 2 for "s3", without any fix being awaited.
        MSDKPIXGpsHelper.requestLocationUpdates("s3", null, 0, 0, 1000, null, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("s3 error 2"), results);
    }

    @Test
    public void permissionActivityAsksAndHandsTheAnswerToThePlatform() {
        // Clears this static callback before the activity is built.
        MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        final List<String> seen = new ArrayList<>();
        // The observer implements ILifeCycle with empty methods except the permission result,
        // which it logs as "code [permissions] [grants]".
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(new ILifeCycle() {
            public void onCreate(Bundle bundle) { }
            public void onStart() { }
            public void onStop() { }
            public void onResume() { }
            public void onPause() { }
            public void onDestroy() { }
            public void onNewIntent(Intent intent) { }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { }
            public void onSaveInstanceState(Bundle outState) { }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                seen.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
            }
        });
        Intent ask = new Intent(game, PermissionActivity.getClazz())
                .putExtra(PermissionActivity.INTENT_KEY_SEQ_ID, "p1")
                .putExtra(PermissionActivity.INTENT_KEY_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION)
                .putExtra(PermissionActivity.INTENT_KEY_REQ_CODE, 7);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // The Intent names only ACCESS_FINE_LOCATION, but the activity asks for fine and coarse
        // together under request code 7.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        // Answers "granted" for fine and "denied" for coarse. Android's constants are 0 and −1,
        // which is the "[0, −1]" below.
        activity.onRequestPermissionsResult(7, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("7 " + Arrays.toString(request.requestedPermissions) + " [0, -1]"), seen);
        // The request code is also stored under the onRequestPermissionsResult lifecycle method,
        // where it can be read back as a long.
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode",
                JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult.getValue()));
    }
}
