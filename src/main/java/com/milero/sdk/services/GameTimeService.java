/*
 * Bound service that periodically posts an alive log for the logged-in user and turns certain
 * server answers into anti-addiction or real-name prompts. Clients call start on the returned
 * TimerBinder to begin the schedule and stop to end it; onDestroy also stops it. Prompts are not
 * shown here but posted as Messages to the SDK's handler.
 */
package com.milero.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.SessionManager;
import com.milero.sdk.callback.ResponseCallback;
import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.LogUtil;
import com.milero.sdk.http.Response;
import com.milero.sdk.params.ReportLog;
import com.milero.sdk.request.ApiSender;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GameTimeService extends Service {

    public TimerBinder binder = new TimerBinder();


    public GameTimeService() {
    }

    /***
     * @param message 弹出实名认证提示
     */
    public void showGuestTip(String message) {
        // Any exception while building or posting the message is printed and swallowed, so a
        // failing prompt never propagates into the alive callback.
        try {
            Message msg = Message.obtain();
            msg.what = YPSdk.HANDLER_CODE_SHOW_GUEST_TIP;
            msg.obj = message;
            YPSdk.get().getHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * @param message 弹出防沉迷提醒
     */
    public void showAntiAddictionTip(String message) {
        try {
            Message msg = Message.obtain();
            msg.what = YPSdk.HANDLER_CODE_SHOW_ANTI_ADDICTION;
            msg.obj = message;
            YPSdk.get().getHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义暴露给外部的方法接口
     */
    public interface ServiceControl {
        void stop();

        void start();
    }

    /**
     * 客户端通过bindService连接上服务端之后得到的onBind()方法的返回值对象
     */
    public class TimerBinder extends Binder implements ServiceControl {
        /**
         * Null until the first start; stop does not clear it, so a stopped Timer object stays
         * referenced until the next start replaces it.
         */
        public Timer timer;

        @Override
        public void stop() {
            System.out.println("停止服务");
            // cancel ends future runs, and purge then drops the cancelled task from the queue.
            if (timer != null) {
                timer.cancel();
                timer.purge();

            }
        }

        @Override
        public void start() {
            System.out.println("开始服务");
            // The earlier Timer is cancelled, so a second start without stop runs only the new one.
            stop();
            scheduleAlive();
        }

        /**
         * 定时调用在线接口
         */
        public final void scheduleAlive() {
            // A cancelled Timer cannot be reused, so each schedule creates a new one.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With no logged-in user the tick skips the request, but the schedule
                    // continues.
                    if (SessionManager.getInstance().getUserInfo() != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("ver", 1);
                        // ReportLog builds the data field with this service as context; ver is
                        // fixed at 1.
                        params.put("data", ReportLog.buildAliveLog(GameTimeService.this));
                        ApiSender.postAliveLog(params, new ResponseCallback<String>() {
                            @Override
                            public void onFailed(int what, Response<String> response) {
                                LogUtil.logDebug("Alive请求失败");
                            }

                            @Override
                            public void onSucceed(int what, Response<String> response) {
                                LogUtil.logDebug("Alive请求成功：" + response.getData());
                                JSONObject jsonObject = JSON.parseObject(response.getData());
                                // The containsKey check keeps the Integer unboxing from failing
                                // when "ret" is absent; -4001 shows the anti-addiction dialog.
                                if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == -4001) {
                                    showAntiAddictionTip(jsonObject.getString("msg"));
                                }
                                // ret -4002 shows the guest real-name tip instead.
                                if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == -4002) {
                                    showGuestTip(jsonObject.getString("msg"));
                                }
                            }
                        });
                    }
                }
            }, 10000, 10 * 60000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no alive request fires after the service is gone.
        binder.stop();
        super.onDestroy();
    }
}
