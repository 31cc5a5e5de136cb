/*
 * Robolectric tests for the static bridge methods of the android class. Each test starts the game
 * through its launch intent, calls one method, and checks the effect on shadowed Android services:
 * the started intent, the clipboard, the connectivity state or the requested orientation. The
 * launch in @Before runs onCreate, which registers the activity with Cocos2dxHelper, so every test
 * sees the activity just built.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class androidTest {

    /**
     * Package whose launch intent is resolved, and the name the package lookups are expected to
     * return.
     */
    private static final String PACKAGE = "org.cocos2dx.javascript";
    private Activity activity;

    /** Starts the game as the launcher does: the package's launch intent, then that activity. */
    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives null if the package has no launcher activity; setup then fails on getComponent
        // before any test runs.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so onCreate has run before
        // any test body.
        activity = Robolectric.buildActivity(type, launch).setup().get();
    }

    @Test
    public void gameStartsFromLauncher() {
        assertTrue(activity instanceof AppActivity);
        // The same instance, not merely an equal one: the helper's static reference must be the
        // activity this launch built.
        assertSame(activity, Cocos2dxHelper.getActivity());
    }

    @Test
    public void callphoneOpensDialer() {
        android.callphone("12345");
        // Null when nothing was started, so a missing dial intent ends in an exception rather than
        // a failed assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:12345", intent.getDataString());
    }

    @Test
    public void getAndroidIdJoinsIdAndSerial() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN9");
        // The two values are joined with no separator: "a1b2" + "SN9" gives "a1b2SN9".
        assertEquals("a1b2SN9", android.getAndroidId());
    }

    @Test
    public void getChannelId() {
        assertEquals("100", android.getChannelId());
    }

    @Test
    public void getClipboardReadsFirstItemOrEmpty() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip set, the result is an empty string, not null.
        assertEquals("", android.getClipboard());
        ClipData clip = ClipData.newPlainText("l", "first");
        clip.addItem(new ClipData.Item("second"));
        cm.setPrimaryClip(clip);
        // Only the first item's text counts; "second" is never returned.
        assertEquals("first", android.getClipboard());
        cm.setPrimaryClip(ClipData.newRawUri("l", Uri.parse("content://a/b")));
        // A clip whose first item holds only a URI also gives "", so the URI is not turned into
        // text.
        assertEquals("", android.getClipboard());
    }

    @Test
    public void getInstalledPackagesMatchesExactName() {
        assertEquals("1", android.getInstalledPackages(PACKAGE));
        // A prefix of an installed package name does not match, and an empty name also gives "0".
        assertEquals("0", android.getInstalledPackages("org.cocos2dx"));
        assertEquals("0", android.getInstalledPackages(""));
    }

    @Test
    public void packageNameAndVersions() throws Exception {
        // The package gets one signature before the calls; no assertion below checks it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[] {new Signature("0123abcd")};
        assertEquals(PACKAGE, android.getPackageName());
        assertEquals(1, android.getVersionCode());
        assertEquals("1.0", android.getVersionName());
    }

    @Test
    public void isVpnFollowsVpnNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no VPN network info registered, the result is false.
        assertFalse(android.isVpn());
        NetworkInfo.State[] states = {NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTED,
                NetworkInfo.State.DISCONNECTED};
        for (NetworkInfo.State state : states) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                    null, ConnectivityManager.TYPE_VPN, 0, true, state));
            // CONNECTING counts like CONNECTED, and only DISCONNECTED gives false; the state's
            // name is the failure message, so a failure names the state.
            assertEquals(state.toString(), state != NetworkInfo.State.DISCONNECTED, android.isVpn());
        }
    }

    @Test
    public void openWebViewsUrlUnlessEmpty() {
        android.openWeb("");
        // An empty URL starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        android.openWeb("https://example.com/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }

    @Test
    public void screenRotationLocksOrientation() {
        android.screenRotation(true);
        // true selects sensor landscape, which lets the device use either landscape direction;
        // false fixes portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        android.screenRotation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void startActivityLaunchesPackageEntry() {
        android.startActivity("org.example.absent");
        // A package that is not installed starts nothing and throws nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        android.startActivity(PACKAGE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is the package's launch intent: it names AppActivity and carries the
        // launcher category.
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
