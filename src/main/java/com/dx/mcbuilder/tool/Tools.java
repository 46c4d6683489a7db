/*
 * Static helpers for screens and randomness: an int array membership test, arrays of distinct
 * random ints, the locale's language code and a suffix derived from it, dp-to-pixel conversion, a
 * guarded alert dialog and status bar flags.
 */
package com.dx.mcbuilder.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Locale;

public class Tools {

    public static boolean arrContains(int[] src, int val) {
        // A null or empty array contains nothing.
        if (src == null || src.length == 0) return false;
        for (int i = 0; i < src.length; i++) {
            if (src[i] == val) return true;
        }
        return false;
    }

    /**
     * Fills n slots with values from getRandom(min, max), drawing again on any value that
     * arrContains already finds among the slots filled so far.
     */
    public static int[] arrayRandom(int min,int max,int n){
        if (n <= 0) return new int[0];
        // getRandom covers max-min+1 values, so capping n at max-min keeps at least one unused
        // value for every draw and the loop ends; e.g. min 1, max 5 allows at most 4 values drawn
        // from 1..5.
        if (n > (max-min)) return new int[0];
        int[] result = new int[n];
        int count = 0;
        while(count < n) {
            int num = getRandom(min, max);
            // Only the filled slots are checked, because unfilled ones hold 0 and would wrongly
            // reject a draw of 0.
            if (arrContains(Arrays.copyOf(result, count), num)) continue;
            result[count] = num;
            count++;
        }
        return result;
    }
    public static int getRandom(int start, int end){
        // Rounding a value in [start, end) makes both ends reachable with half the weight of the
        // inner values; e.g. start 0, end 2: [0,0.5) gives 0, [0.5,1.5) gives 1, [1.5,2) gives 2.
        return (int)Math.round(Math.random()*(end-start)+start);
    }
    public static String getCurrentLanguage(){
        Locale l = Locale.getDefault();
        return l.getLanguage();
    }
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the display density, and the cast truncates: 10dp at density 2.75 is 27.5,
        // giving 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
    public static void showDialog(Context context, boolean cancelable,int title, int body, int accept , int cancel, DialogInterface.OnClickListener onAcceptListener, DialogInterface.OnClickListener onCancelListener, DialogInterface.OnCancelListener onCancelCancelListener){
        // The context must be an Activity or the cast throws; a finishing Activity gets no dialog.
        if(context != null && !((Activity)context).isFinishing()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title).setMessage(body).setPositiveButton(accept, onAcceptListener).setNegativeButton(cancel, onCancelListener).setCancelable(cancelable).setOnCancelListener(onCancelCancelListener);
            if(context != null && !((Activity)context).isFinishing())
                try {
                    // Any exception from showing the dialog is swallowed.
                    dialog.create().show();
                } catch (Exception e){
                }
        }
    }
    /**
     * Turns eleven language codes into "_xx" suffixes; any other language, such as "en", gives "".
     */
    public static String getLang(){
        String lang = "";
        String language = getCurrentLanguage();
        if(language.equals("ru")) lang = "_ru";
        else if(language.equals("ar")) lang = "_ar";
        else if(language.equals("de")) lang = "_de";
        else if(language.equals("es")) lang = "_es";
        else if(language.equals("fr")) lang = "_fr";
        else if(language.equals("it")) lang = "_it";
        else if(language.equals("ja")) lang = "_ja";
        else if(language.equals("ko")) lang = "_ko";
        else if(language.equals("pt")) lang = "_pt";
        else if(language.equals("th")) lang = "_th";
        else if(language.equals("zh")) lang = "_zh";
        return lang;
    }

    /**
     * setSystemUiVisibility replaces the whole flag set: dark=true asks for dark status bar icons
     * with fullscreen layout on API 23 and up and changes nothing below it; dark=false clears the
     * light-status-bar flag.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        if (dark) {
            if (Build.VERSION.SDK_INT >= 23)
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
