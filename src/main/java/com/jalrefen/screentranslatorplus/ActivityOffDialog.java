/*
 * Offers five radio choices and maps each to a minute count (5, 15, 45, 240 or 0). It passes that
 * count to stopServiceOn and then closes the activity. For a nonzero count, stopServiceOn
 * schedules a one-shot "timer_stop_tic" broadcast that many minutes ahead. In both cases it stops
 * ServiceTranslate through stopService straight away.
 */
package com.jalrefen.screentranslatorplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

public class ActivityOffDialog extends AppCompatActivity {

    /**
     * Shared by all five buttons and dispatched on the clicked view's id. Each case schedules,
     * shows its toast and then calls finish(), so the dialog closes after one choice. An id
     * matching no case does nothing.
     */
    View.OnClickListener radioBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            switch (rb.getId()) {
                case R.id.radioButtonOff5min:
                    stopServiceOn(5);
                    Toast.makeText(v.getContext(), R.string.st_will_run_5min, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case R.id.radioButtonOff15min:
                    stopServiceOn(15);
                    Toast.makeText(v.getContext(), R.string.st_will_run_15min, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case R.id.radioButtonOff45min:
                    stopServiceOn(45);
                    Toast.makeText(v.getContext(), R.string.st_will_run_45min, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case R.id.radioButtonOff4hour:
                    // Four hours is passed as 4 × 60 = 240 minutes, because stopServiceOn only
                    // takes minutes.
                    stopServiceOn(240);
                    Toast.makeText(v.getContext(), R.string.st_will_run_4hour, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case R.id.radioButtonOffAlways:
                    // Zero selects the branch in stopServiceOn that sets no alarm.
                    stopServiceOn(0);
                    Toast.makeText(v.getContext(), R.string.st_will_run_never, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_dialog);
        RadioButton radioButton5min = (RadioButton) findViewById(R.id.radioButtonOff5min);
        RadioButton radioButton15min = (RadioButton) findViewById(R.id.radioButtonOff15min);
        RadioButton radioButton45min = (RadioButton) findViewById(R.id.radioButtonOff45min);
        RadioButton radioButton4hour = (RadioButton) findViewById(R.id.radioButtonOff4hour);
        RadioButton radioButtonAlways = (RadioButton) findViewById(R.id.radioButtonOffAlways);
        radioButton5min.setOnClickListener(radioBtnClickListener);
        radioButton15min.setOnClickListener(radioBtnClickListener);
        radioButton45min.setOnClickListener(radioBtnClickListener);
        radioButton4hour.setOnClickListener(radioBtnClickListener);
        radioButtonAlways.setOnClickListener(radioBtnClickListener);
    }

    /**
     * Zero is the special value: no alarm is set and the service is only stopped. Any other value
     * is treated as a delay in minutes.
     */
    private void stopServiceOn(int minutes) {
        if (minutes == 0) {
            stopService(new Intent(ActivityOffDialog.this, ServiceTranslate.class));
        } else {
            Intent intentTimerStopTic = new Intent("timer_stop_tic");
            // Request code 0 and flags 0 give back the same PendingIntent for an equal intent on
            // each call. AlarmManager.set therefore replaces an earlier pending alarm instead of
            // adding a second one.
            PendingIntent pendingIntentTimerStopTic = PendingIntent.getBroadcast(ActivityOffDialog.this, 0, intentTimerStopTic, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Utils.Log("Current time (set timer)= " + String.valueOf(System.currentTimeMillis()));
            // RTC counts in wall-clock milliseconds and does not wake the device. For 15 minutes
            // the delay is 15 × 60 × 1000 = 900000 ms. The largest choice, 240 minutes, gives
            // 14400000, which still fits in an int.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + minutes * 60 * 1000, pendingIntentTimerStopTic);
            // This runs right after the alarm is set, so the service is stopped now in this branch
            // too.
            stopService(new Intent(ActivityOffDialog.this, ServiceTranslate.class));
        }
    }
}
