/*
 * Handles a broadcast whose action is "short" by forcing a logged-in user out. It logs out through
 * GlobalInfo, announces an "action_logout" broadcast, opens UserLoginActivity with the stored
 * users and auto-login turned off, and then queues a CloseActivityClass call. If no user is logged
 * in it does nothing, and any exception is caught and ignored.
 */
package cn.melrivio.fyc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.melrivio.fyc.activity.UserLoginActivity;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.util.CloseActivityClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Alarmreceiver extends BroadcastReceiver {

    public Alarmreceiver() {}

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            if(intent.getAction().toString().equals("short")){
                if(GlobalInfo.hasLogin(context)){
                	GlobalInfo.logout(context);
                    // 发送广播
                    Intent intent2 = new Intent();
                    intent2.setAction("action_logout");
                    context.sendBroadcast(intent2);

                    intent2 = new Intent();
                    intent2.setClass(context, UserLoginActivity.class);
                    // NEW_TASK is required because the activity is started from a receiver's
                    // Context, not from an Activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<User> modelObjList = new ArrayList<User>();
                    modelObjList = UserManager.getInstance().getUsersInfo();
                    Bundle bundle = new Bundle();
                    // The user list is passed under "UsersInfo" and cast to Serializable, and
                    // autologin_tag false keeps the login screen from signing back in on its own.
                    bundle.putSerializable("UsersInfo", (Serializable) modelObjList);
                    // 设置自动登陆为false
                    bundle.putBoolean("autologin_tag", false);
                    intent2.putExtras(bundle);
                    context.startActivity(intent2);

                    // The Handler binds to the current thread's looper, so the close call runs
                    // after onReceive returns and after the login activity start has been
                    // requested.
                    Handler han = new Handler();
                    han.post(new Runnable() {
                        @Override
                        public void run() {
                            CloseActivityClass.getInstance().exitClient(context);
                        }
                    });
                }

            }

        } catch (Exception e) {

        }
    }
}
