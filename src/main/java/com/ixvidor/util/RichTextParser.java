/*
 * Turns a markup string into a shared list of tokens, then measures, wraps or draws them.
 * parseMarkup scans the input once with a cursor. Color tags set the current color, sized tags
 * become image tokens (kind 1), newlines become break tokens (kind 2), and every other character
 * becomes a glyph token measured with GameView's text meter. wrapLines inserts break tokens where
 * a line grows too wide, and layout gives each token an x and y and draws every non-break token
 * onto a BitmapImage. parseMarkup must run before renderBlock, measureBlock, renderToImage or
 * measureText; each of these reads the static token list and returns null while the last scanned
 * length is zero.
 */
package com.ixvidor.util;

import com.ixvidor.view.canvas.GameView;

public final class RichTextParser {

    /**
     * Created lazily by getInstance; the cursor fields below belong to this instance, while the
     * token lists are static and shared by all callers.
     */
    private static RichTextParser instance;
    /**
     * Length of the string currently being scanned. Every tag matcher bounds-checks against this
     * field rather than the string itself, so it must be updated whenever the scanned string
     * changes.
     */
    private int length;
    /**
     * Cursor into the scanned string; the matchers move it only after a whole tag prefix has
     * matched.
     */
    private int pos;
    /**
     * Copy of the last input given to parseMarkup, handed to each LayoutGroup.
     */
    private StringBuffer source = new StringBuffer();
    /**
     * Holds the tokens from the last parseMarkup plus any breaks that wrapLines added; it is
     * cleared only at the start of parseMarkup.
     */
    private static CyclicList tokens = new CyclicList();
    private static CyclicList spareTokens = new CyclicList();
    /**
     * Colors picked by palette tags; only the first eight entries differ from white.
     */
    private int[] palette = { 9868693, 15856113, 7010048, 49390, 9961710, 16083968, 16056320, 16436874, 0xffffff, 0xffffff,
            0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff,
            0xffffff, 0xffffff, 0xffffff };
    /**
     * renderToImage replaces pixels whose low 24 bits equal this value, or 99, with 0xffffff.
     */
    private int transparentColor = 100;

    /**
     * Creates the single instance on first use, without any locking.
     */
    public static RichTextParser getInstance() {
        if (instance == null) {
            instance = new RichTextParser();
        }
        return instance;
    }

    /**
     * Places tokens left to right, starting a new row at each break token, and draws every token
     * except breaks with the image's painter. The row step is the tallest token seen so far in the
     * whole list, not just the current row: with heights 12, 12, break, 20, break, 12, rows start
     * at y 0, 12 and 32. Break tokens still get an x and y but are never drawn.
     */
    private static BitmapImage layout(BitmapImage image) {
        int count = tokens.size();
        CanvasPainter painter = image.renderer;
        // Uses the same meter that parseMarkup used to measure glyph widths.
        painter.textStyle = GameView.textMeter;
        TextToken slot = null;
        int maxSlotHeight = 0;
        int cumulativeHeight = 0;
        int xOrigin = 0;
        int index = 0;
        while (true) {
            slot = (TextToken) tokens.get(index);
            int charWidth = slot.getWidth();
            if (slot.getHeight() > maxSlotHeight) {
                maxSlotHeight = slot.getHeight();
            }
            slot.x = xOrigin;
            slot.y = cumulativeHeight;
            xOrigin += charWidth;
            // kind 2 is a line break
            if (slot.kind == 2) {
                xOrigin = 0;
                cumulativeHeight += maxSlotHeight;
                index++;
                if (index >= count)
                    break;
                continue;
            }
            slot.draw(painter);
            index++;
            if (index >= count)
                break;
        }
        return image;
    }

    /**
     * Tracks the width of the current line and restarts it at each break token. When a token
     * pushes the line past maxWidth, a new break token is inserted at that token's index and the
     * count restarts at zero. With maxWidth 20 and three tokens 8 wide, the third brings the line
     * to 24, so a break is inserted at index 2. Returns false as soon as any single token is wider
     * than maxWidth, keeping the breaks already inserted.
     */
    private boolean wrapLines(int maxWidth) {
        int index;
        int lineWidth = 0;
        // The size is read on every pass, so the loop also covers entries added by insertAt.
        for (index = 0; index < tokens.size(); index++) {
            TextToken slot = (TextToken) tokens.get(index);
            if (slot.getWidth() > maxWidth) {
                return false;
            }

            if (slot.kind == 2) {
                lineWidth = 0;
            } else {
                lineWidth += slot.getWidth();
                if (lineWidth > maxWidth) {
                    lineWidth = 0;
                    TextToken breakSlot = new TextToken(this, 2);
                    tokens.insertAt(index, breakSlot);
                }
            }
        }
        return true;
    }

    /**
     * Reads from the last character backwards and weights the i-th digit from the right by 16 to
     * the power i via GfxUtil.pow, so "1f" gives 15 + 1*16 = 31. Characters that are not hex
     * digits count as zero, and an empty string gives 0.
     */
    private static int parseHex(String value) {
        int result = 0;
        int digitCount = value.length();
        for (int i = 0; i < digitCount; i++) {
            int digitValue = 0;
            char nextChar = value.charAt(value.length() - i - 1);
            switch (nextChar) {
                case '0':
                    digitValue = 0;
                    break;
                case '1':
                    digitValue = 1;
                    break;
                case '2':
                    digitValue = 2;
                    break;
                case '3':
                    digitValue = 3;
                    break;
                case '4':
                    digitValue = 4;
                    break;
                case '5':
                    digitValue = 5;
                    break;
                case '6':
                    digitValue = 6;
                    break;
                case '7':
                    digitValue = 7;
                    break;
                case '8':
                    digitValue = 8;
                    break;
                case '9':
                    digitValue = 9;
                    break;
                case 'a':
                case 'A':
                    digitValue = 10;
                    break;
                case 'b':
                case 'B':
                    digitValue = 11;
                    break;
                case 'c':
                case 'C':
                    digitValue = 12;
                    break;
                case 'd':
                case 'D':
                    digitValue = 13;
                    break;
                case 'e':
                case 'E':
                    digitValue = 14;
                    break;
                case 'f':
                case 'F':
                    digitValue = 15;
                    break;
            }
            result += digitValue * GfxUtil.pow(16, i);
        }
        return result;
    }

    /**
     * Parses a tag of the form </&<w><h>n> into an image token with width w, height h and image
     * index n; for example </&<16><12>3> gives a 16 by 12 token for index 3. Returns null, with
     * the cursor unchanged, when no such tag starts at the cursor. A missing bracketed size reads
     * as -1.
     */
    private TextToken parseSizedTag(String source) {
        TextToken slot = null;
        if (matchAmpTag(source)) {
            int width = readBracketedInt(source);
            int height = readBracketedInt(source);
            StringBuffer digits = new StringBuffer();
            // Collects index characters until peekCloseBracket consumes the closing '>'. An empty
            // or non-numeric index makes Integer.parseInt throw NumberFormatException.
            while (!peekCloseBracket(source)) {
                digits.append(source.charAt(pos));
                pos++;
            }
            int index = Integer.parseInt(digits.toString());
            slot = new TextToken(this, 1);
            slot.width = width;
            slot.height = height;
            slot.imageIndex = index;
        }
        return slot;
    }

    /**
     * Reads a number written as <digits> at the cursor and leaves the cursor just past '>'.
     * Returns -1 without moving the cursor when the cursor is not on '<'.
     */
    private int readBracketedInt(String source) {
        if (source.charAt(pos) == '<') {
            pos++;
            StringBuffer digits = new StringBuffer();
            while (true) {
                char ch = source.charAt(pos);
                if (ch == '>') {
                    break;
                }
                digits.append(ch);
                pos++;
            }
            pos++;
            return Integer.parseInt(digits.toString());
        }
        return -1;
    }

    // The last character before '>' selects the palette entry
    private int parseColor(String source) {
        if (!matchPaletteTag(source)) {
            return -1;
        }
        // An empty tag such as </@> keeps this white default.
        int color = 0xffffff;
        // Uppercase letters and any other character outside 0 to 9 and a to f fall back to
        // palette[0].
        while (!matchCloseBracket(source)) {
            switch (source.charAt(pos)) {
                case '0':
                    color = palette[0];
                    break;
                case '1':
                    color = palette[1];
                    break;
                case '2':
                    color = palette[2];
                    break;
                case '3':
                    color = palette[3];
                    break;
                case '4':
                    color = palette[4];
                    break;
                case '5':
                    color = palette[5];
                    break;
                case '6':
                    color = palette[6];
                    break;
                case '7':
                    color = palette[7];
                    break;
                case '8':
                    color = palette[8];
                    break;
                case '9':
                    color = palette[9];
                    break;
                case 'a':
                    color = palette[10];
                    break;
                case 'b':
                    color = palette[11];
                    break;
                case 'c':
                    color = palette[12];
                    break;
                case 'd':
                    color = palette[13];
                    break;
                case 'e':
                    color = palette[14];
                    break;
                case 'f':
                    color = palette[16];
                    break;
                default:
                    color = palette[0];
                    break;
            }
            pos++;
        }
        return color;
    }

    /**
     * Matches the three characters </# at the cursor. It works on a local copy of pos, so a failed
     * match leaves the cursor where it was and only a full match moves it past '#'. The palette
     * and sized-tag matchers follow the same pattern.
     */
    private boolean matchHashTag(String source) {
        int pos = this.pos;
        if (pos >= length)
            return false;
        if (source.charAt(pos) != '<')
            return false;

        pos++;
        if (pos >= length)
            return false;
        if (source.charAt(pos) != '/')
            return false;

        pos++;
        if (pos >= length)
            return false;

        if (source.charAt(pos) != '#')
            return false;

        pos++;
        this.pos = pos;
        return true;
    }

    private boolean matchPaletteTag(String source) {
        int pos = this.pos;
        if (pos >= length)
            return false;
        if (source.charAt(pos) != '<')
            return false;

        pos++;
        if (pos >= length)
            return false;
        if (source.charAt(pos) != '/')
            return false;

        pos++;
        if (pos >= length)
            return false;

        if (source.charAt(pos) != '@')
            return false;

        pos++;
        this.pos = pos;
        return true;
    }

    /**
     * Unlike the other two matchers, this one also fails when '&' is the last character within
     * length, so a successful match always leaves at least one character after the cursor.
     */
    private boolean matchAmpTag(String source) {
        int pos = this.pos;
        if (pos >= length)
            return false;
        if (source.charAt(pos) != '<')
            return false;

        pos++;
        if (pos >= length)
            return false;

        if (source.charAt(pos) != '/')
            return false;

        pos++;
        if (pos >= length)
            return false;

        if (source.charAt(pos) != '&')
            return false;

        pos++;
        if (pos >= length)
            return false;

        this.pos = pos;
        return true;
    }

    /**
     * Consumes a '>' at the cursor and reports whether it did so.
     */
    private boolean peekCloseBracket(String source) {
        if (source.charAt(pos) == '>') {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * Behaves exactly like peekCloseBracket.
     */
    private boolean matchCloseBracket(String source) {
        if (source.charAt(pos) == '>') {
            pos++;
            return true;
        }
        return false;
    }

    private String extractPaletteTag(String source) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(source);
        int start = pos;
        if (!matchPaletteTag(source)) {
            return null;
        }
        while (!matchCloseBracket(source)) {
            pos++;
        }
        buffer.delete(start, pos);
        return buffer.toString();
    }

    /**
     * Works like extractPaletteTag for a </&<w><h>n> tag, skipping the two bracketed numbers
     * before scanning to the closing '>'.
     */
    private String extractAmpTag(String source) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(source);
        int start = pos;
        if (!matchAmpTag(source)) {
            return null;
        }
        readBracketedInt(source);
        readBracketedInt(source);

        while (!peekCloseBracket(source)) {
            pos++;
        }
        buffer.delete(start, pos);
        return buffer.toString();
    }

    /**
     * Wraps the tokens to maxWidth, then creates an image maxWidth wide and draws the tokens into
     * it. The height keeps a running maximum token height, is raised to at least that value, and
     * grows by it at each break: two rows of 12-high glyphs with one break between them give 12 +
     * 12 = 24. Breaks added by wrapping stay in the shared list until the next parseMarkup.
     */
    public final BitmapImage renderBlock(int maxWidth) {
        if (length == 0) {
            return null;
        }
        wrapLines(maxWidth);
        int count = tokens.size();
        int totalHeight = 0;
        int index = 0;
        int runHeight = 1;
        do {
            TextToken slot = (TextToken) tokens.get(index);
            if (slot.getHeight() > runHeight) {
                runHeight = slot.getHeight();
            }
            if (totalHeight < runHeight) {
                totalHeight = runHeight;
            }
            if (slot.kind == 2) {
                totalHeight += runHeight;
            }
        } while (++index < count);
        BitmapImage image = BitmapImage.createBlank(maxWidth, totalHeight);
        layout(image);
        return image;
    }

    /**
     * The cursor, length and shared token list are reset before the null check, so a null input
     * leaves length 0 and every render or measure method then returns null.
     */
    public final void parseMarkup(String input) {
        this.pos = 0;
        this.length = 0;
        tokens.clear();
        if (input == null) {
            return;
        }
        length = input.length();
        source.delete(0, source.length());
        source.append(input);
        int color = 0xffffff;
        // Each pass consumes one color tag, one sized tag, one newline or one character. Color
        // tags jump straight back to the top, so a tag at the very end is followed by one more
        // pass that finds nothing and returns.
        while (true) {
            int hashColor;
            // A </#hex> tag sets the color from its hex digits, so </#ff> gives 255.
            if (matchHashTag(input)) {
                StringBuffer hexDigits = new StringBuffer();

                while (!matchCloseBracket(input)) {
                    hexDigits.append(input.charAt(pos));
                    pos++;
                }

                hashColor = parseHex(hexDigits.toString());
            } else {
                hashColor = -1;
            }

            if (hashColor != -1) {
                color = hashColor;
                continue;
            }

            int paletteColor = parseColor(input);
            if (paletteColor != -1) {
                color = paletteColor;
                continue;
            }

            // When no sized tag matches, a newline becomes a break token and any other character
            // becomes a glyph token sized with GameView.textMeter and GameView.lineHeight.
            TextToken slot = parseSizedTag(input);
            if (slot == null) {
                if (pos >= length) {
                    slot = null;
                } else if (input.charAt(pos) != '\n') {
                    slot = null;
                } else {
                    pos++;
                    slot = new TextToken(this, 2);
                }
                if (slot == null) {
                    if (pos >= length) {
                        slot = null;
                    } else {
                        char ch = input.charAt(pos);
                        int charWidth = GameView.textMeter.measureChar(ch);
                        int fontHeight = GameView.lineHeight;
                        pos++;
                        slot = new TextToken(this, 0);
                        slot.ch = ch;
                        slot.width = charWidth;
                        slot.height = fontHeight;
                    }
                }
            }
            // Each token takes the color in effect when it was read.
            if (slot != null) {
                slot.color = color;
                tokens.addLast(slot);
            }
            if (pos >= length) {
                return;
            }
        }
    }

    /**
     * Follows renderBlock but, instead of drawing, returns a LayoutGroup over the shared token
     * list and the source text. The running height starts at 0 here rather than 1, which changes
     * the result only when every token has zero height. The group's width is set to
     * availableWidth, not to the widest line.
     */
    public final LayoutGroup measureBlock(int availableWidth) {
        if (length == 0) {
            return null;
        }
        wrapLines(availableWidth);
        LayoutGroup group = new LayoutGroup(tokens, source.toString());
        int runHeight = 0;
        int totalHeight = 0;
        // The loop walks the items with getFirst and next until next returns null.
        group.items.resetCursor();
        TextToken slot = (TextToken) group.items.getFirst();
        while (slot != null) {
            if (slot.getHeight() > runHeight) {
                runHeight = slot.getHeight();
            }
            if (totalHeight < runHeight) {
                totalHeight = runHeight;
            }

            if (slot.kind == 2) {
                totalHeight += runHeight;
            }

            slot = (TextToken) group.items.next();
        }
        group.height = totalHeight;
        group.width = availableWidth;
        return group;
    }

    /**
     * Draws all tokens without wrapping, then rebuilds the image from its pixels.
     */
    public final BitmapImage renderToImage() {
        if (length == 0) {
            return null;
        }
        int count = tokens.size();
        int index = 0;
        int totalWidth = 0;
        // The image is a single row as tall as the tallest token and as wide as all token widths
        // added together, break tokens included.
        int maxHeight = 1;
        while (true) {
            TextToken slot = (TextToken) tokens.get(index);
            int charWidth = slot.getWidth();
            if (slot.getHeight() > maxHeight) {
                maxHeight = slot.getHeight();
            }

            totalWidth += charWidth;
            index++;
            if (index >= count)
                break;
        }
        BitmapImage image = BitmapImage.createBlank(totalWidth, maxHeight);
        layout(image);
        int width = image.bitmap.getWidth();
        int height = image.bitmap.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, width, 0, 0, width, height);
        // Matching pixels become 0xffffff, whose top byte is zero; all other pixels keep their
        // full value, alpha included.
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xffffff;
            if (rgb == transparentColor || rgb == 99) {
                pixels[i] = 0xffffff;
            }
        }
        return BitmapImage.fromPixels(pixels, width, height);
    }

    public final String stripMarkup(String input) {
        this.pos = 0;
        this.length = input.length();
        String current = input;
        while (true) {
            boolean done = true;
            boolean changed;
            String extracted;

            String temp = current;

            extracted = null;
            {
                StringBuffer buf = new StringBuffer();
                buf.append(temp);
                int startPos = pos;
                if (!matchHashTag(temp)) {
                    extracted = null;
                } else {
                    while (!matchCloseBracket(temp)) {
                        pos++;
                    }
                    buf.delete(startPos, pos);
                    extracted = buf.toString();
                }
            }
            changed = extracted != null;
            if (changed) {
                // pos and length must follow the new string, because the matchers start at pos and
                // bounds-check against length.
                this.pos = 0;
                this.length = extracted.length();
                done = false;
            } else {
                extracted = current;
            }

            String withoutPalette = extractPaletteTag(extracted);
            if (withoutPalette != null) {
                this.pos = 0;
                this.length = withoutPalette.length();
                done = false;
                extracted = withoutPalette;
            }

            String withoutAmp = extractAmpTag(extracted);
            if (withoutAmp != null) {
                this.pos = 0;
                this.length = withoutAmp.length();
                done = false;
                extracted = withoutAmp;
            }

            if (done) {
                return extracted;
            }

            current = extracted;
        }
    }

    /**
     * Measures the parsed tokens without wrapping. The width is the widest line, where a line's
     * width is a running sum that resets after each break token, and the break's own width counts
     * toward the line it ends. The height follows the same row rule as measureBlock, so two
     * 12-high lines give 24.
     */
    public final LayoutGroup measureText() {
        if (length == 0) {
            return null;
        }
        LayoutGroup group = new LayoutGroup(tokens, source.toString());
        int totalWidth = 0;
        int runHeight = 0;
        int fullHeight = 0;
        int maxWidth = 0;
        group.items.resetCursor();
        TextToken slot = (TextToken) group.items.getFirst();
        while (slot != null) {
            totalWidth += slot.getWidth();
            if (maxWidth < totalWidth) {
                maxWidth = totalWidth;
            }

            if (slot.getHeight() > runHeight) {
                runHeight = slot.getHeight();
            }

            if (fullHeight < runHeight) {
                fullHeight = runHeight;
            }

            if (slot.kind == 2) {
                fullHeight += runHeight;
                totalWidth = 0;
            }

            slot = (TextToken) group.items.next();
        }
        group.width = maxWidth;
        group.height = fullHeight;
        return group;
    }
}
