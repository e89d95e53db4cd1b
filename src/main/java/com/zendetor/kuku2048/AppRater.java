/*
 * Counts app launches in the "apprater" shared preferences and, once the count reaches a stored
 * threshold, shows a dialog asking for a rating. onAppLaunch bumps the count and hands its editor
 * to showRatePrompt, whose buttons write into that same editor later: accepting stops all future
 * prompts, while declining resets the count and raises the threshold.
 */
package com.zendetor.kuku2048;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;

public class AppRater {
    public static void onAppLaunch(Context mContext){
        final SharedPreferences preferences = mContext.getSharedPreferences("apprater", 0);

        // Once the user has accepted the prompt, nothing is counted or shown again.
        if (preferences.getBoolean("dontshowagain",false)){
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();

        long launch_count = preferences.getLong("launch_count",0) + 1;
        editor.putLong("launch_count",launch_count);

        // With no stored threshold the default is 7, so the seventh launch (count 7 >= 7) shows
        // the prompt.
        long launch_until = preferences.getInt("lanch_until_count",7);

        if (launch_count >= launch_until){
            showRatePrompt(mContext,editor);
        }
        // Saves the new count right away; the dialog is not waited on, so any button choice is
        // written later through the same editor.
        editor.apply();

    }

    public static void showRatePrompt(final Context context,SharedPreferences.Editor editor) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Show some love, Rate 5 star")
                .setMessage("Your 5 star rating on play store helps us to continue to work on the game and make things even better! :)")
                .setPositiveButton("Ok, sure.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor !=null) {
                            editor.putBoolean("dontshowagain",true);
                            editor.commit();
                        }
                       // Tries the store app first and falls back to the web page when no activity
                       // can handle the market link.
                       try {
                           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=YOUR_APP_ID")));
                       }catch (ActivityNotFoundException e){
                           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=YOUR_APP_ID")));
                       }
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (editor!=null) {
                            // Example: after "Not now" the count restarts at 0 and the threshold
                            // becomes 21, so the prompt returns on the 21st later launch.
                            editor.putLong("launch_count", 0);
                            editor.putInt("lanch_until_count",21);
                            editor.apply();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }

}
