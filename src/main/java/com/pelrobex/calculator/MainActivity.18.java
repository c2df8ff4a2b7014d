package com.pelrobex.calculator;

import callbacks.CalculatorCallbacks;
import android.app.Activity;
import calc.display.Token;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The activity that provides the user interface for evaluating simple expressions.
 * 
 */
public class MainActivity extends Activity implements CalculatorCallbacks
{	
    public final String emptyDisplay;
	public final String errorDisplay;
	public final String constantLabel;
	private String buttonLabel3;
    
    public DecimalFormat decimalFormat;
    public NumberFormat numberFormat;
    private boolean pendingRefresh;
    public ArrayList history;
    
    public Integer decimalPlaces2;
    
    public String decimalSeparator;

    /**
     * Formats value for display in text box.
     * 
     * @param value
     *            The string value to format. 
     * @param showCommas
     * 			   1 strips the thousands separators, 2 swaps the separators when the
     * 			   decimal separator is a comma.
     *        
     * @return  Formated value for display in text box.
     */
    public String formatDisplay(String value, int showCommas)
    {
    	Double valueDbl;
    	Integer mantissa;
    	try
        {
        	numberFormat.setMaximumFractionDigits(80);
        	Integer maxDigits = 15;
        	if(decimalPlaces2 == 0)
        	   maxDigits = 15;
        	else
        	   maxDigits = decimalPlaces2;
         
        	decimalFormat.setMaximumFractionDigits(maxDigits);
        	
        	// Empty values and values starting with E are not parsed, so they pass through
        	// unformatted.
        	if(!value.equals("") && !value.toUpperCase().startsWith("E"))
        	{
        		valueDbl = parseValue(value);
        		if(Double.toString(valueDbl).toUpperCase().contains("E"))
        		{
        			// exponent of the scientific notation
        			mantissa = Integer.valueOf(Double.toString(valueDbl).substring(Double.toString(valueDbl).indexOf("E") + 1));
        			// Exponents from -4 to 14 are written out in full, so 1.5E10 shows as plain
        			// digits; outside that range the scientific form stays, e.g. 1.0E20 remains
        			// "1.0E20".
        			if(mantissa <= 14 && mantissa >= -4)
        				value = decimalFormat.format(valueDbl);
        			else
        			{
        				value = Double.toString((double)valueDbl);
        				value = truncateMantissa(value);
        			}
        		}
        		else
        			value = decimalFormat.format(valueDbl);
        	}
        	
        	// The noise check runs only with the default 15 digits, not a user-chosen count.
        	if(value.contains(".") && !value.toUpperCase().contains("E") && maxDigits == 15)
        	{
        		try
    	        {
        			String fractionPart = value.substring(value.indexOf(".") + 1);
        			
        			// Fifteen fraction digits starting with fourteen zeros or nines are taken as
        			// rounding noise. For "2.000000000000001", reformatting at 14 digits rounds
        			// the last digit away.
        			if(fractionPart.length() == 15 && (fractionPart.substring(0, 14).equals("00000000000000") || fractionPart.substring(0, 14).equals("99999999999999")))
        			{
        				decimalFormat.setMaximumFractionDigits(14);
            			value = decimalFormat.format(parseValue(value));
        			}
    	        }
    	        catch(Exception ex)
    	        {
    	        	ex.printStackTrace();
    	        }
        	}      	
        	
        	if(showCommas == 1)
        	{
        		if(!value.equals(""))
        			value = value.replace(",", "");
        	}
        	else if(showCommas == 2)
        	{
        		if(!value.equals(""))
        			if(decimalSeparator.equals(","))
	        		{
	        			// "&" holds the dots while commas become dots, so the two swaps don't
	        			// collide: "1,234.5" becomes "1.234,5".
	        			value = value.replace(".", "&");
	        			value = value.replace(",", ".");
	        			value = value.replace("&", decimalSeparator);
	        		}
        	}
        }
        catch(Exception ex)
        {
        	// On any failure, the value is returned as far as it was formatted.
        	ex.printStackTrace();
        }

        return value;
    }
    
    /**
     * Inserts result of the evaluation into history grid.
     * 
     * @param position
     *            The position of result on the history grid.
     * @param result
     *            The result to insert into history grid.
     */

    public void insertResult(int position, String result)
    {
    	Double resultNum = 0.0;
    	
    	if (!result.equals(""))
        	resultNum = parseValue(result);
    	
    	// A NaN or infinite result replaces the whole history with a single error token. An empty
    	// result counts as 0.0 and is inserted at position.
    	if (Double.isNaN(resultNum))
    	{
    		history.clear();
    		history.add(new Token(getString(R.string.errRsltUn), 'E'));
        }
        else
        {
        	if (Double.isInfinite(resultNum))
        	{
        		history.clear();
        		history.add(new Token(getString(R.string.errRsltInf), 'E'));
        	}
        	else
        	{
        		history.add(position, new Token(result, 'S'));            		
        	}
        }
    }

    /**
     * Shortens the fraction of a value in scientific notation to at most 12 digits.
     * 
     * @param sourceValue
     *            The value to shorten.
     * @return  The shortened value.
     */
  
    public String truncateMantissa(String sourceValue)
    {
    	
    	try
        {
	    	if(sourceValue.toUpperCase().contains("E") && sourceValue.toUpperCase().contains("."))
	    	{
	    		String preFirsPart = sourceValue.substring(sourceValue.indexOf(".") + 1, sourceValue.toUpperCase().indexOf("E"));
	    		if(preFirsPart.length() > 12)
	    		{
	    			// Keeps 12 digits after the dot and the exponent: "1.2345678901234567E20"
	    			// becomes "1.234567890123E20".
	    			sourceValue = sourceValue.substring(0, sourceValue.indexOf(".") + 13) + sourceValue.substring(sourceValue.toUpperCase().indexOf("E"));
	    		}
	    	}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    	return sourceValue;
    }    
}
