/*
 * Keeps the app in the foreground with a low-importance notification while the background
 * pre-download manager runs. That manager is started in onCreate and stopped in onDestroy.
 * onCreate, onStartCommand and the binder's bringServiceToForeground all go through
 * prepareAndStartForeground. It creates the NotificationManager and channel on first use, then
 * enters foreground once, guarded by mIsStartForeground. Title and icon live in shared fields, set
 * from intent extras or binder arguments, and updateNotification reposts the same id to show them.
 * Destroy, task removal and the binder's stopForeground all leave foreground and cancel that id
 * through hideNotification.
 */
package com.belmeno.mgpa.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.gradish.SdkConstants;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

public class KeepAliveService extends Service {

    private static final String TAG = SdkConstants.LOG_TAG + "_KeepAliveService";

    // 通知相关信息
    private static final int NOTIFY_ID = 103;
    /**
     * Used as the channel id, the channel's visible name and the notification group key.
     */
    private static final String DOWNLOAD_CHANNEL = "game_keepAlive";
    /**
     * Read by every notification build. onCreate replaces the 0 icon with the app icon, and extras
     * or binder calls replace both values later.
     */
    private String mNotificationTitle = "";
    private int mNotificationIcon = 0;
    public static final String STATE_TITLE = "update_title";
    public static final String STATE_ICON = "update_icon";

    private NotificationManager mNotificationManager;
    /**
     * Set only after startForeground succeeds and cleared by safeStopForeground. It is volatile so
     * the binder's isStartForeground reads the latest value whatever thread asks.
     */
    private volatile boolean mIsStartForeground = false;

    // 获取当前游戏主Activity
    private Class<?> getGameCurrentActivity() {
        // Prefers the class of the running game activity and otherwise falls back to the launcher
        // activity. If that is null too, the notification gets no tap action.
        Activity gameMainActivity = EngineUtil.getGameMainActivity();
        if (gameMainActivity != null) {
            return gameMainActivity.getClass();
        }
        return AppUtil.getLauncherActivity();
    }

    // 检测通知权限
    private boolean hasNotificationPermission() {
        // areNotificationsEnabled needs API 24, so older releases count as allowed.
        // mNotificationManager must already be set, which prepareAndStartForeground does before
        // every caller reaches here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotificationManager.areNotificationsEnabled();
        }
        return true;
    }

    // 隐藏前台服务通知
    private void hideNotification() {
        // Leaves foreground first, which removes its notification, then cancels the id to also
        // clear one posted only through notify.
        safeStopForeground();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
    }

    // 前台服务通知初始化
    private void prepareAndStartForeground() {
        // The manager and, on API 26 and later, its channel are created together just once. The
        // channel must exist before anything is posted on it.
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mDownloadChannel =
                        new NotificationChannel(DOWNLOAD_CHANNEL, DOWNLOAD_CHANNEL,
                                NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(mDownloadChannel);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification mNotification = prepareNotification();
            // A failed build returns null and is tried once more. If it is still null,
            // safeStartForeground logs and skips.
            if (mNotification == null) {
                mNotification = prepareNotification();
            }
            safeStartForeground(NOTIFY_ID, mNotification);// 加载前台通服务知
        }
    }

    // 通知栏显示
    private Notification prepareNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        try {
            Notification notification;
            Notification.Builder mNotificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationBuilder = new Notification.Builder(this, DOWNLOAD_CHANNEL);
            } else {
                mNotificationBuilder = new Notification.Builder(this);
            }
            mNotificationBuilder.setAutoCancel(true)
                    // 设置点击通知的时候是否消失
                    .setSmallIcon(mNotificationIcon)
                    // 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示。
                    .setContentTitle(mNotificationTitle);
            Class<?> gameClass = getGameCurrentActivity();
            if (gameClass != null) {
                Intent intent = new Intent(this, gameClass);
                PendingIntent pendingIntent;
                // FLAG_IMMUTABLE is used from API 23 on. Older releases use FLAG_UPDATE_CURRENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(KeepAliveService.this, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(KeepAliveService.this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mNotificationBuilder.setContentIntent(pendingIntent);// 设置通知栏点击意图
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mNotificationBuilder.setGroupSummary(false)
                        .setGroup(DOWNLOAD_CHANNEL);
            }
            notification = mNotificationBuilder.build();
            return notification;
        } catch (Exception e) {
            LogUtil.d(TAG, "prepare notification exception, ple try it again!");
        }
        return null;
    }

    private void safeStartForeground(int notifyId, Notification notification) {
        // Once in foreground, repeat calls do nothing even with a new notification. Content
        // changes reach the user through updateNotification's notify on the same id.
        if (mIsStartForeground) {
            return;
        }
        if (notification == null) {
            LogUtil.e(TAG, "notification is null to skip startForeground.");
            return;
        }
        try {
            // From API 34 startForeground takes a service type, and data sync is passed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(notifyId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(notifyId, notification);
            }
            // Reached only on success, so a failed start leaves the flag false and the next
            // prepareAndStartForeground tries again.
            mIsStartForeground = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void safeStopForeground() {
        if (mIsStartForeground) {
            stopForeground(true);
            mIsStartForeground = false;
        }
    }

    // 通知栏更新
    private void updateNotification() {
        // Skipped when the user has turned notifications off. Otherwise notify on the foreground
        // id replaces the shown title and icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || !hasNotificationPermission()) {
            return;
        }
        Notification notification = prepareNotification();
        if (notification != null) {
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
    }

    public KeepAliveService() {}

    public class KeepAliveServiceLocalBinder extends Binder {

        // 设置foreground service
        public void bringServiceToForeground(String title, int icon) {
            Log.d(TAG, "[bringServiceToForeground]: " + title);
            // Fields are set before prepareAndStartForeground so a first foreground start already
            // uses them. If foreground was already on, updateNotification reposts with the new
            // values.
            mNotificationTitle = title;
            mNotificationIcon = icon;
            prepareAndStartForeground();// 通知栏初始化
            updateNotification();
        }

        public void stopForeground() {
            Log.d(TAG, "[stopForeground]: ");
            hideNotification();// 关闭service的前台通知
        }

        public boolean isStartForeground() {
            return mIsStartForeground;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new KeepAliveServiceLocalBinder();
    }

    @Override
    public void onCreate() {
        // Gives the small icon the app icon before the first notification is built, so it is never
        // left at 0.
        mNotificationIcon = getApplicationContext().getApplicationInfo().icon;
        prepareAndStartForeground();// 通知栏初始化
        // The pre-download manager gets the token from its static config.
        BgPreDownloadManager.getInstance().onCreate(this, BgPreDownloadManager.mConfig.getToken());
    }

    @Override
    public void onDestroy() {
        hideNotification();
        BgPreDownloadManager.getInstance().onDestroy(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground is entered before the extras are read. A missing extra keeps the title or
        // icon in use.
        prepareAndStartForeground();// 通知栏初始化
        if (intent != null) {
            try {
                if (intent.hasExtra(STATE_TITLE)) {
                    mNotificationTitle = intent.getStringExtra(STATE_TITLE);
                }
                if (intent.hasExtra(STATE_ICON)) {
                    // The current icon is the fallback if the extra holds no int.
                    mNotificationIcon = intent.getIntExtra(STATE_ICON, mNotificationIcon);
                }
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "onStartCommand create notification exception!");
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // 当app被划走的时候，会调用这个方法，使这个服务也被杀掉
        hideNotification();
        // The notification is removed before stopSelf so it does not outlive the service.
        this.stopSelf();
    }
}
