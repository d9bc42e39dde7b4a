/*
 * Plays DTMF tones on the dialler keypad: a press starts the tone for the touched key and a
 * release stops it. When the engine lists at least one call at release, it also posts a
 * DialpadDelayedCheck to the dialler's handler with a 100 ms delay. The listener never consumes
 * the touch event.
 */
package co.jalrizo.corelib;

import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.view.View;

final class DialpadTouchListener implements View.OnTouchListener 
{
  final Dialler dialler;
  
  DialpadTouchListener(Dialler d)
  {
    this.dialler = d;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    if( event.getAction() == MotionEvent.ACTION_DOWN)
    {
      int id = v.getId();
      // Views whose id is not one of the twelve keys below start no tone.
      if(id == R.id.dialler1)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_1);
      }
      else if(id == R.id.dialler2)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_2);
      }
      else if(id == R.id.dialler3)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_3);
      }
      else if(id == R.id.dialler4)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_4);
      }
      else if(id == R.id.dialler5)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_5);
      }
      else if(id == R.id.dialler6)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_6);
      }
      else if(id == R.id.dialler7)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_7);
      }
      else if(id == R.id.dialler8)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_8);
      }
      else if(id == R.id.dialler9)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_9);
      }
      
      else if(id == R.id.diallerstar)
      {
        // The star key uses TONE_DTMF_S and the hash key further down uses TONE_DTMF_P.
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_S);
      }
      else if(id == R.id.dialler0)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_0);
      }
      else if(id == R.id.diallerhash)
      {
        dialler.toneGenerator.startTone(ToneGenerator.TONE_DTMF_P);
      }
       
    }
    else if( event.getAction() == MotionEvent.ACTION_UP)
    {
      // stopTone runs on every release, including views that started no tone.
      dialler.toneGenerator.stopTone();
      
      if(dialler.engine.getCallControl().getCallInfos().size() > 0)
      {
        dialler.handler.postDelayed(new DialpadDelayedCheck(this), 100);
      }
    }
    
    // Returning false lets the view's own click handling still receive the touch.
    return false;
  }
}
