/*
 * Opens an app store page for a given package by building an ACTION_VIEW intent from a channel
 * name. Two static tables drive it: sMarketMap maps channel keys to the package of the store app
 * to target, and sSuffixMap maps channel keys to a package-name suffix used to rewrite the target
 * package id. launchAppDetailsPage first tries a store tied to the channel. If that gives no URI,
 * it probes installed stores with appInstalled, and as a last step it runs a generic market search
 * by app name. Any exception along the way also ends in that search.
 */
package com.zeus.core.impl.common.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppMarketHelper {

    private static final String TAG = AppMarketHelper.class.getName();

    /**
     * Maps a channel key to a store package. Several keys share one store, so values repeat, and
     * the map is read both by key and by iterating its entries.
     */
    private static Map<String,String> sMarketMap = new HashMap<>();
    /**
     * Maps a channel key to the suffix that replaces the last dot segment of the package id.
     * containsValue on this map also decides whether a package id already ends in a known suffix
     * that may be swapped.
     */
    private static Map<String,String> sSuffixMap = new HashMap<>();

    static {
        sMarketMap.put("oppo","com.oppo.market");
        sMarketMap.put("opposerving","com.oppo.market");
        sMarketMap.put("oppofree","com.oppo.market");
        sMarketMap.put("oppoapp","com.oppo.market");

        sMarketMap.put("huawei","com.huawei.appmarket");
        sMarketMap.put("huaweiapp","com.huawei.appmarket");

        sMarketMap.put("vivo","com.bbk.appstore");
        sMarketMap.put("vivoserving","com.bbk.appstore");
        sMarketMap.put("vivoapp","com.bbk.appstore");
        sMarketMap.put("vivoonline","com.bbk.appstore");
        sMarketMap.put("vivofree","com.bbk.appstore");

        sMarketMap.put("xiaomi","com.xiaomi.market");
        sMarketMap.put("mifree","com.xiaomi.market");
        sMarketMap.put("miofficial","com.xiaomi.market");

        sMarketMap.put("jinli","com.gionee.aora.market");
        sMarketMap.put("jinlionline","com.gionee.aora.market");

        sMarketMap.put("meizu","com.meizu.mstore");
        sMarketMap.put("meizusingle","com.meizu.mstore");

        sMarketMap.put("uc","cn.ninegame.gamemanager");
        sMarketMap.put("ucsingle","cn.ninegame.gamemanager");

        sMarketMap.put("ysdk", "com.tencent.android.qqdownloader");

        sMarketMap.put("lenovosingle","com.lenovo.leos.appstore");

        sMarketMap.put("baidu","com.baidu.appsearch");
        sMarketMap.put("baidusingle","com.baidu.appsearch");

        sMarketMap.put("qihoo","com.qihoo.appstore");
        sMarketMap.put("qihoosingle","com.qihoo.appstore");

        sMarketMap.put("samsung","com.sec.android.app.samsungapps");
        sMarketMap.put("samsungonline","com.sec.android.app.samsungapps");

        sMarketMap.put("nubia","cn.nubia.neostore");
        sMarketMap.put("nubiasingle","cn.nubia.neostore");

        sMarketMap.put("meitu","com.android.meitu.appstore");
        sMarketMap.put( "letv", "com.letv.games");
        sMarketMap.put( "dushulang", "cn.dream.android.appstore");
        sMarketMap.put( "bubugao", "com.eebbk.bbkmiddlemarket");
        //taptap 渠道
        sMarketMap.put("taptap", "com.taptap");
        //锤子渠道
        sMarketMap.put("chuizi","com.smartisan.appstore");
    }

    static {
        sSuffixMap.put("oppo", ".nearme.gamecenter");
        sSuffixMap.put("oppoapp", ".nearme.gamecenter");
        sSuffixMap.put("opposerving", ".astore.nearme.gamecenter");
        sSuffixMap.put("huawei", ".huawei");
        sSuffixMap.put("huaweiapp", ".app.huawei");
        sSuffixMap.put("vivo", ".vivo");
        sSuffixMap.put("vivoonline", ".vivo");
        sSuffixMap.put("vivoapp", ".app.vivo");
        sSuffixMap.put("vivoserving", ".vivoad.vivo");
        sSuffixMap.put("xiaomi", ".mi");
        sSuffixMap.put("miofficial", ".mi");
        sSuffixMap.put("jinli", ".jinli");
        sSuffixMap.put("jinlionline", ".am");
        sSuffixMap.put("uc", ".aligames");
        sSuffixMap.put("ucsingle", ".uc");
        sSuffixMap.put("baidu", ".baidu");
        sSuffixMap.put("baidusingle", ".baidu");
        sSuffixMap.put("m4399", ".m4399");
        sSuffixMap.put("m4399single", ".m4399");
        sSuffixMap.put("meizu", ".mz");
        sSuffixMap.put("meizusingle", ".mz");
        sSuffixMap.put("samsung", ".samsung");
        sSuffixMap.put("samsungonline", ".samsung");
        sSuffixMap.put("qihoosingle", ".qihoo");
        sSuffixMap.put("qihoo", ".qihoo");
        sSuffixMap.put("lenovosingle", ".lenovo");
        sSuffixMap.put("nubiasingle", ".nubia");
        sSuffixMap.put("nubia", ".nubia");
        sSuffixMap.put("meitu", ".meitu");
        sSuffixMap.put("yybfree", ".yybfree");
        sSuffixMap.put("iqiyi", ".iqiyi");
        sSuffixMap.put("m233", ".meta");
        sSuffixMap.put("alipay", ".alipay");
        sSuffixMap.put( "chaos", ".chaos" );
        sSuffixMap.put( "bubugao", ".chaos" );
        sSuffixMap.put( "dushulang", ".chaos" );
        sSuffixMap.put( "taptap", ".chaos" );
        sSuffixMap.put( "oppofree", ".chaos" );
        sSuffixMap.put( "vivofree", ".chaos" );
        sSuffixMap.put( "mifree", ".chaos" );
        //锤子
        sSuffixMap.put( "chuizi", ".chaos" );
        sSuffixMap.put( "bilibili", ".bilibili" );
        sSuffixMap.put( "ysdk", ".tencent" );
    }

    /*
     * 根据包名启动应用运用商店页
     * */
    public static void launchAppDetailsPage(String appName, String packageName, String channelName, boolean isComment) {

        LogUtils.d(TAG, "[start launch app store] channel=" + channelName + ", packageName=" + packageName);
        // The context may be null. Then every appInstalled probe returns false and nothing is
        // started.
        Context context = ZeusSDK.getInstance().getContext();
        try {
            // Both names are required: the package builds the details URI and the app name builds
            // the search fallback. If either is empty, the method returns without opening
            // anything.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
                return;
            }
            Uri uri = null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Channel matching runs only when isNeedPackage() is false. Otherwise control goes
            // straight to probing installed stores below.
            if (!ZeusSDK.getInstance().isNeedPackage()) {
                //是否需要包名渠道匹配
                String packageMatch = sMarketMap.get(channelName);
                if (!TextUtils.isEmpty(packageMatch)) {
                    // For channel names containing any of the four hard-coded substrings, the
                    // store package is bound even when that store is not installed. If no activity
                    // then handles the intent, startActivity throws and the catch opens the search
                    // instead.
                    if (appInstalled(context, packageMatch) || channelName.contains("oppo") || channelName.contains("vivo")
                            || channelName.contains("huawei") || channelName.contains("xiaomi")) {

                        if ("com.xiaomi.gamecenter".equals(packageMatch)) {
                            uri = Uri.parse("migamecenter://details?pkgname=" + packageName);
                        } else if(channelName.contains("vivo")){
                            // This branch appends th_name=need_comment when isComment is true and
                            // th_name=self_update otherwise.
                            if(isComment){
                                uri = Uri.parse("market://details?id=" + packageName+"&th_name=need_comment");
                            }else{
                                uri = Uri.parse("market://details?id=" + packageName+"&th_name=self_update");
                            }
                        } else if (channelName.contains("bubugao")) {
                            // The caller parameter carries this app's own package name.
                            uri = Uri.parse("market://details?id=" + packageName + "&caller=" + context.getPackageName());
                        } else if (channelName.contains("oppo")) {
                            //如果安装了最新的oppo应用商店，跳转新的包名
                            if (appInstalled( context, "com.heytap.market")) {
                                // If the newer store package is installed, it replaces
                                // packageMatch, so setPackage below targets it instead of the
                                // mapped one.
                                packageMatch = "com.heytap.market";
                            }
                            uri = Uri.parse("market://details?id=" + packageName);
                        } else {
                            uri = Uri.parse("market://details?id=" + packageName);
                        }
                        // Binding the package means only that store can resolve the intent, not
                        // any app that handles market URIs.
                        intent.setPackage(packageMatch);
                    } else {
                        LogUtils.w(TAG, "[app store is not installed] " + packageMatch);
                    }
                }
            }

            //判断是否安装oppo应用商店
            if (uri == null) {
                String channelKey = null;
                String softAppStorePackage = null;
                // Four stores are probed in a fixed priority. The first installed one wins, and
                // its key is used for the suffix lookup.
                if (appInstalled(context, sMarketMap.get("oppo"))) {
                    channelKey = "oppo";
                    softAppStorePackage = sMarketMap.get(channelKey);
                } else if (appInstalled(context, sMarketMap.get("vivo"))) {
                    channelKey = "vivo";
                    softAppStorePackage = sMarketMap.get(channelKey);
                } else if (appInstalled(context, sMarketMap.get("huawei"))) {
                    channelKey = "huawei";
                    softAppStorePackage = sMarketMap.get(channelKey);
                }  else if(appInstalled(context, sMarketMap.get("xiaomi"))) {
                    channelKey = "xiaomi";
                    softAppStorePackage = sMarketMap.get(channelKey);
                } else {
                    // Otherwise every entry is scanned in HashMap iteration order, which is
                    // unspecified, so with several stores installed the choice is not fixed.
                    Iterator<Map.Entry<String, String>> iterator = sMarketMap.entrySet().iterator();
                    Map.Entry<String, String> entry = null;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        channelKey = entry.getKey();
                        softAppStorePackage = entry.getValue();
                        if (appInstalled(context, softAppStorePackage)) {
                            // Variant keys are folded to their base key. For example, an installed
                            // store found under "vivoapp" becomes "vivo", so the suffix used is
                            // ".vivo" rather than ".app.vivo".
                            if (channelKey.contains("oppo")) {
                                channelKey = "oppo";
                            } else if (channelKey.contains("vivo")) {
                                channelKey = "vivo";
                            } else if (channelKey.contains("huawei")) {
                                channelKey = "huawei";
                            } else if (channelKey.contains("xiaomi")) {
                                channelKey = "xiaomi";
                            }

                            String suffix = sSuffixMap.get(channelKey);
                            if (!TextUtils.isEmpty(suffix)) {
                                // The scan stops at the first installed store whose folded key has
                                // a suffix. Without a break, channelKey and softAppStorePackage
                                // keep the last entry visited.
                                break;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(channelKey) && !TextUtils.isEmpty(softAppStorePackage)) {
                    String suffixValue = sSuffixMap.get(channelKey);
                    if (!TextUtils.isEmpty(suffixValue)) {
                        intent.setPackage(softAppStorePackage);
                        String newPackageName = packageName;
                        // The last dot segment is the app's current suffix. Example:
                        // com.example.game.mi gives .mi, a known suffix value, so with suffixValue
                        // .vivo the target becomes com.example.game.vivo; an unknown ending such
                        // as .demo leaves the id unchanged. A package name with no dot makes
                        // lastIndexOf return -1, substring throws, and the catch falls back to
                        // search.
                        String appSuffix = packageName.substring(packageName.lastIndexOf("."));
                        if (sSuffixMap.containsValue(appSuffix)) {
                            newPackageName = packageName.substring(0, packageName.lastIndexOf(".")) + suffixValue;
                        }
                        LogUtils.d(TAG, "[newPackageName] " + newPackageName);
                        uri = Uri.parse("market://details?id=" + newPackageName);
                    }
                }
            }

            // No package has been set when uri is still null, so any app that handles market URIs
            // can answer this search by the URL-encoded app name.
            if (uri == null) {
                uri = Uri.parse("market://search?q=" + Uri.encode(appName));
            }

            // Needed because the SDK context may not be an Activity, and starting an activity from
            // a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When this store is installed, the intent is replaced by an explicit component with
            // an http details URL. The replacement carries neither the new-task flag nor
            // ACTION_VIEW, and any earlier package binding is dropped.
            if ("samsung".equals(channelName) || "samsungonline".equals(channelName)) {
                if (appInstalled(context, "com.sec.android.app.samsungapps")) {
                    intent = new Intent();
                    uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
                    intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                    intent.setData(uri);
                } else {
                    intent.setData(uri);
                    LogUtils.w(TAG, "[app store is not installed] com.sec.android.app.samsungapps");
                }
            } else if("dushulang".equals(channelName)){
                // This channel always overrides the uri with a custom-scheme details link bound to
                // its store package, whether or not that store is installed.
                uri = Uri.parse("readboy" + "-" + "market://details?id="+packageName);
                intent.setPackage("cn.dream.android.appstore");
                intent.setData(uri);
            }else{
                intent.setData(uri);
            }

            LogUtils.d(TAG, "[app store package name] " + intent.getPackage());
            LogUtils.d(TAG, "[getComponent] " + intent.getComponent());
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[launch app store details exception] " + e.getMessage());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("market://search?q=" + Uri.encode(appName));
                intent.setData(uri);
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "[launch app store search exception] " + ex.getMessage());
            }
        }
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info. getPackageInfo
     * throws for an unknown package; that is caught and returned as false, as are a null context,
     * an empty name or a null manager.
     */
    private static boolean appInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = null;
            if (context != null && !TextUtils.isEmpty(packageName)) {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    packageInfo = manager.getPackageInfo(packageName, 0);
                }
            }
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }
}
