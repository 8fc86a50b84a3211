package com.torlelor.uconnectmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import com.torlelor.localservers.DealerLocatorServer;
import com.torlelor.localservers.WeatherServer;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.contacts.PhoneProviders;

import java.time.Duration;

/**
 * The start (README): launches the manifest's launcher activity as the system does, with the
 * permissions the manifest asks for granted, lets the app run (main looper and its own threads),
 * follows the activities it starts and prints the screen it reaches: activity, fragments and
 * visible texts. Kept out of the regular test run (pom: surefire excludes it unless -Dtest names it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class StartRunner {
    /** -Dcar=true: the car is paired and its head unit on, on a phone that has been on board before. */
    private static final boolean CAR = Boolean.getBoolean("car");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(info.requestedPermissions);
        PhoneProviders.installSample();
        // the local stand-ins of the weather and dealer-locator services, and a position for the phone
        new WeatherServer().start(Uri.parse(app.getString(R.string.weather_base_url)).getPort());
        DealerLocatorServer.withSampleWorkshops().start(Uri.parse(app.getString(R.string.dealer_locator_base_url)).getPort());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.07);
        here.setLongitude(7.68);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // the phone's rear and front cameras and its shared storage (Capture moments)
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 48000, 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (CAR) {
            CarHost.plugIn(app);
            CarHost.onBoardBefore(app);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);

        Activity current = null;
        // Each round starts one activity and runs the app for a while; the splash moves on by a timer.
        for (int round = 0; intent != null && round < 10; round++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            current = controller.setup().get();
            intent = runAndNextActivity(current, shadowApp);
        }
        print(current);
    }

    /** Runs the main looper for 5 s of app time (threads of the app get real time to answer). */
    private static Intent runAndNextActivity(Activity activity, ShadowApplication shadowApp) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            if (CAR) {
                // the link to the car runs in real time
                Thread.sleep(15);
                CarHost.startServices(activity.getApplication());
            }
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("=== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + " ===\n");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.append("fragment: ").append(f.getClass().getName()).append('\n');
            }
        }
        texts(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("text: ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
