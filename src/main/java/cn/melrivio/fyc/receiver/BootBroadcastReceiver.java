/*
 * On a boot-completed broadcast, removes the stored time entry from the "DetectionAdmin"
 * preferences file and launches LauncherActivity in a new task. Any exception is caught and
 * ignored.
 */
package cn.melrivio.fyc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.melrivio.fyc.activity.LauncherActivity;

/**
 * 系统启动监听者
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    public static final String action_boot = "android.intent.action.BOOT_COMPLETED";
    public static final String SHARED_ADMIN = "DetectionAdmin";
    private static final String SHARED_TIME = "Receivertiem";
    private SharedPreferences sp = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Broadcasts with other actions skip both the reset and the launch.
            if (intent.getAction().equals(action_boot)) {

                // 开机启动时，清除存储的时间
                sp = context.getSharedPreferences(SHARED_ADMIN, 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(SHARED_TIME);
                // commit() writes synchronously, so the time entry is already gone when
                // LauncherActivity starts.
                editor.commit();

                Intent mainIntent = new Intent(context, LauncherActivity.class);
                // NEW_TASK is required because a receiver's Context is not an Activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }

            String applibrary = context.getSharedPreferences(SHARED_ADMIN, 0).getString("applibrary", "");
            TextUtils.isEmpty(applibrary);

        } catch (Exception e) {

        }

    }

}
