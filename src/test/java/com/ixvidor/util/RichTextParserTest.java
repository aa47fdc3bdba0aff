package com.ixvidor.util;

import static org.junit.Assert.assertEquals;

import com.ixvidor.view.canvas.GameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextParserTest {

    /**
     * Markup of server names, tips and messages: "</#rrggbb>" and "</@n>" colour the characters
     * after them, "\n" breaks the line; wrapping puts a break before the first character that
     * does not fit, and the block is as tall as its lines.
     */
    @Test
    public void coloursBreaksAndWrapping() {
        GameView.textMeter = new TextMeter();
        GameView.lineHeight = GameView.textMeter.getLineHeight();
        RichTextParser parser = RichTextParser.getInstance();

        parser.parseMarkup("</#ff0000>ab</@3>c\nd");
        LayoutGroup text = parser.measureText();
        assertEquals("abc d", describe(text));
        assertEquals(0xff0000, slot(text, 1).color);
        assertEquals(49390, slot(text, 2).color);
        assertEquals(49390, slot(text, 4).color);
        assertEquals(2 * GameView.lineHeight, text.getHeight());
        parser.parseMarkup("</#CEE3EF>x");
        assertEquals(0xCEE3EF, slot(parser.measureText(), 0).color);

        parser.parseMarkup("abcd");
        int two = slot(parser.measureText(), 0).width + slot(parser.measureText(), 1).width;
        LayoutGroup block = parser.measureBlock(two);
        assertEquals("ab cd", describe(block));
        assertEquals(2 * GameView.lineHeight, block.getHeight());
    }

    private static TextToken slot(LayoutGroup group, int i) {
        return (TextToken) group.items.get(i);
    }

    private static String describe(LayoutGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.items.size(); i++) {
            s.append(slot(group, i).kind == 2 ? ' ' : slot(group, i).ch);
        }
        return s.toString();
    }
}
