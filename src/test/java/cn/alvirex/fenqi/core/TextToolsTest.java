/*
 * Checks the validators in TextTools: the e-mail pattern, the 18-character ID number with its
 * final check character, and the digits-only test.
 */
package cn.alvirex.fenqi.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.alvirex.fenqi.utils.TextTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextToolsTest {

    @Test
    public void email() {
        assertTrue(TextTools.checkEmail("li.ming+1@mail.example.cn"));
        // A domain with no dot after the @ is refused, and so is text with no @ at all.
        assertFalse(TextTools.checkEmail("li.ming@example"));
        assertFalse(TextTools.checkEmail("li.ming.example.cn"));
        assertFalse(TextTools.checkEmail(""));
    }

    @Test
    public void idNumberNeedsItsCheckCharacter() {
        assertTrue(TextTools.idCardNumber("440301199001010012"));
        // The check character may be the letter X.
        assertTrue(TextTools.idCardNumber("11010519491231002X"));
        // Changing only the last character of a passing number makes it fail, so the check
        // character is verified and not just the length. The last case fails on length, with 17
        // characters.
        assertFalse(TextTools.idCardNumber("440301199001010013"));
        assertFalse(TextTools.idCardNumber("110105194912310021"));
        assertFalse(TextTools.idCardNumber("44030119900101001"));
    }

    @Test
    public void digitsOnly() {
        assertTrue(TextTools.isNumberStr("0123456789"));
        assertFalse(TextTools.isNumberStr("12345a"));
        // A minus sign is not a digit, and an empty string is refused.
        assertFalse(TextTools.isNumberStr("-1"));
        assertFalse(TextTools.isNumberStr(""));
    }
}
