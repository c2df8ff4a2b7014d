package com.pelrobex.calculator;

import callback.CalculatorCallbacks;
import calc.display.Token;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class MainActivity extends Activity implements CalculatorCallbacks {

    /**
     * This is the position within the selected token's text. It is -1 when there is no cursor and
     * 0 at the token's left edge.
     */
    private int cursorOffset;
    /**
     * A value of -1 means no cursor, so edits go to the last token. Otherwise it is the index of
     * the token holding the cursor.
     */
    private int cursorIndex;
    
    private boolean inputLocked;
    /**
     * 1 while a result from "=" is shown, 0 otherwise.
     */
    public int resultShown;
    
    public String inputText;
    
    public ArrayList<Token> tokens;
    public String expression = "";

    private float fontScale;
    
    int activeIndex;
    
    private boolean adPending;
    private boolean settingsChanged;
    
    private String lastResult;
    private String storedValue;
    
    public final String displayLinesPrefKey;

    public final String appVersionCode;
    
    public Integer angleUnit;
    
    public int decimalPlaces;
    
    public Integer exponentMode;
    
    public Integer activeFieldId;
    
    public final String constantLabel;
    public final String ansLabel;

    public final String clearSymbol;
    
    public final String sciNotationSymbol;
    
    public void buttonClickedOperations(View view) {

    		try {
    			
				String buttonLabel = "";
				
				switch (view.getId()) {
				case R.id.buttonKeyPlus:
					buttonLabel = "+";
					break;
				case R.id.buttonKeyMinus:
					buttonLabel = "-";
					break;
				case R.id.buttonKeyTimes:
					buttonLabel = "x";
					break;
				case R.id.buttonKeyDivide:
					buttonLabel = "\u00f7";
					break;
				case R.id.buttonKeyDel:
					buttonLabel = "C";
					break;
				case R.id.buttonKeyClear:
					buttonLabel = "CLR";
					break;
				case R.id.buttonKeyEquals:
					buttonLabel = "=";
					break;
				}
    				
				playFeedback();
				
				// Only keys that add input are refused when the input is already too long. Clear,
				// delete and equals always go through.
				if ((!buttonLabel.equals("CLR") && !buttonLabel.equals("C") && !buttonLabel.equals("="))) {
					if (warnIfInputTooLong()) {
						return;
					}
				}
				
				// Any key clears the result state, and only "=" sets it again below.
				if (resultShown == 1) {
		        		resultShown = 0;
		    		}
				
				TextView textViewMessage = (TextView) findViewById(R.id.textViewMessage);
				inputText = "";
				textViewMessage.setText(inputText);
				
				// The +1 and -1 cancel, so the target is the last token unless a cursor selects
				// another.
				int tokenIndex = tokens.size() - 1 + 1 - 1;
				if (cursorIndex != -1) {
					tokenIndex = cursorIndex;
				}
				
				if ((buttonLabel.equals("CLR"))) {
					tokens.clear();
					cursorIndex = -1;
					cursorOffset = -1;
					inputText = "";
					textViewMessage.setText(inputText);
					resultShown = 0;
					
				} else if (buttonLabel.equals("C")) {
					
					// Delete does nothing on an empty list or when the cursor sits before the
					// first token (index 0, offset 0).
					if (!tokens.isEmpty() && (cursorIndex != 0 || cursorOffset != 0)) {
						if (tokens.get(tokenIndex).symbol == 'S') {
							
							// A one-character number is removed outright rather than left as an
							// empty token.
							if (tokens.get(tokenIndex).text.length() <= 1) {
								tokens.remove(tokenIndex);
								setTokenSelection(tokenIndex - 1, "");	

							} else {
								
								int deleteCountFromExponent = 0;
								/* how far the cursor moves back after deleting */
								int deleteCountFromFrontExponent = 1;
				    					
								String currentNumber = tokens.get(tokenIndex).text;

								
								// On a selected number, an offset of 0 or less is treated as the
								// cursor at its right end.
								if (cursorIndex != -1 && cursorOffset <= 0 ) {
									cursorOffset = currentNumber.length();
								}
								
								// Numbers starting with "@" are converted by formatDisplay before
								// editing, and the converted text is what gets stored back in the
								// token.
								if (tokens.get(tokenIndex).text.startsWith("@")) {
									currentNumber = formatDisplay(currentNumber, 1);
								}
								
								String currentNumberUp = currentNumber.toUpperCase();
								
								if (currentNumberUp.contains("E")) {
									// A cursor inside the number deletes the one character before
									// it. A cursor at or past the end removes the whole exponent
									// from E onward.
									if (cursorIndex != -1 && cursorOffset < currentNumber.length()) {
										currentNumber = currentNumber.substring(0, cursorOffset - 1) + currentNumber.substring(cursorOffset);

									} else {
										/* drop the whole exponent */
										deleteCountFromExponent = currentNumber.substring(currentNumber.indexOf("E")).length();
										// Example: "12E5" loses "E5" (2 characters) and leaves
										// "12". The cursor then steps back 4 when exponentMode is
										// 0 and 2 otherwise, because that mode counts two more
										// positions for an exponent.
										if (exponentMode == 0) {
											deleteCountFromFrontExponent = deleteCountFromExponent + 2;
										} else {
											deleteCountFromFrontExponent = deleteCountFromExponent;
										}
										currentNumber = currentNumber.substring(0, currentNumberUp.indexOf("E"));
									}
								} else if (cursorIndex == -1) {
									// With no cursor the last character is dropped, and the offset
									// needs no adjustment.
									currentNumber = currentNumber.substring(0, tokens.get(tokenIndex).text.length() - 1);
									deleteCountFromFrontExponent = 0;
								} else {
									currentNumber = currentNumber.substring(0, cursorOffset - 1) + currentNumber.substring(cursorOffset);
								}
									
								tokens.remove(tokenIndex);
								tokens.add(tokenIndex, new Token(currentNumber, 'S'));
								
								if (cursorIndex != -1) {
									cursorOffset -= deleteCountFromFrontExponent;
									// Stepping back past the number's start moves the selection to
									// the previous token. Otherwise the number stays selected.
									if (cursorOffset <= 0) {
										setTokenSelection(tokenIndex - 1, "");
									} else {
										cursorIndex = tokenIndex;
									}
								}

				        				// A number token that ends up next to another number token
				        				// is passed to mergeTokens with the cursor offset. The
				        				// left neighbour is checked first, then the right one.
				        				if (tokenIndex - 1 >= 0 && tokenIndex < tokens.size()) {
				        					if (tokens.get(tokenIndex - 1).symbol == 'S' && tokens.get(tokenIndex).symbol == 'S') {
				        						mergeTokens(tokenIndex - 1, tokenIndex, 0, cursorOffset);
				        					}
				        				}
				        				
				        				if (tokenIndex + 1 < tokens.size()) {
				        					if (tokens.get(tokenIndex).symbol == 'S' && tokens.get(tokenIndex + 1).symbol == 'S') {
				        						mergeTokens(tokenIndex, tokenIndex + 1, cursorOffset, 0);
				        					}
				        				}
								
							}
						} else if (tokens.get(tokenIndex).symbol == 'F') {
				        			// Every non-number token kind is deleted whole.
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'O') {
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'P') {
				        			removeOperatorAt(tokenIndex);
				        		} else if (tokens.get(tokenIndex).symbol == 'C') {
				        			removeOperatorAt(tokenIndex);
				        		}
					}
				 
				} else if (buttonLabel.equals("+") || buttonLabel.equals("-") ||
						   buttonLabel.equals("x") || buttonLabel.equals("\u00f7")) {
		
				    	// An operator pressed on an empty list is ignored, so this path never
				    	// starts an expression with one.
				    	if (!tokens.isEmpty()) {
				    		if (tokens.get(tokenIndex).symbol == 'S') {
		    					// A number token holding only "-" is removed instead of getting an
		    					// operator, and the selection moves to the previous token.
		    					if (tokens.get(tokenIndex).text.equals("-")) {
		    						tokens.remove(tokenIndex);
							    	setTokenSelection(tokenIndex - 1, "");					    					
		    					} else {
		    					
		    						// With no cursor, a trailing dot is cut first: "12." becomes
		    						// "12", "." becomes "0" and "-." becomes "-0". The operator
		    						// goes after the number, and the cursor stays at the end.
		    						if (cursorIndex == -1) {
		    							if (tokens.get(tokenIndex).text.endsWith(".")) {
		    								String strNewValue = tokens.get(tokenIndex).text;
		    								if (!strNewValue.equals(".")) {
		    									strNewValue = strNewValue.substring(0, strNewValue.indexOf("."));
		    								} else {
		    									strNewValue = "0";
		    								}
		    								strNewValue = strNewValue.equals("-") ? "-0" : strNewValue;
		    								tokens.remove(tokenIndex);
				    						tokens.add(tokenIndex, new Token(strNewValue, 'S'));
		    							}			    							
		    							tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));						    							
		    						} else {
		    							
		    							String currentNumber = tokens.get(tokenIndex).text;									    							
		    							
		    							if (tokens.get(tokenIndex).text.startsWith("@")) {
		    								currentNumber = formatDisplay(currentNumber, 0);
		    							}
		    							
		    							String currentNumberUp = currentNumber.toUpperCase();
		    			    								    								    			    					    			    			    			    
		    							// This is the upper bound for a cursor still inside the
		    							// number. With exponentMode 0 and an E in the text, the
		    							// offset range is two positions longer than the string,
		    							// matching the two extra steps taken back on delete.
		    							int maxCursorOffset = currentNumber.length();
		    							
		    							if (currentNumberUp.contains("E")) {
		    								if (exponentMode == 0) {
		    									maxCursorOffset += 2;
		    								}
		    							}
		    		    					
		    							/* in middle of number, not at very left nor very right */
		    							if (cursorOffset >= 1 && cursorOffset < maxCursorOffset) {
		    								// A cursor just after a leading minus is not split, so
		    								// no bare "-" token is left in front of the operator.
		    								// Offset 0, the left edge, matches neither this branch
		    								// nor the right-edge one, so the key is ignored there.
		    								if (cursorOffset != 1 || currentNumber.charAt(0) != '-') {
		    									/* separate all three number parts*/
		    		                    	    String firstNumberPart = currentNumber.substring(0, cursorOffset);  	        		
		    		                    	    // Example: "12.5" with cursor offset 3 splits into
		    		                    	    // "12.", "+" and "5", and the trailing dot is then
		    		                    	    // cut to give "12". A first part of "." becomes "0"
		    		                    	    // and "-." becomes "-0".
		    		                    	    String middleNumberPart = buttonLabel;
		    		                    	    String lastNumberPart = currentNumber.substring(cursorOffset);      							
		    		                    	    firstNumberPart = firstNumberPart.equals(".") ? "0" : firstNumberPart.equals("-.") ? "-0" : firstNumberPart;
		    		
		    				                    /* delete only dot at end */
		    				                    firstNumberPart = firstNumberPart.endsWith(".") ? firstNumberPart.substring(0, firstNumberPart.indexOf(".")) : firstNumberPart;
		    				                    // When the part holds a single dot, cutting at it
		    				                    // removes just that trailing dot.
		    				                    lastNumberPart =  lastNumberPart.endsWith(".") ? lastNumberPart.substring(0, lastNumberPart.indexOf(".")) : lastNumberPart;
		    				                    
		    		                    	    /* insert parts at their token positions */
		    		                    	    tokens.remove(tokenIndex);    	
		    		                    	    tokens.add(tokenIndex, new Token(firstNumberPart, 'S'));
		    		                    	    tokens.add(tokenIndex + 1, new Token(middleNumberPart, 'O'));
		    		                    	    tokens.add(tokenIndex + 1 + 1, new Token(lastNumberPart, 'S'));
		    		                    	    
		    		                    	    setTokenSelection(tokenIndex + 1, middleNumberPart);
		    								}
		    		
		    							/* at the very right */
		    							} else if (cursorOffset >= maxCursorOffset || cursorIndex == -1) {
		    								/* delete only dot at end */
				                    			if (currentNumber.endsWith(".")) {
				                    				// At the right edge a trailing dot is cut the same
				                    				// way before the operator is appended and selected.
				                    				if (currentNumber.equals(".")) {
				                    				currentNumber = "0";
				                    			} else {
				                    				currentNumber = currentNumber.substring(0, currentNumber.indexOf("."));
				                    				if (currentNumber.equals("-")) {
				                    					currentNumber = "-0";
				                    				}
				                    				
				                    			}
				                    			tokens.remove(tokenIndex);
				        						tokens.add(tokenIndex, new Token(currentNumber, 'S'));
				                    		}	    			    									
		    								tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
		    								setTokenSelection(tokenIndex + 1, buttonLabel);
		    							}
		    							
					    			}
		    					}				
				    		} else if (tokens.get(tokenIndex).symbol == 'F') {
				        					        					
				        		// Only these function tokens accept an operator after them. Any
				        		// other function token ignores the key.
				        		if (tokens.get(tokenIndex).text.equals("X2") || 
				        		   tokens.get(tokenIndex).text.equals("X3") ||
				        		   tokens.get(tokenIndex).text.equals("X!") ||
				        		   tokens.get(tokenIndex).text.equals("%")
				        		   ) {
				        			tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}
				        		
				        	} else if (tokens.get(tokenIndex).symbol == 'O') {						        				
				        		// A new operator replaces the operator under the cursor instead of
				        		// being added next to it.
				        		tokens.remove(tokenIndex);						        				
				        		tokens.add(tokenIndex, new Token(buttonLabel, 'O'));
				        		setTokenSelection(tokenIndex, buttonLabel);						        				
				        	} else if (tokens.get(tokenIndex).symbol == 'P') {
				        		
				        		// After a parenthesis token, an operator is accepted only when
				        		// that token is ")".
				        		if (tokens.get(tokenIndex).text.equals(")")) {
				        			tokens.add(tokenIndex  + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}				        		
				        	} else if (tokens.get(tokenIndex).symbol == 'C') {
				        		// A 'C' token at the very start position (index 0, offset 0) takes
				        		// no operator.
				        		if (cursorIndex != 0 || cursorOffset != 0) {
				        			tokens.add(tokenIndex + 1, new Token(buttonLabel, 'O'));
				        			setTokenSelection(tokenIndex + 1, buttonLabel);
				        		}
				        	}				   
				    	}
				} else if (buttonLabel.equals("=")) {
					// "=" only marks the result as shown and drops the cursor. The calculation
					// itself happens in evaluate() below, which runs for every key that gets this
					// far.
					resultShown = 1;
					cursorIndex = -1;
					cursorOffset = -1;
				}
				
				evaluate();
        		
			} catch (Exception e) {
				// Any failure while editing resets the calculator through clearAll.
				e.printStackTrace();
				clearAll();
			}
		    		 
	}
	
    /**
     * Returns a text size for the expression. Fields 2 to 5 with no result shown get a fixed
     * ratio. Otherwise ratios from 0.6 down to 0.12 of size are tried until the expression is
     * narrower than 91% of TextValueLength. activeFieldId must not be null, since it is unboxed
     * before the try.
     */
    public float fitTextSize(Integer TextValueLength, Integer size) {
    		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
    		float currentSet = 0.45f;
    		EditText dummy = (EditText) findViewById(R.id.textViewExpression);
    		float smallTextRatio = 0.6f;
    		float smallerTextRatio = 0.5f;
    		float smallesTextRatio = 0.45f;
    		float textRatio = 0.4f;
    		if (activeFieldId == 2 && resultShown == 0) {
        		currentSet = smallesTextRatio;
        	} else if (activeFieldId == 3 && resultShown == 0) {
        		currentSet = 0.29f;
        	} else if (activeFieldId == 4 && resultShown == 0) {
        		currentSet = 0.21f;
        	} else if (activeFieldId == 5 && resultShown == 0) {
        		currentSet = 0.17f;
        	} else {
        		/* shrink step by step until the text takes less than 91% of the width */
        		float deadline = 91f;
        		try {
        			Paint tvPaint = new Paint(dummy.getPaint());
                	Rect bounds = new Rect();
                	// A negative width means the full screen width.
                	if (TextValueLength < 0) TextValueLength = metrics.widthPixels;
                	
                	// Each step divides ratio × size by scaledDensity and subtracts 1, the same
                	// formula as the return value. Example: size 200, scaledDensity 2 and ratio
                	// 0.6 give 59.
                	float c = smallTextRatio * size;
                    c /= metrics.scaledDensity;
                    // This resizes the real expression view, not a copy, and the view is left at
                    // the last size tried.
                    dummy.setTextSize(c - 1);
                	tvPaint.set(dummy.getPaint());
                	bounds.setEmpty();
                	tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                	float measuredNumberTextSize = bounds.width();
                	// This is the expression width as a percentage of TextValueLength. For
                	// example, 450 px of 500 px gives 90, which passes.
                	float fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                    if ((fittedNumberWidth) < deadline) {
    		       		currentSet = smallTextRatio;
                    } else {
                    	c = smallerTextRatio * size;
                        c /= metrics.scaledDensity;
                        dummy.setTextSize(c - 1);
                    	tvPaint.set(dummy.getPaint());
                    	bounds.setEmpty();
                    	tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                    	measuredNumberTextSize = bounds.width();
                    	fittedNumberWidth  = (float)measuredNumberTextSize / TextValueLength * 100;
                        // Ratios below 0.5 are reached only while a result is shown. While typing,
                        // 0.5 is used even if the text still overflows.
                        if ((fittedNumberWidth) < deadline || resultShown != 1) {
                        	currentSet = smallerTextRatio;
                        } else {
                            c = smallesTextRatio * size;
                            c /= metrics.scaledDensity;
                            dummy.setTextSize(c - 1);
                            tvPaint.set(dummy.getPaint());
                            bounds.setEmpty();
                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                            measuredNumberTextSize = bounds.width();
                            fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                            if ((fittedNumberWidth) < deadline) {
                                currentSet = smallesTextRatio;
                            } else {
                                c = textRatio * size;
                                c /= metrics.scaledDensity;
                                dummy.setTextSize(c - 1);
                                tvPaint.set(dummy.getPaint());
                                bounds.setEmpty();
                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                measuredNumberTextSize = bounds.width();
                                fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                if ((fittedNumberWidth) < deadline) {
                                    currentSet = textRatio;
                                } else {
                                    c = 0.35f * size;
                                    c /= metrics.scaledDensity;
                                    dummy.setTextSize(c - 1);
                                    tvPaint.set(dummy.getPaint());
                                    bounds.setEmpty();
                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                    measuredNumberTextSize = bounds.width();
                                    fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                    if ((fittedNumberWidth) < deadline) {
                                        currentSet = 0.35f;
                                    } else {
                                        c = 0.3f * size;
                                        c /= metrics.scaledDensity;
                                        dummy.setTextSize(c - 1);
                                        tvPaint.set(dummy.getPaint());
                                        bounds.setEmpty();
                                        tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                        measuredNumberTextSize = bounds.width();
                                        fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                        if ((fittedNumberWidth) < deadline) {
                                            currentSet = 0.3f;
                                        } else {
                                            c = 0.27f * size;
                                            c /= metrics.scaledDensity;
                                            dummy.setTextSize(c - 1);
                                            tvPaint.set(dummy.getPaint());
                                            bounds.setEmpty();
                                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                            measuredNumberTextSize = bounds.width();
                                            fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                            if ((fittedNumberWidth) < deadline) {
                                                currentSet = 0.27f;
                                            } else {
                                                c = 0.25f * size;
                                                c /= metrics.scaledDensity;
                                                dummy.setTextSize(c - 1);
                                                tvPaint.set(dummy.getPaint());
                                                bounds.setEmpty();
                                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                measuredNumberTextSize = bounds.width();
                                                fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                if ((fittedNumberWidth) < deadline) {
                                                    currentSet = 0.25f;
                                                } else {
                                                    c = 0.23f * size;
                                                    c /= metrics.scaledDensity;
                                                    dummy.setTextSize(c - 1);
                                                    tvPaint.set(dummy.getPaint());
                                                    bounds.setEmpty();
                                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                    measuredNumberTextSize = bounds.width();
                                                    fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                    if ((fittedNumberWidth) < deadline) {
                                                        currentSet = 0.23f;
                                                    } else {
                                                        c = 0.2f * size;
                                                        c /= metrics.scaledDensity;
                                                        dummy.setTextSize(c - 1);
                                                        tvPaint.set(dummy.getPaint());
                                                        bounds.setEmpty();
                                                        tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                        measuredNumberTextSize = bounds.width();
                                                        fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                        if ((fittedNumberWidth) < deadline) {
                                                            currentSet = 0.2f;
                                                        } else {
                                                            c = 0.18f * size;
                                                            c /= metrics.scaledDensity;
                                                            dummy.setTextSize(c - 1);
                                                            tvPaint.set(dummy.getPaint());
                                                            bounds.setEmpty();
                                                            tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                            measuredNumberTextSize = bounds.width();
                                                            fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                            if ((fittedNumberWidth) < deadline) {
                                                                currentSet = 0.18f;
                                                            } else {
                                                                c = 0.16f * size;
                                                                c /= metrics.scaledDensity;
                                                                dummy.setTextSize(c - 1);
                                                                tvPaint.set(dummy.getPaint());
                                                                bounds.setEmpty();
                                                                tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                                measuredNumberTextSize = bounds.width();
                                                                fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                                if ((fittedNumberWidth) < deadline) {
                                                                    currentSet = 0.16f;
                                                                } else {
                                                                    c = 0.14f * size;
                                                                    c /= metrics.scaledDensity;
                                                                    dummy.setTextSize(c - 1);
                                                                    tvPaint.set(dummy.getPaint());
                                                                    bounds.setEmpty();
                                                                    tvPaint.getTextBounds(expression, 0, expression.length(), bounds);
                                                                    measuredNumberTextSize = bounds.width();
                                                                    fittedNumberWidth = (float)measuredNumberTextSize / TextValueLength * 100;
                                                                    // 0.12 is the floor and is used without measuring.
                                                                    currentSet = (fittedNumberWidth) < deadline ? 0.14f : 0.12f;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                    }
        		
        		} catch (Exception e) {
        			e.printStackTrace();
        			// On any measuring failure the largest ratio is used.
        			currentSet = smallTextRatio;
        		}
        	
        	}
        	
        	return currentSet * size / metrics.scaledDensity - 1;
    }
    
    /**
     * Highlights the tapped display field and offers a copy popup for its text. Every way out of
     * the popup restores all three fields to the current style's background.
     */
    public void clickTextDisplay(View view) {
    	
    	try {
    		
			// The style is stored as a string. A value that is not an integer lands in the catch,
			// which falls back to pastelblue_1b.
			Integer buttonText = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("calcBckStyle", "0"));				

			Integer colorId;
			
		    // The style code selects the normal background that replaces the highlight. Unlisted
		    // codes use pastelblue_1b.
		    if (buttonText == 2 || 
		    	buttonText == 5 ||
		    	buttonText == 8 ||
		    	buttonText == 10 ||
		    	buttonText == 12) {
		    	
		    	colorId = R.color.pastelodd;		    	
			} else if (buttonText == 3){
				colorId = R.color.daytimes_color;								    		
			} else if (buttonText == 4){
				colorId = R.color.nighttimes_color;								    		
			} else {
		    	colorId = R.color.pastelblue_1b;	    	
		    }

			String buttonTexting = "";
			
			if (view.getId() == R.id.textViewExpression) {
				EditText tw = (EditText) findViewById(R.id.textViewExpression);
				buttonTexting = tw.getText().toString();
				tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			} else if (view.getId() == R.id.textViewInput) {
				EditText tw = (EditText) findViewById(R.id.textViewInput);
				buttonTexting = tw.getText().toString();
				tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			} else if (view.getId() == R.id.textViewAns) {
				TextView tw = (TextView) findViewById(R.id.textViewAns);
				buttonTexting = tw.getText().toString();
				// The answer field is highlighted only when it holds text.
				if (!buttonTexting.equals("") || !buttonTexting.isEmpty())
					tw.setBackgroundColor(getResources().getColor(R.color.pastelflat));
			}
						
			// Empty text gets no popup, and the backgrounds are restored at once.
			if (!buttonTexting.equals("")) {
			
				PopupMenu popup = new PopupMenu(getApplicationContext(), view);
				// Item id 1 is the only entry and is the id checked in the click listener.
				popup.getMenu().add(Menu.NONE, 1, 1, android.R.string.copy);
					
				popup.show();

			    final String copyText = buttonTexting;
			    final Integer colorId2 = colorId;
			    
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
			            @Override
			            public boolean onMenuItemClick(MenuItem item) { 
			    			
			    			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
			    	    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
			    	    	((TextView) findViewById(R.id.textViewAns)).setBackgroundColor(getResources().getColor(colorId2));
			            	
			                // The backgrounds are already restored above, so they stay reset even
			                // if copying fails.
			                if (item.getItemId() == 1) {

			            		try {
			            		
				                	ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE); 
				                	clipboard.setPrimaryClip(ClipData.newPlainText("text", copyText));
				                	Toast.makeText(getApplicationContext(), getString(android.R.string.copy) + ": " + copyText, Toast.LENGTH_SHORT).show();
			                		
			            		} catch (Exception e) {
			
			            			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
			        		    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
			        		    	((TextView) findViewById(R.id.textViewAns)).setBackgroundColor(getResources().getColor(colorId2));
			            		}
			                		return true;
			                } else {
			                	return false;
			                }
			            }
			            
			        });
				
				// Dismissing without choosing also restores the backgrounds.
				popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				    @Override
				    public void onDismiss(PopupMenu menu) {				    			
						((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId2));
				        ((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId2));
				        ((TextView) findViewById(R.id.textViewAns)).setBackgroundColor(getResources().getColor(colorId2));
				    }
				});
				
			} else {
		    	((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(colorId));
		    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(colorId));
		    	((TextView) findViewById(R.id.textViewAns)).setBackgroundColor(getResources().getColor(colorId));
		    	
			}
		} catch (Exception e) {
			// If anything above throws, all three fields fall back to the default style colour.
			e.printStackTrace();
			((EditText) findViewById(R.id.textViewExpression)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
	    	((EditText) findViewById(R.id.textViewInput)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
	    	((TextView) findViewById(R.id.textViewAns)).setBackgroundColor(getResources().getColor(R.color.pastelblue_1b));
		}
		
    }

}
