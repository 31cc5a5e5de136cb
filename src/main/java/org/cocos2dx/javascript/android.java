/*
 * Static helpers that act on the current Cocos2d-x activity, fetched from Cocos2dxHelper on every
 * call. They open the dialer, a browser or another app through intents, and set the screen
 * orientation. They also read the device id, clipboard text, installed packages, app version data
 * and VPN state. No state is kept between calls, and each method needs an activity to exist when
 * it runs. getVersionName builds on getPackageName, so a failed lookup there makes its own lookup
 * throw.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class android {

    public static void callphone(String number){
        // ACTION_DIAL only opens the dialer with the number filled in from the tel: URI; the user
        // still has to place the call.
        Intent phoneIntent =  new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:"+number));
        Cocos2dxHelper.getActivity().startActivity(phoneIntent);
    }
    /**
     * 获取唯一身份 Id
     */
    public static String getAndroidId(){
        // The result is the ANDROID_ID followed directly by Build.SERIAL with no separator; a null
        // part is appended as the text "null" by Java string concatenation.
        String androidId=Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial=Build.SERIAL;
        return androidId+serial;
    }

    /**
     * 获取渠道Id
     */
    public static String getChannelId(){
        return "100";
    }

    /**
     * Only the first item of the primary clip is read, as text. An absent or empty clip, or an
     * item without text, yields "".
     */
    public static String getClipboard() {
        ClipboardManager cmb = (ClipboardManager)Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb.hasPrimaryClip()) {
            ClipData cd = cmb.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                return item.getText() == null ? "" : item.getText().toString();
            }
        }
        return "";
    }

    public static String getInstalledPackages(String packageName) {
        // The answer is a string flag, "1" if installed and "0" otherwise, and a null or empty
        // name always gives "0".
        if (packageName == null || packageName.isEmpty())
            return "0";
        PackageManager pm = Cocos2dxHelper.getActivity().getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos == null || packageInfos.isEmpty())
            return "0";
        // This is a linear scan that compares exact package names, so it stops at the first match.
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageName.equals(packageInfos.get(i).packageName))
                return "1";
        }
        return "0";

    }
    public static synchronized String getPackageName() {
        String packageName;
        try {
            // The app's own package name is looked up through its PackageInfo; any exception is
            // printed and turned into "".
            PackageManager pm=Cocos2dxHelper.getActivity().getPackageManager();
            PackageInfo packageInfo=pm.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),0);
            packageName= packageInfo.packageName;
        }catch (Exception e){
            e.printStackTrace();
            packageName="";
        }
        return packageName;
    }
    /**获取当前版本号*/
    public static int getVersionCode(){
        // The result stays 0 when the package lookup throws, so 0 means either a failure or a real
        // version code of 0.
        int versionCode=0;

        try {
            PackageManager pm=Cocos2dxHelper.getActivity().getPackageManager();
            PackageInfo packageInfo=pm.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),0);
            versionCode= packageInfo.versionCode;
        }catch (Exception e){
            e.printStackTrace();
            versionCode=0;
        }
        return versionCode;
    }
    public static String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager pm=Cocos2dxHelper.getActivity().getPackageManager();
        String  packageName=getPackageName();
        // If getPackageName returned "" after a failure, this lookup throws NameNotFoundException
        // out of the method. The value returned at the end is this versionName.
        String versionName=pm.getPackageInfo(packageName,0).versionName;
        PackageInfo packageInfo;

        try {
            packageInfo = pm.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs){
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(sign.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return  versionName;
    }

    public static boolean isVpn(){
        ConnectivityManager cm =(ConnectivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True while the VPN network is connected or still connecting; false when there is none.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnectedOrConnecting();
    }



    public static void openWeb(String url){
        // A null or empty url is ignored. Otherwise ACTION_VIEW lets the system pick whichever app
        // handles the URI.
        if(url==null || url.isEmpty()) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        Cocos2dxHelper.getActivity().startActivity(intent);
    }
    public static void screenRotation(boolean enable){
        // true allows either landscape direction, following the sensor; false locks the screen to
        // portrait.
        if(enable){
            Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }
    public static void startActivity(String appPackName){
        // Launches whatever entry activity the package manager reports for the package, if any.
        Intent intent = Cocos2dxHelper.getActivity().getPackageManager().getLaunchIntentForPackage(appPackName);
        if(intent != null)
            Cocos2dxHelper.getActivity().startActivity(intent);

    }
}
