/*
 * Delays a tick runnable on an Android Handler and tracks whether a post is pending. setCallback
 * builds that runnable from this timer, so a non-null callback must come first.
 */
package co.jalrizo.corelib;

import android.os.Handler;

public class ResipTimer {
    
    int interval; 
    Runnable callback;
    Handler handler;
    Runnable tickRunnable;
    /**
     * Guards both start methods so a second call while ticking posts no extra copy.
     */
    private boolean ticking;
    
    public ResipTimer(int intervals){
    
        interval = intervals;
        handler = new Handler();
    }
    
    //Overloaded constructor
    public ResipTimer(int intervals, Runnable c){
    
        interval = intervals;
        setCallback(c);
        handler = new Handler();
    }
    
    
    private void setCallback(Runnable c){
    
        
        if(c != null){
        
            callback = c;
            //Set the runnable for the tick
            //event
            tickRunnable = new RepeatingTimerTask(this);
        }
    }
    
    
    public final void startTimer(){
    
        if(!ticking){
        
           

            // With interval 500, tickRunnable runs about 500 ms later on the handler's looper
            // thread.
            handler.postDelayed(tickRunnable, interval);
            ticking = true;
        }
    }
    
    public final void stopTimer(){
        
        //remove the callback 
        handler.removeCallbacks(tickRunnable);
        
        // Cleared after removing pending posts so a later start can post again.
        ticking = false;
    }
    
    //get the currently set interval
    public int getInterval(){
        return interval;
    }
    
    public boolean getIsTicking(){
        return ticking;
    }
    
    //Set a new timer interval
    public void setInterval(int in){
        // A delay already posted keeps its old length.
        interval = in;
    }
    
    public void start(int intvl, Runnable c){
        
        if(!ticking){
        
            // While ticking, the call changes nothing.
            interval = intvl;
            
            setCallback(c);
            
            handler.postDelayed(tickRunnable, interval);

            ticking = true;
        }
    }

   
}
