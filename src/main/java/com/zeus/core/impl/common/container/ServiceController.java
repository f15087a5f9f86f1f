/*
 * Creates service objects by reflection from the class names that ServiceConfigParamsParse
 * collected, initialises them, and then fans out Activity lifecycle, authorisation, privacy
 * agreement and personalisation events to them. It is a lazily created singleton holding two maps:
 * one service per config key, and a list of services per config key. init has to run after the
 * parser has filled its maps; it rebuilds both maps from empty, and destroy tears them down again.
 * Every dispatch method walks the single services first, then each list, and forwards the event
 * only to services that implement the matching interface. Both maps are HashMaps, so the order in
 * which services receive an event is not the order of the config.
 */
package com.zeus.core.impl.common.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;
import com.zeus.core.impl.common.config.service.ServiceConfigParamsParse;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据服务配置创建服务，并向服务分发生命周期和回调事件
 */
public class ServiceController implements IService, IActivityLifecycle, AuthCallback, PrivatePolicyCallback, PersonalizedSwitchListener {
    private static final String TAG = ServiceController.class.getName();
    /**
     * Guards only the creation of the singleton in getInstance; no other method takes this lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Keyed by config key, and holds only objects that were created and implement IService. A key
     * whose class failed to load is absent.
     */
    private Map<String, IService> mService = new HashMap<>();
    /**
     * Keyed by config key, including the shared "analytics_service" key. A key whose names all
     * failed to load still maps to an empty list.
     */
    private Map<String, List<IService>> mServiceList = new HashMap<>();

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * controller.
     */
    private static volatile ServiceController sInstance;

    private ServiceController() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two controllers.
     */
    public static ServiceController getInstance() {
        if (null == sInstance) {
            synchronized (LOCK) {
                if (null == sInstance) {
                    sInstance = new ServiceController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clearing first means a second init starts from empty maps. Services created by an earlier
     * call are replaced here, not passed to destroy.
     */
    @Override
    public void init(Context context) {
        LogUtils.d(TAG, "[Service Controller init] ");
        mService.clear();
        mServiceList.clear();

        // Each value is a fully qualified class name. A name that cannot be loaded or instantiated
        // is skipped, and its key then stays out of mService.
        Map<String, String> serviceConfig = ServiceConfigParamsParse.getServiceConfig();
        if (null != serviceConfig && serviceConfig.size() > 0) {
            LogUtils.d(TAG, "[Service Config] " + serviceConfig);
            for (Map.Entry<String, String> entry : serviceConfig.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                LogUtils.d(TAG, "[find service] " + value);
                Object object = getObject(value);
                LogUtils.d(TAG, "[create service result] " + object);
                if (null != object && object instanceof IService) {
                    IService service = (IService) object;
                    LogUtils.d(TAG, "[service init] " + service);
                    // A service is initialised before it is stored, so anything returned by
                    // getService has had init called. An exception thrown by one service's init is
                    // not caught here and ends the whole loop.
                    service.init(context);
                    mService.put(key, service);
                }
            }
        }

        // Same steps for the list config. Each list keeps the config order of the names that
        // loaded, even though the keys themselves are visited in HashMap order.
        Map<String, List<String>> serviceListConfig = ServiceConfigParamsParse.getServiceConfigList();
        if (null != serviceListConfig && serviceListConfig.size() > 0) {
            LogUtils.d(TAG, "[Service Config List] " + serviceListConfig);
            for (Map.Entry<String, List<String>> entry : serviceListConfig.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                LogUtils.d(TAG, "[find service list] " + value);
                if (null != value && value.size() > 0) {
                    List<IService> serviceList = new ArrayList<>();
                    for (String clzName : value) {
                        LogUtils.d(TAG, "[find service] " + clzName);
                        Object object = getObject(clzName);
                        LogUtils.d(TAG, "[create service result] " + object);
                        if (null != object && object instanceof IService) {
                            IService service = (IService) object;
                            LogUtils.d(TAG, "[service init] " + service);
                            service.init(context);
                            serviceList.add(service);
                        }
                    }
                    // The list is stored even when it is empty. getServiceList then returns an
                    // empty list rather than null for a configured key whose classes all failed.
                    mServiceList.put(key, serviceList);
                }
            }
        }
    }

    /**
     * Loads clzName and calls its no-argument constructor. A missing class returns null without
     * logging. Any other failure, such as no accessible no-argument constructor or an exception
     * inside the constructor, is logged and also returns null.
     */
    private static Object getObject(String clzName) {
        Object object = null;
        Class<?> clz = null;
        try {
            clz = Class.forName(clzName);
        } catch (ClassNotFoundException e) {
            return object;
        }
        try {
            object = clz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "[create service failed] " + clzName, e);
        }
        return object;
    }

    /**
     * Calls destroy on each single service and then on each listed service, then clears both maps.
     * Lifecycle and callback dispatch reaches no service after this until init runs again.
     */
    @Override
    public void destroy() {
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                entry.getValue().destroy();
            }
            mService.clear();
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        service.destroy();
                    }
                }
            }
            mServiceList.clear();
        }
    }

    /**
     * Returns null for an empty key, an unknown key, or a key whose service could not be created.
     */
    public IService getService(String key) {
        IService service = null;
        if (null != mService && mService.size() > 0 && !TextUtils.isEmpty(key)) {
            service = mService.get(key);
        }
        return service;
    }

    /**
     * Returns null for an empty or unknown key, and an empty list for a configured key whose
     * classes all failed.
     */
    public List<IService> getServiceList(String key) {
        List<IService> serviceList = null;
        if (null != mServiceList && mServiceList.size() > 0 && !TextUtils.isEmpty(key)) {
            serviceList = mServiceList.get(key);
        }
        return serviceList;
    }

    /**
     * Reads the class name straight from the parser's map, not from the created service, so it
     * returns a value even for a service that failed to load.
     */
    public String getServiceConfig(String key) {
        String serviceConfig = null;
        Map<String, String> serviceMap = ServiceConfigParamsParse.getServiceConfig();
        if (null != serviceMap && serviceMap.size() > 0) {
            serviceConfig = serviceMap.get(key);
        }
        return serviceConfig;
    }

    /**
     * Returns the parser's own static map, not a copy, so changes made through it are seen by
     * later init calls.
     */
    public Map<String, String> getServiceConfigMap() {
        return ServiceConfigParamsParse.getServiceConfig();
    }

    /**
     * Returns the live map, so a caller that adds or removes entries changes which single services
     * receive events.
     */
    public Map<String, IService> getServiceMap() {
        return mService;
    }

    /****************************************Activity 生命周期回调函数**********************************************/
    @Override
    public void onCreate(Activity activity) {
        // Single services get the Activity first. Services that do not implement
        // IActivityLifecycle are skipped without error.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onCreate(activity);
                }
            }
        }

        // Listed services get the event after every single service. Within one list, order follows
        // the config order of that key.
        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onCreate(activity);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Same two-pass pattern as onCreate, with the single services first and then each list in
        // turn.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onStart();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onStart();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Same two-pass pattern; only services implementing IActivityLifecycle are called.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onRestart();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onRestart();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Same two-pass pattern as the other lifecycle events, with no filtering beyond the
        // interface check.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onResume();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onResume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Same two-pass pattern, single services before listed ones.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onPause();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onPause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Same two-pass pattern, single services before listed ones.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onStop();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onStop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only forwards the Activity's onDestroy. The services stay in both maps and are not torn
        // down; that is done by destroy().
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onDestroy();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onDestroy();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Starts false, so with no services, or none returning true, the method returns false.
        boolean canSuperBackPressed = false;
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    // Every service is asked, even after an earlier one returned true, so each
                    // sees the press. For example, results false, true, false give true.
                    boolean handled = ((IActivityLifecycle) service).onBackPressed();
                    if (handled) {
                        canSuperBackPressed = true;
                    }
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            boolean handled = ((IActivityLifecycle) service).onBackPressed();
                            if (handled) {
                                canSuperBackPressed = true;
                            }
                        }
                    }
                }
            }
        }
        return canSuperBackPressed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No filtering by requestCode happens here, so each lifecycle service receives results for
        // requests it did not make.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The same Intent object goes to every lifecycle service in turn, single services first.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onNewIntent(intent);
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onNewIntent(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The same Configuration object goes to every lifecycle service, single services first and
        // then each list.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onConfigurationChanged(newConfig);
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onConfigurationChanged(newConfig);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are passed as they are, not copied, and there is no filtering by requestCode,
        // so every lifecycle service sees every permission result.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) service).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
            }
        }
    }

    /****************************************授权回调***************************************************/
    @Override
    public void onAuthSuccess() {
        // Forwarded only to services that also implement AuthCallback; a service implementing
        // IService alone never sees it.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof AuthCallback) {
                    ((AuthCallback) service).onAuthSuccess();
                }
            }
        }

        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof AuthCallback) {
                            ((AuthCallback) service).onAuthSuccess();
                        }
                    }
                }
            }
        }
    }

    /*********************************************************隐私协议同意回调**********************************************/
    @Override
    public void onPrivacyPolicyAgree() {
        // Forwarded only to services implementing PrivatePolicyCallback, single services first and
        // then each list.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof PrivatePolicyCallback) {
                    ((PrivatePolicyCallback) service).onPrivacyPolicyAgree();
                }
            }
        }
        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof PrivatePolicyCallback) {
                            ((PrivatePolicyCallback) service).onPrivacyPolicyAgree();
                        }
                    }
                }
            }
        }
    }

    /*********************************************************个性化推荐回调**********************************************/
    @Override
    public void personalizedSwitch(boolean isSwitchOpen) {
        // isSwitchOpen goes unchanged to each PersonalizedSwitchListener. The value is not stored
        // here, so a service created by a later init does not receive an earlier switch.
        if (null != mService && mService.size() > 0) {
            for (Map.Entry<String, IService> entry : mService.entrySet()) {
                IService service = entry.getValue();
                if (service instanceof PersonalizedSwitchListener) {
                    ((PersonalizedSwitchListener) service).personalizedSwitch(isSwitchOpen);
                }
            }
        }
        if (null != mServiceList && mServiceList.size() > 0) {
            for (Map.Entry<String, List<IService>> entry : mServiceList.entrySet()) {
                List<IService> serviceList = entry.getValue();
                if (null != serviceList) {
                    for (IService service : serviceList) {
                        if (service instanceof PersonalizedSwitchListener) {
                            ((PersonalizedSwitchListener) service).personalizedSwitch(isSwitchOpen);
                        }
                    }
                }
            }
        }
    }
}
