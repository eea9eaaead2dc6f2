/*
 * Stand-in for the offer-wall points service (cn.waps), an ad service not rebuilt here. It answers
 * unpaid: the balance starts at 0 and no offer can be completed, since no wall can be shown.
 */
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
    private static final String TAG = "AppConnect";
    private static final String CURRENCY = "金币";
    private static AppConnect instance;

    private int points;

    /** The one shared session, opened on first use. */
    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    /** Logged, so that a run can see it. */
    public void showAppOffers(Context context) {
        Log.i(TAG, "showAppOffers: the offer wall cannot be shown here");
    }

    public void getPoints(UpdatePointsNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, points);
    }

    /** Spends the amount when the balance covers it and replies with the new balance. */
    public void spendPoints(int amount, UpdatePointsNotifier notifier) {
        if (amount > points) {
            notifier.getUpdatePointsFailed("balance " + points + " is less than " + amount);
            return;
        }
        points -= amount;
        notifier.getUpdatePoints(CURRENCY, points);
    }

    /** No crash reports are sent from here. */
    public void setCrashReport(boolean enabled) {
    }

    /** Ends the session; the next getInstance opens a new one. */
    public void close() {
        Log.i(TAG, "close");
        synchronized (AppConnect.class) {
            instance = null;
        }
    }
}
