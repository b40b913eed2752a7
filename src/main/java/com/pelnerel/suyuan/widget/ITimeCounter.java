/*
 * Counts down whole seconds on the Handler's thread, passes each remaining value to GetBack and
 * calls onFinish at zero; run() does nothing until start() sets isRun.
 */
package com.pelnerel.suyuan.widget;

import android.os.Handler;

public class ITimeCounter implements Runnable{
    private int time;
    Handler handler = new Handler();
    private GetBack getBack;
    boolean isRun = false;
    public interface GetBack {
        public void getTime(int time);
        public void onFinish();
    }
    public ITimeCounter(int maxSecond, GetBack getBack ){
        this.time=maxSecond;
        this.getBack=getBack;
    }
    @Override
    public void run() {
        if (isRun){
        if ( time> 0) {
            time--;
            getBack.getTime(time);
            handler.postDelayed(this, 1000);
        }

            // With maxSecond 3, getTime receives 2 at once, then 1 and 0 a second apart, and
            // onFinish fires in the same call as 0; with 0, onFinish fires on the first run and
            // getTime is never called.
            if (time<=0){
                cancel();
                getBack.onFinish();
            }
        }
    }

    public void start(){
        isRun = true;
        handler.post(this);
    }
    public void cancel(){
        handler.removeCallbacks(this);
    }


}
