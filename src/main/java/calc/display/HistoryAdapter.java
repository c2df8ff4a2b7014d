/*
 * Binds calculator history rows from a database cursor into list row views, using preferences read
 * once in the constructor: text color, decimal separator, exponent style and whether animations
 * run. For each row, bindView reads the stored operands and display string, converts the decimal
 * separator and rewrites exponents. It then walks a '#'-separated token string to decide which
 * characters of the display get raised, lowered or colored spans. The delete icon of each row gets
 * the entry's id as its tag and a RowClickListener, which reads the animation flag through
 * getAnimationsEnabled.
 */
package calc.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelrobex.calculator.R;

public class HistoryAdapter extends CursorAdapter {
    /**
     * Color resource chosen in the constructor and applied to both text views on every bind.
     */
    private Integer textColorResId;
    /**
     * Separator the user wants shown; stored display strings are converted to it in bindView.
     */
    private String decimalSeparator = ".";
    /**
     * 0 rewrites "E" exponents as "x10" and raises the digits after "x10"; 1 keeps "E" and raises
     * the digits after it.
     */
    private Integer exponentMode = 0;
    /**
     * Read by RowClickListener; 0 makes a delete refresh the list at once instead of animating the
     * row.
     */
    private Integer animationsEnabled = 1;

    @SuppressWarnings("deprecation")
    public HistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Integer calcTxtColor = Integer.valueOf(prefs.getString("calcTxtColor", "0"));
        Integer numberFormat = Integer.valueOf(prefs.getString("numberFormat", "0"));
        // Format 1 selects a comma; every other value, including the default 0, selects a dot.
        if(numberFormat == 1){
            decimalSeparator = ",";
        }else{
            decimalSeparator = ".";
        }
        exponentMode = Integer.valueOf(prefs.getString("errorFormat", "0"));
        animationsEnabled = Integer.valueOf(prefs.getString("animationsonoff", "1"));
        // Color codes that have no case below leave the id at 0.
        textColorResId = 0;
        // 文字色のカラーリソース
        switch (calcTxtColor){
            case 0:
                textColorResId = R.color.palette_white;
                break;
            case 1:
                textColorResId = R.color.palette_black;
                break;
            case 2:
                textColorResId = R.color.palette_violet;
                break;
            case 3:
                textColorResId = R.color.palette_blue;
                break;
            case 4:
                textColorResId = R.color.palette_lightblue;
                break;
            case 5:
                textColorResId = R.color.palette_cyan;
                break;
            case 6:
                textColorResId = R.color.palette_green;
                break;
            case 7:
                textColorResId = R.color.palette_lime;
                break;
            case 8:
                textColorResId = R.color.palette_yellow;
                break;
            case 10:
                textColorResId = R.color.palette_orange;
                break;
            case 11:
                textColorResId = R.color.palette_red;
                break;
            case 12:
                textColorResId = R.color.palette_pink;
                break;
            case 14:
                textColorResId = R.color.palette_purple;
                break;
            case 15:
                textColorResId = R.color.palette_indigo;
                break;
        }
    }

    /**
     * Lets RowClickListener read the private animation preference of the adapter it was given.
     */
    static Integer getAnimationsEnabled(HistoryAdapter adapter) {
        return adapter.animationsEnabled;
    }

    /**
     * Maps a stored token code to the text it has in the display string. bindView uses the result
     * as a search key, so trailing spaces such as the one in "log10 " are part of the match.
     * Unknown codes yield the empty string.
     */
    public String toDisplaySymbol(String t){
        if(t.equals("SIN")){
            return "sin ";
        }else if(t.equals("COS")){
            return "cos ";
        }else if(t.equals("TAN")){
            return "tan ";
        }else if(t.equals("SINH")){
            return "sinh ";
        }else if(t.equals("COSH")){
            return "cosh ";
        }else if(t.equals("TANH")){
            return "tanh ";
        }else if(t.equals("1/X")){
            return "1/";
        }else if(t.equals("X!")){
            return "!";
        }else if(t.equals("X2")){
            return "^2";
        }else if(t.equals("X3")){
            return "^3";
        }else if(t.equals("10X")){
            return "10^";
        }else if(t.equals("%")){
            return "%";
        }else if(t.equals("LN")){
            return "ln ";
        }else if(t.equals("LOG10")){
            return "log10 ";
        }else if(t.equals("XY")){
            return "^";
        }else if(t.equals("SIN-1")){
            return "sin-1 ";
        }else if(t.equals("COS-1")){
            return "cos-1 ";
        }else if(t.equals("TAN-1")){
            return "tan-1 ";
        }else if(t.equals("SINH-1")){
            return "sinh-1 ";
        }else if(t.equals("COSH-1")){
            return "cosh-1 ";
        }else if(t.equals("TANH-1")){
            return "tanh-1 ";
        }else if(t.equals("RAD")){
            return "√";
        }else if(t.equals("RAD3")){
            return "3√";
        }else if(t.equals("(")){
            return "(";
        }else if(t.equals(")")){
            return ")";
        }else if(t.equals("PI")){
            return "π";
        }else if(t.equals("e")){
            return "e";
        }
        return "";
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with the parent's layout params but without attaching, since the list view adds
        // the returned row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // All work below sits in one try, so a missing column or other uncaught error only logs a
        // stack trace and leaves the row views holding whatever they held before.
        if(cursor!=null) {
            try {
                TextView oneLineTxtView = view.findViewById(R.id.history_row_expression);
                TextView npText = view.findViewById(R.id.history_row_percent);
                //以下DBのデータ取得
                String var1Num = cursor.getString(cursor.getColumnIndexOrThrow("var1Num"));
                String var1Dot = cursor.getString(cursor.getColumnIndexOrThrow("var1Dot"));
                String var1Dec = cursor.getString(cursor.getColumnIndexOrThrow("var1Dec"));
                String var2Num = cursor.getString(cursor.getColumnIndexOrThrow("var2Num"));
                String var2Dot = cursor.getString(cursor.getColumnIndexOrThrow("var2Dot"));
                String var2Dec = cursor.getString(cursor.getColumnIndexOrThrow("var2Dec"));
                String var1Percent = cursor.getString(cursor.getColumnIndexOrThrow("var1Percent"));
                String var2Percent = cursor.getString(cursor.getColumnIndexOrThrow("var2Percent"));
                // The "oper" column is read twice: operator keeps it as the operator symbol, while
                // tokenCode starts as the raw column value and is rebuilt below when var1Num is
                // present.
                String operator = cursor.getString(cursor.getColumnIndexOrThrow("oper"));
                String tokenCode = cursor.getString(cursor.getColumnIndexOrThrow("oper"));
                String disp = cursor.getString(cursor.getColumnIndexOrThrow("disp"));
                // The var1Dot column holds the separator the entry was saved with; an empty value
                // is treated as a dot.
                String storedSeparator = cursor.getString(cursor.getColumnIndexOrThrow("var1Dot"));
                if (storedSeparator.equals("")) {
                    storedSeparator = ".";
                }
                int spanFlag;
                // Color and font are set on every bind because CursorAdapter reuses row views
                // across entries.
                oneLineTxtView.setTextColor(context.getResources().getColor(textColorResId));
                npText.setTextColor(context.getResources().getColor(textColorResId));
                try {
                    // Below API 26 the font is loaded through ResourcesCompat and set in code. A
                    // failure here is logged on its own, so the rest of the row still binds.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Typeface montserratB = ResourcesCompat.getFont(context, R.font.calc_font_regular);
                        oneLineTxtView.setTypeface(montserratB);
                        npText.setTypeface(montserratB);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // With var1Num present, the token string is rebuilt from the columns as
                // "type*value#" tokens. For example, var1 "12"+"."+"5", oper "+" and var2 "3" give
                // "S*12.5#O*+#S*3#", and a non-empty var2Percent appends "F*%#".
                if (!var1Num.equals("")) {
                    //型。S=値,O=演算子,F=関数
                    tokenCode = "";
                    tokenCode = tokenCode.concat("S*" + var1Num + var1Dot + var1Dec + "#");
                    tokenCode = tokenCode.concat("O*" + operator + "#");
                    tokenCode = tokenCode.concat("S*" + var2Num + var2Dot + var2Dec + "#");
                    if (!var2Percent.equals("")) {
                        tokenCode = tokenCode.concat("F*%#");
                    }
                }
                // Converts only when the saved separator differs from the preferred one. The saved
                // mark is parked as "&", the other mark is swapped, then "&" becomes the preferred
                // mark, so grouping marks flip too: saved ".", preferred ",", "1,234.5" →
                // "1,234&5" → "1.234&5" → "1.234,5".
                if(!disp.equals("") && !decimalSeparator.equals(storedSeparator)){
                    String new_disp1 = disp.replace(storedSeparator, "&");
                    String new_disp2;
                    if(storedSeparator.equals(".")){
                         new_disp2= new_disp1.replace(",", ".");
                         disp = new_disp2.replace("&", decimalSeparator);
                    }else{
                         new_disp2 = new_disp1.replace(".", ",");
                         disp = new_disp2.replace("&", decimalSeparator);
                    }

                }
                // 装飾用の表示文字列(指数は"x10"表記)
                String expDisp;
                try{
                    String degMarker = "(DEG";
                    // In mode 0 every "E" becomes "x10". The text from "(DEG" on is cut off first
                    // and "(DEG)" appended, because that marker itself contains an "E": "1.2E5
                    // (DEG" becomes "1.2x105 (DEG)".
                    if(disp.indexOf("E")>-1 && exponentMode == 0){
                        if(disp.indexOf(degMarker)>-1){
                            expDisp = disp.substring(0,disp.indexOf(degMarker)).replace("E", "x10") + "(DEG)";
                        }else{
                            expDisp = disp.replace("E", "x10");
                        }
                    }else{
                        expDisp = disp;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // If the rewrite fails, the unmodified display string is used.
                    expDisp = disp;
                }
                // "#"の数をカウント
                String s = tokenCode;
                // Counts the '#' characters, one per token.
                int cnt = s.length() - s.replace("#", "").length();

                // One slot more than the token count. -1 marks an unused slot, and filled slots
                // hold indexes of superscript digits in expDisp.
                int[] posArr = new int[cnt+1];
                for(int i=0;i<cnt+1;i++){
                    posArr[i]=-1;
                }

                // 上付き数字の前の'^'を取り除き、その位置を記録する
                int shiftIdx = 0;
                int posCount = 0;
                // Walks the tokens: each starts right after the previous '#', its first character
                // is the type, the second is the '*' separator, and the value runs up to the next
                // '#'. For X2 and X3 the "^2" or "^3" is found after the last match, its '^' is
                // deleted and the digit's new index is kept, e.g. "5^2" → "52" with posArr[0]=1.
                // XY only moves the search point. A miss sets shiftIdx to -1, so the next search
                // starts at 0.
                for( int prev=-1, pos=0; pos != -1; ){
                    pos = s.indexOf( "#", prev+1 );
                    if( pos != -1 && pos != prev ){
                        char tokenType = s.charAt(prev+1);
                        String tokenValue = s.substring(prev+3, pos);
                        if(tokenType == 'F'){
                            if(tokenValue.equals("X2") || tokenValue.equals("X3") ||
                                    tokenValue.equals("XY")){
                                shiftIdx = expDisp.indexOf(toDisplaySymbol(tokenValue),shiftIdx+1);
                                if (shiftIdx >= 0 && tokenValue.equals("XY") == false){
                                    posArr[posCount]=shiftIdx;
                                    posCount++;
                                    expDisp = expDisp.substring(0,shiftIdx)+expDisp.substring(shiftIdx+1);
                                }
                            }
                        }
                        prev = pos;
                    }
                }
                // Spans go onto this copy of expDisp. spanFlag records whether any span was set,
                // which decides at the end whether the spannable or plain disp is shown.
                SpannableString spannable = new SpannableString(expDisp);
                spanFlag = 0;
                try {
                    // An empty token string skips all span work.
                    if (s.length() >= 1) {

                        //指数表示(Scientific表示)の処理
                        int preIdx = -1;
                        // Mode 0 looks for "x10" and mode 1 for "E"; every match has the exponent
                        // digits after it raised.
                        if (exponentMode == 0 && expDisp.indexOf("x10") > -1
                                || exponentMode == 1 && expDisp.indexOf("E") > -1) {
                            int nextIdx = 0;
                            while (nextIdx != -1) {
                                if (exponentMode == 0) {
                                    nextIdx = expDisp.indexOf("x10", preIdx + 1);
                                } else {
                                    nextIdx = expDisp.indexOf("E", preIdx + 1);
                                    // 指数表示からEGになったか検出
                                    if(nextIdx != -1){
                                        // An "E" followed by "G" belongs to the DEG marker and
                                        // ends the whole scan, so nothing after the marker is
                                        // raised.
                                        if(expDisp.substring(nextIdx, nextIdx + 2).equals("EG")){
                                            nextIdx = -1;
                                        }
                                    }
                                }
                                if (nextIdx != -1 && nextIdx != preIdx) {
                                    // The exponent ends at the nearest ')', '^' or space after the
                                    // match, or at the end of the text if none follows. In
                                    // "1.2x105 (DEG)" the match is at 3 and the nearest stop is
                                    // the space at 7, so mode 0 raises [6,7), the "5".
                                    int closeParenIdx = expDisp.indexOf(")", nextIdx + 1);
                                    int caretIdx = expDisp.indexOf("^", nextIdx + 1);
                                    int spaceIdx = expDisp.indexOf(" ", nextIdx + 1);
                                    int exponentEnd = 0;
                                    if (closeParenIdx == -1 && caretIdx == -1 && spaceIdx == -1) {
                                        exponentEnd = expDisp.length();
                                    } else {
                                        if (closeParenIdx != -1) {
                                            exponentEnd = closeParenIdx;
                                        } else if (caretIdx != -1) {
                                            exponentEnd = caretIdx;
                                        } else if (spaceIdx != -1) {
                                            exponentEnd = spaceIdx;
                                        }
                                        if (closeParenIdx != -1 && closeParenIdx < exponentEnd) {
                                            exponentEnd = closeParenIdx;
                                        }
                                        if (caretIdx != -1 && caretIdx < exponentEnd) {
                                            exponentEnd = caretIdx;
                                        }
                                        if (spaceIdx != -1 && spaceIdx < exponentEnd) {
                                            exponentEnd = spaceIdx;
                                        }
                                    }
                                    if (exponentEnd > -1) {
                                        try {
                                            if(exponentMode == 0){
                                                // Mode 0 skips the three characters of "x10" and
                                                // mode 1 the single "E". A range that setSpan
                                                // rejects is ignored, but spanFlag is still set.
                                                spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), nextIdx + 3, exponentEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }else{
                                                spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), nextIdx+1, exponentEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        spanFlag = 1;
                                    }
                                    // The next search starts one character past this match, so the
                                    // loop ends once no further match exists.
                                    preIdx = nextIdx;
                                }
                            }

                        }

                        //上付き数字と記号の処理
                        if (cnt >= 1) {
                            for (int i = 0; i <= cnt; i++) {
                                if (posArr[i] != -1) {
                                    try {
                                        spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), posArr[i] , posArr[i] + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        spanFlag = 1;
                                    }catch(Exception e){
                                        // spanFlag is set before rethrowing, here and in the
                                        // blocks below, so that after the outer catch the partly
                                        // decorated spannable is still shown.
                                        spanFlag = 1;
                                        throw e;
                                    }
                                }
                            }
                        }
                        // 等号の色変更
                        if(expDisp.indexOf("=")>-1){
                            try {
                                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.palette_lime)), expDisp.indexOf("="), expDisp.indexOf("=")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                spanFlag = 1;
                            }catch(Exception e){
                                spanFlag = 1;
                                throw e;
                            }
                        }
                        // 演算子の色変更と関数表記の上付き・下付き処理
                        int searchIdx = -1;
                        preIdx = -1;
                        int idx = 0;
                        while (idx != -1) {
                            idx = s.indexOf("#", preIdx + 1);
                            if (idx != -1 && idx != preIdx) {
                                char tokenType = s.charAt(preIdx + 1);

                                String tokenValue = s.substring(preIdx + 3, idx);

                                if (tokenType == 'O') {
                                    // Operators are matched with a space on each side, and only
                                    // the character after the leading space is colored. For "12.5
                                    // + 3" and "+", the match is at 4 and [5,6) is colored. A miss
                                    // leaves searchIdx at -1, so the next search starts from 0.
                                    searchIdx = expDisp.indexOf(" " +  tokenValue + " ", searchIdx+1);
                                    if (searchIdx >= 0) {
                                        try {
                                            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.palette_lime)), searchIdx+1, searchIdx+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        }catch(Exception e){
                                            spanFlag = 1;
                                            throw e;
                                        }
                                        searchIdx = searchIdx+2;
                                        spanFlag = 1;
                                    }
                                } else if (tokenType == 'F') {
                                    // In "log10 " characters 3 and 4, the "10", are lowered.
                                    // Function tokens not handled in this chain, such as "%",
                                    // leave searchIdx unchanged.
                                    if (tokenValue.equals("LOG10")) {
                                        searchIdx = expDisp.indexOf(toDisplaySymbol(tokenValue), searchIdx+1);
                                        if (searchIdx >= 0) {
                                            try {
                                                spannable.setSpan(new LowerScaleSpan(0.7f), searchIdx+3, searchIdx+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }catch(Exception e){
                                                spanFlag = 1;
                                                throw e;
                                            }
                                            searchIdx = searchIdx+4;
                                            spanFlag = 1;
                                        }
                                    } else if (tokenValue.equals("SIN-1") || tokenValue.equals("COS-1") ||
                                            tokenValue.equals("TAN-1")) {
                                        // In "sin-1 " and its siblings, characters 3 and 4, the
                                        // "-1", are raised; a miss sets searchIdx to -1.
                                        int matchIdx = expDisp.indexOf(toDisplaySymbol(tokenValue), searchIdx+1);
                                        if (matchIdx >= 0) {
                                            try {
                                                spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), matchIdx+3, matchIdx+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }catch(Exception e){
                                                spanFlag = 1;
                                                throw e;
                                            }
                                            searchIdx = matchIdx+4;
                                            spanFlag = 1;
                                        } else {
                                            searchIdx = matchIdx;
                                        }
                                    } else if (tokenValue.equals("SINH-1") || tokenValue.equals("COSH-1") ||
                                            tokenValue.equals("TANH-1")) {
                                        // In "sinh-1 " and its siblings the "-1" sits one
                                        // character later, at 4 and 5.
                                        int matchIdx = expDisp.indexOf(toDisplaySymbol(tokenValue), searchIdx+1);
                                        if (matchIdx >= 0) {
                                            try {
                                                spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), matchIdx+4, matchIdx + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }catch(Exception e){
                                                spanFlag = 1;
                                                throw e;
                                            }
                                            searchIdx = matchIdx+5;
                                            spanFlag = 1;
                                        } else {
                                            searchIdx = matchIdx;
                                        }
                                    } else if (tokenValue.equals("RAD3")) {
                                        // Raises the leading "3" of "3√".
                                        int matchIdx = expDisp.indexOf(toDisplaySymbol(tokenValue), searchIdx+1);
                                        if (matchIdx >= 0) {
                                            try {
                                                spannable.setSpan(new RaiseScaleSpan(0.5f, 0.7f), matchIdx, matchIdx + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }catch(Exception e){
                                                spanFlag = 1;
                                                throw e;
                                            }
                                            spanFlag = 1;
                                            searchIdx = matchIdx+1;
                                        } else {
                                            searchIdx = matchIdx;
                                        }
                                    }
                                }
                                preIdx = idx;
                            }
                        }
                    }

                }catch(Exception e){
                    // Any exception from span work stops decoration at that point; spanFlag as it
                    // stands then decides what is shown.
                    e.printStackTrace();
                }
                // Without any span the plain disp is shown, not expDisp.
                if(spanFlag == 1){
                    oneLineTxtView.setText(spannable);
                }else{
                    oneLineTxtView.setText(disp);
                }

                // Cleared explicitly when empty because a reused row view may still hold the
                // previous entry's percent.
                if (!var1Percent.equals("")) {
                    npText.setText(var1Percent);
                }else{
                    npText.setText("");
                }
                ImageView deleteThis = view.findViewById(R.id.history_row_delete);
                // The row's _id is stored as the delete icon's tag; RowClickListener reads it back
                // through toString and Integer.valueOf.
                deleteThis.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
                // A new listener and a new HistoryStore are created on each bind, tied to this
                // adapter and this row view.
                deleteThis.setOnClickListener(new RowClickListener(this, new HistoryStore(context), view));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
