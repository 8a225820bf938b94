/*
 * Process-wide singleton holding UI state and settings read by the main screen. The
 * silent-settings part works as a loop: updateSilentState checks the alarm volume and whether
 * notifications are enabled, picks at most one SilentSetting and tells listeners only when it
 * changes. Each setting carries its message, its action label and a click listener that undoes it,
 * and the unmute listener checks again right away. Clock style lives in the default preference
 * store, and ringtone titles are looked up once and cached.
 */
package com.evdarix.deskclock.data;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PrefStore;
import com.evdarix.deskclock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's model: whether it is in the foreground, the clock settings and the silent-settings
 * check that the main screen shows in a snackbar.
 */
public final class DataModel {

    /** The clock faces the main screen can show. */
    public enum ClockStyle {ANALOG, DIGITAL}

    /** A setting that keeps a fired alarm from being heard, with the action that undoes it. */
    public enum SilentSetting {
        MUTED_VOLUME(R.string.silent_alarm_volume_muted, R.string.unmute_alarm_volume,
                new UnmuteAlarmVolumeListener()),
        BLOCKED_NOTIFICATIONS(R.string.silent_notifications_blocked, R.string.unblock_notifications,
                new UnblockNotificationsListener());

        private final int labelResId;
        private final int actionResId;
        private final View.OnClickListener actionListener;

        SilentSetting(int labelResId, int actionResId, View.OnClickListener actionListener) {
            this.labelResId = labelResId;
            this.actionResId = actionResId;
            this.actionListener = actionListener;
        }

        public int getLabelResId() {
            return labelResId;
        }

        public int getActionResId() {
            return actionResId;
        }

        public View.OnClickListener getActionListener() {
            return actionListener;
        }

        /** The notification settings screen for one app exists from Android O. */
        public boolean isActionEnabled(Context context) {
            return this != BLOCKED_NOTIFICATIONS || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
    }

    /** Works out the current silent setting and tells its listeners when it changes. */
    public static final class SilentSettingsModel {
        /**
         * A plain list; updateSilentState loops over a copy, so a listener may remove itself while
         * being told.
         */
        private final List<OnSilentSettingsListener> listeners = new ArrayList<>();
        private SilentSetting silentSetting;

        public List<OnSilentSettingsListener> getListeners() {
            return listeners;
        }

        public SilentSetting getSilentSetting() {
            return silentSetting;
        }

        void updateSilentState(Context context) {
            SilentSetting setting = null;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A muted alarm stream takes precedence: with the volume at 0 and notifications
            // blocked, MUTED_VOLUME is reported. Null means neither applies.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) <= 0) {
                setting = SilentSetting.MUTED_VOLUME;
            } else if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                setting = SilentSetting.BLOCKED_NOTIFICATIONS;
            }
            // Listeners hear only of a change, including a change back to null when nothing
            // silences alarms any more; a first check that finds nothing tells no one.
            if (setting != silentSetting) {
                silentSetting = setting;
                for (OnSilentSettingsListener listener : new ArrayList<>(listeners)) {
                    listener.onSilentSettingChanged(setting);
                }
            }
        }
    }

    private static final class UnmuteAlarmVolumeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AudioManager audioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // Sets half the maximum but at least 1. For example, a maximum of 7 gives 3 and a
            // maximum of 1 gives 1, so the stream comes off 0.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, Math.max(1, max / 2),
                    AudioManager.FLAG_SHOW_UI);
            // Rechecks at once, so listeners hear of the change without waiting for the next
            // return to the foreground.
            getDataModel().silentSettingsModel.updateSilentState(v.getContext());
        }
    }

    private static final class UnblockNotificationsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // NEW_TASK lets this start from a view's context that may not be an activity.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, v.getContext().getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
        }
    }

    private static final DataModel INSTANCE = new DataModel();

    private final SilentSettingsModel silentSettingsModel = new SilentSettingsModel();
    /**
     * Entries are only ever added, so each URI's title is looked up at most once for the life of
     * the process.
     */
    private final Map<Uri, String> ringtoneTitles = new HashMap<>();
    private boolean inForeground;

    private DataModel() {
    }

    public static DataModel getDataModel() {
        return INSTANCE;
    }

    public SilentSettingsModel getSilentSettingsModel() {
        return silentSettingsModel;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** Coming to the foreground checks the silent settings again. */
    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
        // Only the move to the foreground triggers a check; going to the background just records
        // it.
        if (inForeground) {
            silentSettingsModel.updateSilentState(AppContext.getContext());
        }
    }

    public boolean is24HourFormat() {
        return DeskclockSettings.INSTANCE.is24HourMode();
    }

    public ClockStyle getClockStyle() {
        // A missing value defaults to DIGITAL, and a stored name that matches no enum value also
        // falls back to DIGITAL.
        String style = PrefStore.PrefStoreFactory.getStore(PrefStore.PrefStoreFactory.getDefaultSpName())
                .getString("clock_style", ClockStyle.DIGITAL.name());
        try {
            return ClockStyle.valueOf(style);
        } catch (IllegalArgumentException e) {
            return ClockStyle.DIGITAL;
        }
    }

    public void setClockStyle(ClockStyle style) {
        // Stored by enum name, the form that getClockStyle reads back with valueOf.
        PrefStore.PrefStoreFactory.getStore(PrefStore.PrefStoreFactory.getDefaultSpName())
                .putString("clock_style", style.name());
    }

    /** The week order of the default locale, from its first day of the week. */
    public Weekdays.Order getWeekdayOrder() {
        // For example, a locale whose week starts on Monday gets MON_TO_SUN. Any start other than
        // Saturday or Monday, such as Sunday, gives SUN_TO_SAT.
        switch (Calendar.getInstance().getFirstDayOfWeek()) {
            case Calendar.SATURDAY:
                return Weekdays.Order.SAT_TO_FRI;
            case Calendar.MONDAY:
                return Weekdays.Order.MON_TO_SUN;
            default:
                return Weekdays.Order.SUN_TO_SAT;
        }
    }

    /** The title of a ringtone; null is the default alarm sound. Titles are cached. */
    public String getRingtoneTitle(Uri uri) {
        // Null is mapped first, so null and the default URI share one cache entry.
        if (uri == null) {
            uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
        }
        String title = ringtoneTitles.get(uri);
        if (title == null) {
            Context context = AppContext.getContext();
            // A lookup that throws or finds no title falls through to the URI's last path segment,
            // or to an empty string. That fallback is cached just like a real title.
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                title = ringtone != null ? ringtone.getTitle(context) : null;
            } catch (RuntimeException e) {
                title = null;
            }
            if (title == null) {
                title = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
            }
            ringtoneTitles.put(uri, title);
        }
        return title;
    }
}
