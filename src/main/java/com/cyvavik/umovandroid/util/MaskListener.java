/*
 * Formats input text in two ways. Static helpers strip punctuation and fill '#' patterns for CNPJ,
 * CPF and phone numbers, or apply password, lowercase and uppercase masks. Instance methods react
 * to changes in one EditText and write the re-masked or currency-formatted text back into it. All
 * instance methods share the skipNextChange flag: after a call rewrites the text, the following
 * call only clears the flag and returns. The currency methods read the mask code from the Field (5
 * for Brazilian real, 6 for US dollar) to choose the locale and symbol.
 */
package com.cyvavik.umovandroid.util;

import android.widget.EditText;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.util.mask.MaskTypes;
import com.cyvavik.umovandroid.util.mask.MaskUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MaskListener {

    /*masks*/
    public static String phoneMaskShort = "(##) ####-####";
    public static String phoneMaskLong = "(##) #####-####";
    public static String cnpjMask = "##.###.###/####-##";
    public static String cpfMask = "###.###.###-##";
    private EditText editText;
    private Field field;
    private String maskPattern;
    private boolean maskCurrency;
    private static String dollarSymbol = "US$ ";
    private static String realSymbol = "R$ ";
    private NumberFormat currencyFormat;
    /**
     * Alternates per rewrite. It is set before setText and cleared by the next call, which then
     * does no formatting.
     */
    private boolean skipNextChange;
    /**
     * Holds the unmasked content seen by the last skipped call. onTextChangedMask compares against
     * it to tell typing from deleting.
     */
    private String previousText = "";

    public MaskListener(){ }

    public MaskListener(String maskPattern, EditText editText, boolean maskCurrency) {
        this.maskPattern = maskPattern;
        this.editText = editText;
        this.maskCurrency = maskCurrency;
    }

    public MaskListener(EditText editText, boolean maskCurrency, Field field) {
        this("", editText, maskCurrency);
        this.field = field;
        // Only this constructor sets currencyFormat, which onTextChangedMaskCurrency needs.
        this.currencyFormat = getCurrencyFormat(this.field);
    }

    public static String unmask(String text) {
        return unmask(text, false);
    }

    public static String unmask(String text, boolean keepPlusSignal) {
        if (keepPlusSignal) {
            // Both branches strip dots, hyphens, slashes, parentheses and spaces. The true branch
            // also strips '+'.
            return text.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "").replaceAll("[+]", "");
        } else {
            return text.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "");
        }
    }

    public static String applyMask(Field field, String text) {
        // Each enabled mask overwrites the previous result, so the last enabled one wins. CNPJ,
        // CPF and phone all start from the stripped content. Password then gives six asterisks
        // whatever the length. The case masks work on the text built so far. If no mask is
        // enabled, the original text is returned unchanged.
        String content = unmask(text);
        if (field.isApplyCNPJMask()) {
            text = mask(cnpjMask, content);
        }
        if (field.isApplyCPFMask()) {
            text = mask(cpfMask, content);
        }
        if (field.isApplyPhoneMask()) {
            String maskType = getPhoneMaskType(content);
            text = mask(maskType, content);
        }
        if (field.isApplyPasswordMask()) {
            text = "******";
        }
        if (field.isApplyLowercaseMask()) {
            text = MaskUtil.INSTANCE.maskContent(MaskTypes.LOWERCASE).mask(text);
        }
        if (field.isApplyUppercaseMask()) {
            text = MaskUtil.INSTANCE.maskContent(MaskTypes.UPPERCASE).mask(text);
        }
        return text;
    }

    private static String getPhoneMaskType(String content) {
        // Exactly 10 digits take the short mask, for example "1133334444" gives "(11) 3333-4444".
        // Any other length takes the long mask.
        if (content.length() == 10) {
            return phoneMaskShort;
        }
        return phoneMaskLong;
    }

    public String applyMaskCurrency(Field field, FieldHistorical fieldHistorical) {
        String text = fieldHistorical.getValue();
        if (field.isApplyMaskCurrency()) {
            text = applyMaskCurrency(text, field);
        }
        return text;
    }

    public static String mask(String mask, String text) {
        if (text.isEmpty()) {
            return "";
        }
        String maskedTheText = "";
        int i = 0;
        // Literal characters are copied as they are, and each '#' takes the next text character.
        // Output stops at the first '#' with no character left, and any extra text is dropped. For
        // example, "(##) ####-####" with "119" gives "(11) 9".
        for (char m : mask.toCharArray()) {
            if (m != '#') {
                maskedTheText += m;
                continue;
            }
            try {
                maskedTheText += text.charAt(i);
            } catch (Exception e) {
                return maskedTheText;
            }
            i++;
        }
        return maskedTheText;
    }

    public void onTextChangedMask(CharSequence s, int start, int before, int count) {
        String maskedText;
        String content = unmask(s.toString());

        if (skipNextChange) {
            previousText = content;
            skipNextChange = false;
            return;
        }

        // Only growth of the unmasked content triggers re-masking. On deletion the text is written
        // back as typed, so separators can be erased.
        if (content.length() > previousText.length()) {
            maskedText = mask(maskPattern, content);
        } else {
            maskedText = s.toString();
        }
        skipNextChange = true;
        editText.setText(maskedText);
        editText.setSelection(maskedText.length());
    }

    public void onTextChangedMaskCurrency(String text, Field field) {
        if (skipNextChange) {
            skipNextChange = false;
            return;
        }

        skipNextChange = true;

        boolean cleanStringContainsPoint = (text.indexOf(".") > -1 || text.indexOf(",") > -1);

        String cleanString;
        if (cleanStringContainsPoint) {
            cleanString = unmaskCurrency(text);
            // Applies only when the field size is 3 and there are more than 3 digits. If the
            // current text does not start with '0', the last digit is dropped and the bare digits
            // are written. The method returns with the flag still set. Otherwise the leading zero
            // is dropped.
            if (cleanString.length() > 3 && field.getFieldSize() == 3) {
                String s = unmaskCurrency(editText.getText().toString());
                if (s.charAt(0) != '0') {
                    cleanString = cleanString.substring(0, cleanString.length() - 1);
                    editText.setText(cleanString);
                    return;
                } else {
                    cleanString = cleanString.substring(1);
                }
            }
        } else {
            cleanString = text;
        }
        try {
            // The digits are read as cents. For example, typing 5 after "R$ 12,34" gives "12345",
            // then 123.45, shown as "R$ 123,45". The regex keeps only digits, ',', '.', '-',
            // spaces and the characters R, U, S and $.
            BigDecimal parsed = new BigDecimal(cleanString).divide(new BigDecimal(100));
            String formatedString = currencyFormat.format(parsed).replaceAll("[^\\d\\,\\.\\-,R$ ,US$ ]", "");
            editText.setText(formatedString);
            editText.setSelection(editText.getText().length());
        } catch (NumberFormatException ignored) {
            skipNextChange = false;
        }
    }

    public static String unmaskCurrency(String currencyText) {
        // Each class removes its characters one by one, not as a whole symbol. For example, "US$
        // 1,234.50" becomes "123450", while a '-' is kept.
        return currencyText.replaceAll("[R$ ]", "").replaceAll("[US$ ]", "").replaceAll("[,]", "").replaceAll("[.]", "");
    }

    public NumberFormat getCurrencyFormat(Field field) {
        currencyFormat = getCurrencyFormatAccordingMask(field);
        DecimalFormatSymbols dfs = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        dfs.setCurrencySymbol(getCurrencySymbol(field));
        ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(dfs);
        ((DecimalFormat) currencyFormat).setNegativePrefix(getCurrencySymbol(field) + "-");
        ((DecimalFormat) currencyFormat).setPositivePrefix(getCurrencySymbol(field));
        return currencyFormat;
    }
    
    private String getCurrencySymbol(Field field) {
        switch (field.getApplyMask()) {
            case 5:
                return realSymbol;
            case 6:
                return dollarSymbol;
            default:
                return "";
        }
    }

    private NumberFormat getCurrencyFormatAccordingMask(Field field) {
        switch (field.getApplyMask()) {
            case 5:
                return NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            case 6:
                return NumberFormat.getCurrencyInstance(new Locale("en", "US"));
            default:
                // Any other mask code falls back to the device's default locale.
                return NumberFormat.getCurrencyInstance();
        }
    }

    public boolean isMaskCurrency() {
        return maskCurrency;
    }

    protected String applyMaskCurrency(String fieldHistoricalValue, Field field) {
        // Shares skipNextChange with the listener methods. A call made while the flag is set
        // returns "" and clears it, and a successful call leaves the flag set.
        if (skipNextChange) {
            skipNextChange = false;
            return "";
        }

        skipNextChange = true;

        String cleanString = fieldHistoricalValue.toString();
        boolean cleanStringContainsPoint = (cleanString.indexOf(".") > -1 || cleanString.indexOf(",") > -1);
        if (cleanStringContainsPoint)
            cleanString = unmaskCurrency(cleanString);
        try {
            BigDecimal parsed = new BigDecimal(cleanString).divide(new BigDecimal(100));
            return getCurrencyFormat(field).format(parsed).replaceAll("[^\\d\\,\\.,R$ ,US$ ,\\-]", "");
        } catch (NumberFormatException e) {
        }
        return "";
    }
}
