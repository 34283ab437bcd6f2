/*
 * Quarter-hour time picker dialog. When the dialog is attached, it finds the stock picker's inner
 * hour, minute and AM/PM spinners through framework resource ids. It limits the minute spinner to
 * four steps and chains listeners, so wrapping the minutes steps the hour and crossing 11/12 flips
 * AM/PM. Each spinner change runs updateTime, which rebuilds the hour (0–23) and minute fields,
 * and onClick passes those fields to the callback. If the lookup fails, timePicker stays null and
 * the stock dialog's own behaviour is used.
 */
package dk.torvino.configapp;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SCTimePickerDialog extends TimePickerDialog {
    /**
     * Kept here because onClick reports through it directly when the custom spinners are in use.
     */
    private final OnTimeSetListener callback;
    private TimePicker timePicker;
    
    /**
     * The time reported on OK: hour in 24-hour form and minute as a multiple of 15, kept current
     * by updateTime.
     */
    int hour, minute;
   
    NumberPicker mMinuteSpinner;
    NumberPicker mHourSpinner;
    NumberPicker mAmPmSpinner;
   

    boolean is24HourView = false;

    public SCTimePickerDialog(Context context, OnTimeSetListener callBack,
                                int hourOfDay, int minute, boolean is24HourView) {
        // The stock picker gets the quarter index as its minute (37 becomes 2), which is the
        // minute spinner's position once it is remapped to 0..3 in onAttachedToWindow.
        super(context, THEME_HOLO_LIGHT, callBack, hourOfDay, minute/15, is24HourView);
        this.callback = callBack;
        this.is24HourView = is24HourView;
        hour = hourOfDay;
        // Rounds down to a quarter hour, for example 37 becomes 30.
        this.minute = minute/15*15;
    }
    
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // timePicker is only set once onAttachedToWindow found the internal views; without them
        // the stock dialog reports the time its picker shows.
        if (timePicker == null)
            super.onClick(dialog, which);
        else if (callback != null) {
            timePicker.clearFocus();
            // Only the positive button reports, and it sends the fields kept by updateTime rather
            // than values read back from the picker.
            if (which == DialogInterface.BUTTON_POSITIVE)
                callback.onTimeSet(timePicker, hour%24, minute);
        }
    }
   
    
    @Override
    public void onAttachedToWindow ()
    {
        super.onAttachedToWindow();
        try {
            // The ids of the inner spinners are not public, so they are looked up by name; any
            // failure is printed and leaves the stock picker, set to the quarter-hour time.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            
            // lets get the actual timePicker view itself
            Field field1 = classForid.getField("timePicker");
            // The id fields are static, so no instance is passed.
            int res = field1.getInt(null);
            timePicker = (TimePicker) findViewById(res);
            
            Field field = classForid.getField("minute"); 
            res = field.getInt(null);
            mMinuteSpinner = (NumberPicker) timePicker.findViewById(res);
            // set the descendant Focusability
            mMinuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 
            
            
            
            field = classForid.getField("hour"); 
            res = field.getInt(null);
            mHourSpinner = (NumberPicker) timePicker.findViewById(res);
            mHourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 
            
            field = classForid.getField("amPm"); 
            res = field.getInt(null);
            mAmPmSpinner = (NumberPicker) timePicker.findViewById(res);
            mAmPmSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 
            
            // limit the minute spinner to quarter hours
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue(3);
            // Index i is shown as i*15 minutes, for example index 2 shows "30"; updateTime
            // reverses this mapping.
            mMinuteSpinner.setDisplayedValues(new String[] { "00", "15", "30", "45" });
            
            mMinuteSpinner.setWrapSelectorWheel(true);
            
            mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
              public void onValueChange(NumberPicker picker, int oldVal, int newVal)
              {
                // Wrapping back from 00 to 45 steps the hour down, and wrapping from 45 to 00
                // steps it up.
                if(oldVal == 0 && newVal == 3){
                  animate(mHourSpinner, false);
                } else if(oldVal == 3 && newVal == 0){
                  animate(mHourSpinner, true);
                }
                updateTime();
              }
            });
            
                      
            mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
              public void onValueChange(NumberPicker picker, int oldVal, int newVal)
              {
                // Crossing between 11 and 12 (values whose remainder by 12 is 11 and 0) flips
                // AM/PM: forward from AM (0) and back from PM.
                if ((oldVal%12)==0 && (newVal%12)==11 || (oldVal%12)==11 && (newVal%12)==0) {
                  animate(mAmPmSpinner, mAmPmSpinner.getValue()==0?true:false);
                }
                updateTime();
              }
            });
            
            mHourSpinner.setWrapSelectorWheel(true);
            
      
            mAmPmSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
              public void onValueChange(NumberPicker picker, int oldVal, int newVal)
              {
                updateTime();
              }
            });
            
            
            mMinuteSpinner.setOnClickListener(null);
            mHourSpinner.setOnClickListener(null);
            mAmPmSpinner.setOnClickListener(null);
            
            mMinuteSpinner.setOnLongClickListener(null);
            mHourSpinner.setOnLongClickListener(null);
            mAmPmSpinner.setOnLongClickListener(null);
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            timePicker = null;
            // Needed because the constructor gave the stock picker the quarter index as its
            // minute; for 37 this puts back 30 instead of 2.
            updateTime(hour % 24, minute);
        }
     
        
        
    }
    
    
    private void updateTime() 
    {
       
        // The index runs 0..3, so index 3 gives 45.
        minute = mMinuteSpinner.getValue() * 15 % 60;
       
        // in 12-hour view the spinner shows 1..12, so 12 maps to 0
        hour = mHourSpinner.getValue() % (is24HourView ? 24 : mHourSpinner.getMaxValue());
        // AM/PM value 1 adds 12, so 7 PM becomes 19; 12 AM becomes 0 after the modulo above.
        if (!is24HourView)
            hour += (mAmPmSpinner.getValue() == 0) ? 0 : 12;
   
    }
    
    
   
    // steps the picker by one with its scroll animation (private framework method)
    private void animate(NumberPicker np, boolean up){
      // Uses the private method only if the spinner's runtime class declares it; any failure is
      // swallowed and the neighbouring spinner is just not stepped.
      try{
        Method method = np.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
        method.setAccessible(true);
        method.invoke(np, up);
      } catch(Exception ex){}
    }
    
}
