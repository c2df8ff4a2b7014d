package calc.display;

/**
 * Pairs a text with a one-character id. Both fields are public and mutable.
 */
public class Token {
    public String text;
    public char charId;

    public Token(String text, char charId) {
        this.text = text;
        this.charId = charId;
    }
}
