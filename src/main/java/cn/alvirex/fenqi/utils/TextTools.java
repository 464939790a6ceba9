package cn.alvirex.fenqi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextTools {
    /** ID number weights of the first 17 digits (ISO 7064 MOD 11-2) */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** check character for each weighted sum mod 11 */
    private static final String ID_CARD_CHECK_CHARS = "10X98765432";

    /**
     * Colours the characters from start up to, not including, end of the text the view holds.
     */
    public static void difColorText(TextView textView, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * 18-character resident ID number: 17 digits and a check character, a digit or X.
     */
    public static boolean idCardNumber(String number) {
        if (number == null || !number.matches("[0-9]{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return number.charAt(17) == ID_CARD_CHECK_CHARS.charAt(sum % 11);
    }

    /**
     * @return true when the text is one or more digits 0-9 and nothing else
     */
    public static boolean isNumberStr(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
