/*
 * Shows the saved calculation history in a list, styled from stored preferences, with click sound
 * and vibration on each tap. onCreate sets the layout, then fonts and colours, then queries
 * HistoryStore and hands the cursor to a HistoryAdapter. Picking a row copies its columns into the
 * launching intent, sets RESULT_OK and closes the screen; clearing history asks for confirmation,
 * deletes all rows and rebinds the list to a fresh query. The list's adapter owns the open cursor,
 * which is closed when it is replaced and when the screen is destroyed.
 */
package com.pelrobex.calculator;

import calc.display.HistoryAdapter;
import calc.display.HistoryStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class ListActivityGreenCalc extends Activity
{
    /**
     * Fetched lazily; stays null until sound is enabled or a lookup succeeds.
     */
    private AudioManager audioManager;
    /**
     * Null when the service lookup fails or the device reports no vibrator.
     */
    private Vibrator vibrator;
    /**
     * 1 turns the click sound on; set from the settingsSound preference.
     */
    public Integer isSounded = 0;
    /**
     * Starts at 1, so vibration stays on if the preference cannot be read.
     */
    private Integer isVibrated = 1;

    /**
     * The field is cleared before the lookup, so a failed lookup leaves it null and playSoundVibro
     * tries again on the next tap.
     */
    private void audioMan(){
        try{
            if(audioManager != null)
                audioManager = null;
            audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception sysex){
            sysex.printStackTrace();
        }
    }

    /**
     * A vibrator without hardware is dropped to null, so playSoundVibro skips vibration for it,
     * calling this again on each tap.
     */
    private void vibroMan(){
        try{
            if(vibrator != null)
                vibrator = null;
            vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null)
            {
                if(!vibrator.hasVibrator())
                    vibrator = null;
            }
        }catch (Exception vibex){
            vibex.printStackTrace();
        }
    }

    private void setNewFont(){
        try{
            // Fonts are set in code only below Android O; on later versions these views keep the
            // typeface they already have.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                Typeface fontDialogSwitch = ResourcesCompat.getFont(getApplicationContext(), R.font.voltagemono);

                ((TextView) findViewById(R.id.dialogTxtList)).setTypeface(fontDialogSwitch);
                ((Button) findViewById(R.id.dialogBtnNo)).setTypeface(fontDialogSwitch);
                ((Button) findViewById(R.id.dialogBtnYes)).setTypeface(fontDialogSwitch);
            }
        }catch (Exception fntex){
            fntex.printStackTrace();
        }
    }

    /**
     * Preferences are stored as strings and parsed with Integer.valueOf; a non-numeric value
     * throws NumberFormatException, and the catch then skips all styling after that point.
     */
    private void setColorForAllLayoutAndText(){
        try{
            TextView txtHBack = findViewById(R.id.dialogBtnNo);
            txtHBack.setText("< "+getString(R.string.back));
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Default 39 matches no background case below, so it gets the default colours.
            Integer calcBackground = Integer.valueOf(sp.getString("calcBckStyle", "39"));
            // These styles share style 0; for example a stored 4 becomes 0, giving All_Green_Light
            // and button_shape_all.
            if(calcBackground==1 || calcBackground==4 || calcBackground==5 || calcBackground==8 || calcBackground==9 || calcBackground==10 || calcBackground==11){
                    calcBackground = 0;
                }
            Integer calcOperationsColor = Integer.valueOf(sp.getString("calcOperationsColor", "0"));
            // Read after the background parse, so if that parse fails sound stays off (0) and
            // vibration stays on (1).
            isSounded = Integer.valueOf(sp.getString("settingsSound", "0"));
            // Comparing the Integer with an int literal unboxes it, so this compares values, not
            // references.
            if(isSounded == 1)
            {
                audioMan();
            }
            isVibrated = Integer.valueOf(sp.getString("vibrationonoff", "1"));
            if(isVibrated == 1)
            {
                vibroMan();
            }
            int textColor = 0;
            // Each listed preference value maps to one colour resource; the numbering has gaps,
            // such as 9 and 13.
            switch (calcOperationsColor){
                case 0:
                    textColor = R.color.All_Grey;
                    break;
                case 1:
                    textColor = R.color.All_Orange_Dark;
                    break;
                case 2:
                    textColor = R.color.All_Green_Dark;
                    break;
                case 3:
                    textColor = R.color.All_Blue;
                    break;
                case 4:
                    textColor = R.color.All_Green_Light;
                    break;
                case 5:
                    textColor = R.color.All_Red;
                    break;
                case 6:
                    textColor = R.color.All_Black;
                    break;
                case 7:
                    textColor = R.color.All_Fuchsia;
                    break;
                case 8:
                    textColor = R.color.All_Red_Dark;
                    break;
                case 10:
                    textColor = R.color.All_Pink;
                    break;
                case 11:
                    textColor = R.color.All_Green_Blue;
                    break;
                case 12:
                    textColor = R.color.All_Sunny;
                    break;
                case 14:
                    textColor = R.color.All_Gold;
                    break;
                case 15:
                    textColor = R.color.All_Fuchsia_Bright;
                    break;
            }

            // Background and button colours per background style; unlisted styles keep these defaults.
            int bgColor = R.color.All_Green_Light;
            int btnColor = R.color.button_shape_all;
            // For example style 30 gives an All_Red background with button_shape_grimc2, while
            // style 13 changes only the button and keeps the default background.
            switch (calcBackground) {
                case 0:
                    bgColor = R.color.All_Green_Light;
                    btnColor = R.color.button_shape_all;
                    break;
                case 2:
                    bgColor = R.color.All_Blaze_Dark;
                    btnColor = R.color.button_shape_blaze1;
                    break;
                case 3:
                    bgColor = R.color.All_Orange_Bright;
                    btnColor = R.color.button_shape_blaze4;
                    break;
                case 6:
                    bgColor = R.color.All_Green_Light;
                    btnColor = R.color.button_shape_all2;
                    break;
                case 7:
                    bgColor = R.color.All_Green_Light;
                    btnColor = R.color.button_shape_all2;
                    break;
                case 12:
                    bgColor = R.color.All_Red;
                    btnColor = R.color.button_shape_royol;
                    break;
                case 13:
                    btnColor = R.color.button_shape_celest;
                    break;
                case 21:
                case 22:
                    bgColor = R.color.All_Green_Light;
                    btnColor = R.color.button_shape_all;
                    break;
                case 23:
                case 24:
                    btnColor = R.color.button_shape_cook1;
                    break;
                case 29:
                    btnColor = R.color.button_shape_forev;
                    break;
                case 30:
                    bgColor = R.color.All_Red;
                    btnColor = R.color.button_shape_grimc2;
                    break;
                case 31:
                    bgColor = R.color.All_Red;
                    btnColor = R.color.button_shape_night;
                    break;
                case 32:
                    btnColor = R.color.button_shape_buble2;
                    break;
                case 33:
                    btnColor = R.color.button_shape_candy2;
                    break;
                case 34:
                    btnColor = R.color.button_shape_jungle2;
                    break;
                case 35:
                    btnColor = R.color.button_shape_summer2;
                    break;
                case 36:
                    btnColor = R.color.button_shape_eleg3;
                    break;
                case 37:
                    btnColor = R.color.button_shape_kiber3;
                    break;
                case 38:
                case 46:
                case 47:
                case 48:
                case 49:
                    bgColor = R.color.All_Green_Light;
                    btnColor = R.color.button_shape_all2;
                    break;
            }

            // The same background colour goes on the list, the extra section and the no-button
            // area.
            findViewById(R.id.dialogHistory).setBackgroundColor(getResources().getColor(bgColor));
            findViewById(R.id.dialogExtSection).setBackgroundColor(getResources().getColor(bgColor));
            findViewById(R.id.dialogExtBtNo).setBackgroundColor(getResources().getColor(bgColor));
            ((TextView) findViewById(R.id.dialogTxtList)).setTextColor(getResources().getColor(textColor));
            ((TextView) findViewById(R.id.dialogBtnYes)).setTextColor(getResources().getColor(textColor));
            ((TextView) findViewById(R.id.dialogBtnYes)).setBackgroundResource(btnColor);
            // Called after setBackgroundColor on the same view, so the button drawable replaces
            // the plain colour set above.
            findViewById(R.id.dialogExtBtNo).setBackgroundResource(btnColor);
        }catch (Exception irex){
            irex.printStackTrace();
        }
    }

    /**
     * Gives tap feedback according to isSounded and isVibrated, fetching either service again if
     * it is still null. A sound failure reaches the outer catch and skips vibration; a vibration
     * failure is caught on its own.
     */
    public void playSoundVibro() {
        try{
            if (isSounded == 1) {
                if (audioManager == null) {
                        audioMan();
                }
                if (audioManager != null) {
                    // Plays the standard key click at full relative volume.
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
                }
            }
            try {
                if (isVibrated == 1) {
                    if (vibrator == null) {
                            vibroMan();
                    }
                    if (vibrator != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Any vibration still running is cancelled first, so quick taps
                            // restart a short buzz instead of overlapping.
                            vibrator.cancel();
                            // Android O and later take a VibrationEffect: one 40 ms pulse at the
                            // default amplitude.
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.cancel();
                            // Older versions use the millisecond overload with the same 40 ms.
                            vibrator.vibrate(40);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception sex){
            sex.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting; the rows are removed only from the positive button.
     */
    public void clearHistory(View view){
        playSoundVibro();
        try{
            // Declared final so the positive listener can capture it.
            final HistoryStore db = new HistoryStore(this);
            AlertDialog diaBox = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getString(R.string.sure2delete)+"?\n")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playSoundVibro();
                            // All rows are deleted first, so the query below returns an empty
                            // history.
                            db.deleteAllHistory();
                            ListView listView = findViewById(R.id.dialogHistory);
                            // The list's old cursor is closed before a new one replaces it.
                            if(listView.getAdapter()!=null) {
                                ((CursorAdapter)listView.getAdapter()).getCursor().close();
                            }
                            // The fresh adapter is attached only when the query returned a cursor.
                            Cursor cursor = db.getHistory();
                            BaseAdapter adapter = new HistoryAdapter(ListActivityGreenCalc.this, cursor);
                            adapter.notifyDataSetChanged();
                            if(cursor!=null) {
                                listView.setAdapter(adapter);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            playSoundVibro();
                        }
                    })
                    .setIcon(R.drawable.warning100)
                    .show();
            // Styled after show(), because the dialog's message and button views exist once it is
            // shown; any failure here only leaves default styling.
            if(diaBox!=null) {
                try {
                    TextView txtDIMessage = diaBox.findViewById(android.R.id.message);
                    // button1 is the positive (yes) button and button2 the negative one.
                    Button btnDIYes = diaBox.findViewById(android.R.id.button1);
                    Button btnDINo = diaBox.findViewById(android.R.id.button2);
                    // Message and both buttons get the same 20 dip size and font.
                    txtDIMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    btnDIYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    btnDINo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    Typeface fontDialogSwitch = ResourcesCompat.getFont(getApplicationContext(), R.font.edosz);
                    txtDIMessage.setTypeface(fontDialogSwitch);
                    btnDIYes.setTypeface(fontDialogSwitch);
                    btnDINo.setTypeface(fontDialogSwitch);
                    // System click sounds are off because the listeners already call
                    // playSoundVibro, which would otherwise give a second click.
                    btnDIYes.setSoundEffectsEnabled(false);
                    btnDINo.setSoundEffectsEnabled(false);
                } catch (Exception fntex) {
                    fntex.printStackTrace();
                }
            }
        }catch(Exception ex3){
            ex3.printStackTrace();
        }
    }

    /**
     * Gives feedback, then runs the default back behaviour, which finishes the activity with any
     * result set before.
     */
    public void exitHistory(View view) {
        try {
            playSoundVibro();
            super.onBackPressed();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        // The list's cursor is closed with the screen.
        ListView listView = findViewById(R.id.dialogHistory);
        // With no adapter attached, no cursor was opened, so there is nothing to close.
        if(listView.getAdapter()!=null) {
            ((CursorAdapter)listView.getAdapter()).getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // The layout must be set before the helpers below, because they look up its views with
        // findViewById.
        setContentView(R.layout.history);
        setNewFont();
        setColorForAllLayoutAndText();

        // A new HistoryStore is opened just for this query; the adapter takes over the cursor.
        Cursor cursor = new HistoryStore(this).getHistory();
        ListView listView = findViewById(R.id.dialogHistory);
        BaseAdapter adapter = new HistoryAdapter(ListActivityGreenCalc.this, cursor);
        adapter.notifyDataSetChanged();
        // Without a cursor no adapter is attached, so the list stays empty and both close paths
        // skip it.
        if(cursor!=null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                playSoundVibro();
                // A cursor-backed adapter returns its cursor moved to the clicked row, so the
                // reads below take that row's values.
                Cursor rowCursor = (Cursor) a.getItemAtPosition(position);
                // The launching intent is reused as the result, so its own extras travel back
                // along with the row's.
                Intent i = getIntent();
                // getColumnIndexOrThrow throws IllegalArgumentException if the history table lacks
                // a column; nothing here catches it.
                i.putExtra("p_var1Num", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var1Num")));
                i.putExtra("p_var1Dot", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var1Dot")));
                i.putExtra("p_var1Dec", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var1Dec")));
                i.putExtra("p_var2Num", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var2Num")));
                i.putExtra("p_var2Dot", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var2Dot")));
                i.putExtra("p_var2Dec", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var2Dec")));
                i.putExtra("p_var1Percent", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var1Percent")));
                i.putExtra("p_var2Percent", rowCursor.getString(rowCursor.getColumnIndexOrThrow("var2Percent")));
                i.putExtra("p_oper", rowCursor.getString(rowCursor.getColumnIndexOrThrow("oper")));
                // The result is set before exitHistory finishes the screen, so the caller receives
                // RESULT_OK with these extras.
                setResult(RESULT_OK, i);
                exitHistory(v);
            }
        });
    }
}
