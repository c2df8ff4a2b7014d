/*
 * Holds a text string together with a single character symbol.
 */
package calc.display;

public class Token {
    public String text;
    public char symbol;

    public Token(String text, char symbol) {
        this.text = text;
        this.symbol = symbol;
    }
}
