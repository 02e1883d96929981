package com.eltaza.android.rudramlearning;

/**
 * <p>Utility class for handling frequently used operations like time display, progress bar value calculation.</p>
 */
public class Utilities {

    /**
     * <p> Function to create durations from milliseconds</p>
     * @param milliseconds Duration in milliseconds
     * @return {@code String} value representing time in the format "h:m:ss"
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString;

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Hours are not wrapped and minutes are not zero-padded. For example, 3,725,000 ms gives 1
        // h, 2 min, 5 s, which formats as "1:2:05". 65,000 ms gives "1:05".
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * <p>Function to get Progress percentage <br>
     *     Calculates percentage of seek bar</p>
     * @param currentDuration Duration in milliseconds
     * @param totalDuration Duration in milliseconds
     * @return Percentage value of the seek bar
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = 0.0;

        // Both values are truncated to whole seconds. A total under 1000 ms becomes 0 seconds, so
        // the division yields NaN (intValue 0) or Infinity (intValue Integer.MAX_VALUE). Example:
        // 45,500 of 180,000 ms gives 45/180, which is 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds / totalSeconds) * 100);

        // return percentage
        return percentage.intValue();
    }

    /**
     * <p>Function to change progress to timer</p>
     * @param progress Current {@code progress} value
     * @param totalDuration Total Duration
     * @return current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        // Works in whole seconds, so the result is always a multiple of 1000 ms. For example,
        // progress 25 of 180,500 ms gives 180 s, then 45 s, returned as 45,000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

}
