/*
 * Routes to another screen without showing any UI, then closes. If more than 180000 ms (three
 * minutes) have passed since the time stored under clear_time, it opens CleanActivity with the
 * shortcut extra, otherwise CoolResultActivity with animAction 99; a missing clear_time reads as
 * 0, so the clean path is taken. Exceptions are reported to Firebase Crash and finish() runs
 * either way.
 */
package com.calmenix.supercooler.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.utils.SharedPrefs;

public class MiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            long lastClearTime = SharedPrefs.getInstance(this).getLong("clear_time", 0);
            if ((System.currentTimeMillis()-lastClearTime) > 180000){
                try{
                    Intent intent = new Intent(this,CleanActivity.class);
                    intent.putExtra("shortcut","shortcut");
                    startActivity(intent);
                }catch (Exception e){
                    FirebaseCrash.report(new Exception("MiddleActivity bug 46 line"));
                }
            }else{
                try{
                    Intent intent = new Intent(this,CoolResultActivity.class);
                    intent.putExtra("animAction",99);
                    startActivity(intent);
                }catch (Exception e){
                    FirebaseCrash.report(new Exception("MiddleActivity bug 59 line"));
                }
            }
        }catch (Exception e){
            FirebaseCrash.report(new Exception("MiddleActivity bug 66 line"));
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }
}
