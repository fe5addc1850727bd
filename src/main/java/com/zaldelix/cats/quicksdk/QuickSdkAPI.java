/*
 * Bridges native game code and QuickSDK. initSdk registers one notifier per SDK flow; each
 * callback is handed to the game thread and delivered through a native method. Privacy consent
 * stored in preferences decides whether initialization goes straight to the permission step or
 * first shows the privacy dialog, and every route ends in performInit, which starts the SDK on the
 * UI thread. User actions such as login and pay run on the UI thread using the activity cached by
 * initSdk or showPrivacy, so one of those must run first. cleanup removes the event bus
 * subscription added by initSdk.
 */
package com.zaldelix.cats.quicksdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;
import com.zad.core.DelayedGAIDUpdateStarted;
import com.zaldelix.cats.quicksdk.entity.GameRoleInfo;
import com.zaldelix.cats.quicksdk.entity.OrderInfo;
import com.zf.AppStorage;
import com.zf.utils.Logger;
import com.zf3.core.events.PermissionsResultReceived;
import com.zf3.threads.ThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import core.CoreHandler;

public class QuickSdkAPI {
    /**
     * Implemented in native code; this class calls every one of them through
     * m_threadManager.runOnGameThread.
     */
    private native void onInitCompleted(@androidx.annotation.NonNull boolean success);
    private native void onLoginCanceled();
    private native void onLoginFailed();
    private native void onLoginSuccessed(@androidx.annotation.NonNull String uid,
                                         @androidx.annotation.NonNull String userName,
                                         @androidx.annotation.NonNull String token);
    private native void onPrivacyAccepted();
    private native void onLogoutSuccessed();
    private native void onLogoutFailed();
    private native void onSwitchAccountCanceled();
    private native void onSwitchAccountFailed();
    private native void onSwitchAccountSuccessed(@androidx.annotation.NonNull String uid,
                                                 @androidx.annotation.NonNull String userName,
                                                 @androidx.annotation.NonNull String token);
    private native void onPayCanceled(@androidx.annotation.NonNull String product);
    private native void onPayFailed(@androidx.annotation.NonNull String product);
    private native void onPaySuccessed(@androidx.annotation.NonNull String orderID,
                                       @androidx.annotation.NonNull String product,
                                       @androidx.annotation.NonNull String signature);
    private native void onExitSuccessed();
    private native void onExitFailed();

    private static final String TAG = "QuickSdkAPI";
    /**
     * Set lazily from CoreHandler in showPrivacy or initSdk; pay, login, logout, exit,
     * callFunction and setRoleInfo use it without a null check.
     */
    private Activity catsActivity;
    private final ThreadManager m_threadManager;
    /**
     * Used both when asking for permissions and to pick this class's results out of
     * PermissionsResultReceived events.
     */
    private static final int REQUESTCODE = 1000;
    private boolean isInit = false;
    /**
     * While true, shouldRequestPermissions returns false at once, so RequestPermissions goes
     * straight to performInit.
     */
    private boolean disableRequestPermissions = true;

    /**
     * Can be null if CoreHandler has no ThreadManager; initSdk checks for this before anything
     * else.
     */
    public QuickSdkAPI() {
        m_threadManager = CoreHandler.getInstance().getManager(ThreadManager.class);
    }


    public void showPrivacy() {

        if(catsActivity == null) {
            this.catsActivity = CoreHandler.getInstance().getActivity();
        }
        this.catsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().showPrivace(catsActivity, new BaseCallBack() {
                    @Override
                    public void onFailed(Object... objects) {
                        // Declining the privacy dialog closes the activity.
                        catsActivity.finish();
                    }

                    @Override
                    public void onSuccess(Object... objects) {
                        // Acceptance continues into the permission step, which ends in
                        // performInit, and the stored flag lets later initSdk calls skip the
                        // dialog.
                        RequestPermissions();
                        AppStorage.preferences.putInt("qk_privacy_accept", 1, true);
                        m_threadManager.runOnGameThread(() -> onPrivacyAccepted());
                    }
                });
            }
        });
    }

    public void initSdk() {
        // Every notifier below posts through m_threadManager, so nothing is registered without it.
        if (m_threadManager == null) {
            Logger.error(TAG, "Failed to initialise qiucksdk: thread manager is absent.");
            return;
        }

        if (this.catsActivity == null) {
            this.catsActivity = CoreHandler.getInstance().getActivity();
        }

        // Registration is on the default bus, not CoreHandler's, so onPermissionsResultReceived
        // can receive results; the default bus rejects a second registration of the same
        // subscriber, so initSdk should not run again before cleanup.
        EventBus.getDefault().register(QuickSdkAPI.this);
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                isInit = true;
                Logger.info(TAG, "init success");
                m_threadManager.runOnGameThread(() -> onInitCompleted(true));
            }

            @Override
            public void onFailed(String code, String message) {
                isInit = false;

                Logger.info(TAG, "init failed");
                m_threadManager.runOnGameThread(() -> onInitCompleted(false));
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                Logger.debug(TAG, "login success with channel:" + QuickSdkAPI.this.getChannelType());
                // The getters run when the lambda runs on the game thread, not inside the SDK
                // callback.
                m_threadManager.runOnGameThread(() -> onLoginSuccessed(userInfo.getUID(), userInfo.getUserName(), userInfo.getToken()));
            }

            @Override
            public void onFailed(String code, String message) {
                m_threadManager.runOnGameThread(() -> onLoginFailed());
            }

            @Override
            public void onCancel() {
                m_threadManager.runOnGameThread(() -> onLoginCanceled());
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                m_threadManager.runOnGameThread(() -> onLogoutSuccessed());
            }

            @Override
            public void onFailed(String code, String message) {
                m_threadManager.runOnGameThread(() -> onLogoutFailed());
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                m_threadManager.runOnGameThread(() -> onSwitchAccountSuccessed(
                    userInfo.getUID(), userInfo.getUserName(), userInfo.getToken()
                ));
            }

            @Override
            public void onFailed(String code, String message) {
                m_threadManager.runOnGameThread(() -> onSwitchAccountFailed());

            }

            @Override
            public void onCancel() {
                m_threadManager.runOnGameThread(() -> onSwitchAccountCanceled());
            }

        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String productOrderID, final String sdkChannel, String extrasParams) {
                // The three SDK strings go to the native orderID, product and signature parameters
                // in the order received.
                m_threadManager.runOnGameThread(
                    () -> onPaySuccessed(productOrderID, sdkChannel, extrasParams));
            }

            @Override
            public void onFailed(String productOrderID, String sdkChannel, String message) {
                // Only the order ID reaches native code; the channel and message are dropped.
                m_threadManager.runOnGameThread(() -> onPayFailed(productOrderID));
            }

            @Override
            public void onCancel(String productOrderID) {
                m_threadManager.runOnGameThread(() -> onPayCanceled(productOrderID));
            }

        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                m_threadManager.runOnGameThread(() -> onExitSuccessed());
            }

            @Override
            public void onFailed(String code, String message) {
                m_threadManager.runOnGameThread(() -> onExitFailed());
            }
        });

        // If privacy policy not accepted by the user,
        // show one and wait for response.
        // If policy was accepted before, initialize the SDK.
        if (checkPrivacy()) {
            // With consent already stored, the game is told about it on each initSdk, as
            // showPrivacy does on first acceptance.
            m_threadManager.runOnGameThread(() -> onPrivacyAccepted());
            // Either branch ends in performInit: RequestPermissions reaches it directly or through
            // the permission result.
            if (shouldRequestPermissions()) {
                RequestPermissions();
            } else {
                performInit();
            }
        } else {
            showPrivacy();
        }
    }

    private void performInit() {
        Logger.debug(TAG, "perform init");
        // Only scheduled here, so this returns before the SDK starts; the outcome arrives through
        // InitNotifier.
        m_threadManager.runOnUIThread(() -> {
            // initiate SDK
            Sdk.getInstance().init(catsActivity,
                /* Game's AppKey */ "YOUR_APP_KEY",
                /* Game's AppID */  "YOUR_APP_ID");
        });
        // Start delayed GAID update
        CoreHandler.getInstance().getEventBus().post(new DelayedGAIDUpdateStarted());

    }

    /**
     * Example with the flag cleared: a missing permission returns true; both granted and last
     * stored one day ago returns false; both granted and last three days ago stores the current
     * time and returns true.
     */
    private boolean shouldRequestPermissions() {
        if (disableRequestPermissions) return false;
        Logger.debug(TAG, "check permission READ_PHONE_STATE:" +
            ContextCompat.checkSelfPermission(catsActivity, Manifest.permission.READ_PHONE_STATE));
        Logger.debug(TAG, "check permission WRITE_EXTERNAL_STORAGE:" +
            ContextCompat.checkSelfPermission(catsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (ContextCompat.checkSelfPermission(catsActivity, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(catsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        ) {
            String key = "qk_req_ps_ts";
            long last = AppStorage.preferences.getLong(key, 0L);
            // This allows one request per two days. With nothing stored, the default 0 makes the
            // difference large and the check passes.
            if (System.currentTimeMillis() - last < DateUtils.DAY_IN_MILLIS * 2)
                return false;
            // The timestamp is written only when both permissions are granted, so a missing
            // permission makes every call return true.
            AppStorage.preferences.putLong(key, System.currentTimeMillis(), true);
        }
        return true;
    }

    @Subscribe
    public void onPermissionsResultReceived(PermissionsResultReceived permissionsResultReceived) {
        Logger.debug(TAG, "request permissions result code:" + permissionsResultReceived.requestCode);
        // Results for other request codes belong to other callers.
        if (permissionsResultReceived.requestCode != REQUESTCODE) {
            return;
        }
        // An empty result in either array does nothing, so initialization does not run from this
        // path.
        if (Math.min(permissionsResultReceived.permissions.length, permissionsResultReceived.grantResults.length) > 0) {
            // Only the first result is read, and both branches call performInit, so init goes
            // ahead whether or not the permission was granted.
            if (permissionsResultReceived.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                performInit();
            } else {
                performInit();
            }
        }
    }

    /**
     * Either asks for the two permissions, leaving init to onPermissionsResultReceived, or
     * initializes directly.
     */
    public void RequestPermissions() {
        try {
            if (shouldRequestPermissions()) {
                Logger.debug(TAG, "request permissions");
                ActivityCompat.requestPermissions(catsActivity, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    REQUESTCODE);
            } else {
                performInit();
            }
        }catch (Exception e){
            // Any exception inside the try, including one from performInit, falls back to
            // requesting both permissions with the same code.
            ActivityCompat.requestPermissions(catsActivity, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                REQUESTCODE);
        }
    }

    public void setRoleInfo(GameRoleInfo gameRoleInfo, boolean isSubmitToSdk) {
        User.getInstance().setGameRoleInfo(catsActivity, gameRoleInfo, isSubmitToSdk);
    }

    public boolean checkPrivacy() {
        // The value 1 is written by showPrivacy on acceptance; a missing key reads as 0, meaning
        // not accepted.
        return AppStorage.preferences.getInt("qk_privacy_accept", 0) == 1;
    }

    public void cleanup() {
        // Pairs with the registration in initSdk.
        EventBus.getDefault().unregister(this);
    }

    public void pay(final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        this.catsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome comes back through PayNotifier, not from this call.
                Payment.getInstance().pay(QuickSdkAPI.this.catsActivity, orderInfo, gameRoleInfo);
            }
        });
    }


    public void login() {
        this.catsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result comes back through LoginNotifier, and logout's through
                // LogoutNotifier.
                User.getInstance().login(QuickSdkAPI.this.catsActivity);
            }
        });
    }

    public void logout() {
        this.catsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(QuickSdkAPI.this.catsActivity);
            }
        });
    }

    public void exit() {
        this.catsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result comes back through ExitNotifier.
                Sdk.getInstance().exit(QuickSdkAPI.this.catsActivity);
            }
        });
    }


    public int getChannelType() {
        return Extend.getInstance().getChannelType();
    }

    public boolean callFunction(final int funcType) {
        // Returns true as soon as the function is supported, before the posted call has run;
        // unsupported types return false and nothing is posted.
        if (Extend.getInstance().isFunctionSupported(funcType)) {
            this.catsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Extend.getInstance().callFunction(QuickSdkAPI.this.catsActivity, funcType);
                }
            });
            return true;
        }
        return false;
    }

    public boolean isFunctionSupported(int funcType) {
        return Extend.getInstance().isFunctionSupported(funcType);
    }

    public String getExtrasConfig(String key) {
        return Extend.getInstance().getExtrasConfig(key);
    }

    public String getSdkVersion() {
        return AppConfig.getInstance().getSdkVersion();

    }

    public String getChannelName() {
        // Read from the SDK's app config under the key channel_name.
        return AppConfig.getInstance().getConfigValue("channel_name");
    }

    public String getChannelSdkVersion() {
        return AppConfig.getInstance().getChannelSdkVersion();
    }

    public boolean isShowExitDialog() {
        // The flag is stored by QuickSDK and set through setShowExitDialog below.
        return QuickSDK.getInstance().isShowExitDialog();
    }

    public void setShowExitDialog(boolean isShow) {
        QuickSDK.getInstance().setShowExitDialog(isShow);
    }
}
