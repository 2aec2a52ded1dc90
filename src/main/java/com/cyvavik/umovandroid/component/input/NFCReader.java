/*
 * Reads data from an NFC tag in three forms: the tag id as a decimal string, the text of its NDEF
 * text records, or the combined payload of its JSON MIME records. The text and JSON readers first
 * check that the given MIME type matches what they expect and that the tag supports NDEF. They use
 * the message cached when the tag was discovered rather than reading the tag again. Mismatches and
 * unsupported tags yield an empty string.
 */
package com.cyvavik.umovandroid.component.input;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NFCReader {

    /**
     * Recreated by each readText call, so text from an earlier tag never carries over.
     */
    private StringBuilder builder;

    @TargetApi(10)
    public String readTagIdAsDecimalFormat(Tag tag, String mimeType) {
        byte[] tagId = tag.getId();

        return getTagIdAsString(tagId);
    }

    @TargetApi(10)
    public String readText(Tag tag, String mimeType) {
        builder = new StringBuilder();

        if (isExpectedMimeType(mimeType, "text/plain")) {

            Ndef ndefTag = Ndef.get(tag);

            if (!isSupported(ndefTag)) return "";

            NdefMessage ndefMessage = ndefTag.getCachedNdefMessage();

            NdefRecord[] records = ndefMessage.getRecords();

            for (NdefRecord ndefRecord : records) {
                // Records that are not well-known text records add an empty string, so only text
                // records contribute.
                builder.append(readTextRecord(ndefRecord));
            }

        }

        return builder.toString();
    }

    public String readJson(Tag tag, String mimeType) {
        String json = "";

        if (isExpectedMimeType(mimeType, "application/json")) {

            try {
                Ndef ndefTag = Ndef.get(tag);

                if (!isSupported(ndefTag)) return "";

                NdefMessage ndefMessage = ndefTag.getCachedNdefMessage();

                NdefRecord[] records = ndefMessage.getRecords();

                ByteArrayOutputStream payload = new ByteArrayOutputStream();

                // The payloads of every matching record are joined in order before the single
                // UTF-8 decode below.
                for (NdefRecord record : records) {
                    if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA &&
                            Arrays.equals(record.getType(), "application/json".getBytes())) {
                        payload.write(record.getPayload());
                    }
                }

                json = new String(payload.toByteArray(), "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
                json = "";
            }

        }

        return json;
    }

    @TargetApi(10)
    private String readTextRecord(NdefRecord ndefRecord) {
        return readText(ndefRecord, NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT);
    }

    @TargetApi(10)
    private String readText(NdefRecord record, short expectedTnf, byte[] expectedType) {
        String text = "";
        try {
            if (record.getTnf() == expectedTnf &&
                    Arrays.equals(record.getType(), expectedType)) {
                byte[] payload = record.getPayload();
                // Bit 7 of the status byte (octal 0200) selects UTF-16 instead of UTF-8.
                String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

                // The low six bits of the status byte hold the language code length
                int languageCodeLength = payload[0] & 0077;

                // The text starts after the status byte and the language code. With status 0x02
                // and language "en", it begins at offset 3 and runs for the payload length minus
                // 3.
                text = new String(payload,
                        languageCodeLength + 1,
                        payload.length - languageCodeLength - 1,
                        textEncoding);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("uMov", "Unsupported Encoding", e);
        }
        return text;
    }

    private boolean isSupported(Ndef ndefTag) {
        if (ndefTag == null) {
            Log.i("uMov", "This tag not support NDEF");
            return false;
        }

        return true;
    }

    private boolean isExpectedMimeType(String basicDataType, String expected) {
        if (basicDataType.equals(expected)) {
            return true;
        }

        Log.d("uMov", "Unexpected mime type: " + basicDataType);
        return false;
    }

    /**
     * Turns the id into hex with the last byte first, then reads that hex as a number and returns
     * it in decimal. For id bytes {0x01, 0x02} the string is "0201", which gives 513.
     */
    private String getTagIdAsString(byte[] tagId) {
        final char[] hexDigitChars = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        char[] buff = new char[tagId.length * 2];

        // Bytes are read in reverse order to build the hexadecimal id
        for (int index = 0; index < tagId.length; index++) {
            int lastIndex = tagId.length - index - 1;

            int bufferPos = index * 2;

            int v = tagId[lastIndex] & 0x0FF;
            // Writes the high nibble first, then the low nibble, so each byte takes two
            // characters.
            buff[bufferPos] = hexDigitChars[v >>> 4];
            buff[bufferPos + 1] = hexDigitChars[v & 0x0F];
        }

        String value = new String(buff);

        long decimalValue = Long.parseLong(value, 16);

        return String.valueOf(decimalValue);
    }

}
