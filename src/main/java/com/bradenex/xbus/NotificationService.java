/*
 * Polls arrival data every ten seconds for each saved notification line and posts a system
 * notification once a bus is at the waiting station or within the line's preset number of stops.
 * onCreate and onStartCommand load the lines from the database on a background thread into a
 * shared synchronized list. A Timer thread reads that list and hands each poll to
 * requestMinReachTimes on the UI thread. Each ReceiveData answer that triggers a notification
 * removes its line from the list and the database and sets refresh flags in shared preferences.
 * Once the list is empty the timer is cancelled and the service stops itself.
 */
package com.bradenex.xbus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import cn.telvalix.lxy.app.BaseService;
import cn.telvalix.lxy.util.LogUtil;

import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.fragment.MostUseFragment;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SimpleDataListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EService
public class NotificationService extends BaseService
{
    public static final int STOP_NOTIFY = 0;
    public static final String WAITING_STATION = "waitingStation";
    public static final String LINE_NAME = "lineName";
    public static final String DIRECTION = "direction";
    public static final String PRE_NOTIFY_NUM = "preNotifyNum";
    public static final String FROM_NOTIFICATIONSERVICE = "fromNotificationService";
    private final long TEN_SECONDS = 10 * 1000;
    private final String BUS_NOTIFICATION = "先行公交提醒你：";
    /**
     * Volatile because the reference is assigned on a background thread and read on the timer
     * thread; it stays null until the first load finishes.
     */
    private volatile List<NotificationLine> notificationLines;
    private final NetworkManager networkManager;
    private final DatabaseManager dbManager;
    /**
     * One Timer is shared by the whole service; it is cancelled in onDestroy, or by its own task
     * when no lines remain.
     */
    private final Timer timer;
    @SystemService
    protected NotificationManager notificationManager;

    public NotificationService()
    {
        networkManager = NetworkManager.getInstance();
        dbManager = DatabaseManager.getInstance();
        timer = new Timer();
    }

    @Override
    public void onCreate()
    {
        LogUtil.e("onCreate...");
        super.onCreate();
        // The load starts before the timer is scheduled, but the two still race, which is why the
        // task checks for null.
        refreshNotificationLines();
        // The first run waits one second; the list is loaded by refreshNotificationLines on a
        // background thread, so a tick that finds it still unset waits for the next one.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (notificationLines == null)
                {
                    return;
                }
                if (notificationLines.size() == 0)
                {
                    // An empty list ends polling: no tick runs after the cancel, and the
                    // requestMinReachTimes call just below loops over nothing.
                    timer.cancel();
                    stopSelf();
                }
                requestMinReachTimes();
            }
        }, 1000, TEN_SECONDS);
    }

    @Background
    protected void refreshNotificationLines()
    {
        // Synchronized, since the timer thread reads the size while answers remove lines on the UI
        // thread.
        notificationLines = Collections.synchronizedList(dbManager.getNotificationLines());
    }

    @UiThread
    protected void requestMinReachTimes()
    {
        // The list is read by each tick, so lines removed by earlier answers are no longer polled.
        for (NotificationLine notificationLine : notificationLines)
        {
            // Each request gets its own ReceiveData, so every answer is matched to the line it was
            // asked for.
            networkManager.getMinReachTime(notificationLine.getWaitingStation(), notificationLine.getLineName(), notificationLine.getDirection(), new ReceiveData(notificationLine));
        }
    }

    @Override
    public void onDestroy()
    {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.e("onStartCommand...");
        refreshNotificationLines();
        // START_STICKY makes the system recreate the service after it is killed; each start
        // command reloads the lines and replaces the list.
        return START_STICKY;
    }

    /**
     * Binds one NotificationLine to the arrival answer for it, so onSuccess knows which line to
     * notify about and remove.
     */
    private class ReceiveData extends SimpleDataListener<Map<String, String>>
    {
        private final NotificationLine notificationLine;

        public ReceiveData(NotificationLine notificationLine)
        {
            this.notificationLine = notificationLine;
        }

        @Override
        public void onSuccess(Map<String, String> data)
        {
            String busId = data.get("busId");
            String staNum = data.get("staNum");
            // A stationNum of -1 disables the stop-count test in the condition below, leaving only
            // the station-name match.
            int stationNum = Integer.parseInt(staNum);
            String curStaName = data.get("curStaName");
            // With preNotifyNum 2, a stationNum of 1 or 2 triggers the notification and 3 does
            // not; the name comparison uses the raw curStaName, before it is rewritten below.
            if (curStaName.equals(notificationLine.getWaitingStation()) || (stationNum != -1 && stationNum <= notificationLine.getPreNotifyNum()))
            {
                // Removing the line first means later ticks stop polling it, so it is notified
                // only once.
                notificationLines.remove(notificationLine);
                Intent intent = LineDetailActivity_.intent(context).get();
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // reuses an existing LineDetailActivity instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(WAITING_STATION, notificationLine.getWaitingStation());
                intent.putExtra(LINE_NAME, notificationLine.getLineName());
                intent.putExtra(DIRECTION, notificationLine.getDirection());
                intent.putExtra(FROM_NOTIFICATIONSERVICE, true);
                if (curStaName.contains(">"))
                {
                    // A name such as "A>B" keeps only the text before the first ">", giving
                    // "已经过A".
                    curStaName = "已经过" + curStaName.split(">")[0];
                }
                else
                {
                    curStaName = "已到达" + curStaName;
                }
                // The line name's hash serves as both the request code and the notification id, so
                // each line name has one notification, and FLAG_UPDATE_CURRENT refreshes the
                // extras of an existing pending intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationLine.getLineName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String content = String.format("%s路:车%s %s", notificationLine.getLineName(), busId, curStaName);
                String tickerText = String.format("%s%s", BUS_NOTIFICATION, content);
                Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
                notification.setLatestEventInfo(context, BUS_NOTIFICATION, content, pendingIntent);
                // Auto-cancel clears the notification when it is tapped; DEFAULT_ALL adds the
                // default sound, vibration and lights.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_ALL;
                notificationManager.notify(notificationLine.getLineName().hashCode(), notification);
                // The line is deleted from the database as well, so a reload by onStartCommand
                // does not bring it back.
                dbManager.removeNotificationLine(notificationLine.getLineName());
                // These flags let MostUseFragment and NotificationLineActivity reload their counts
                // and lists the next time they check.
                App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_NOTIFY_NUM, true).commit();
                App.getAppSharedPreferences().edit().putBoolean(NotificationLineActivity.IS_NEED_TO_REFRESH_NOTIFICATION_LINE, true).commit();
            }
        }
    }
}
