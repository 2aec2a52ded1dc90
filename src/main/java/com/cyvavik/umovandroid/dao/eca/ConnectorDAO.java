/*
 * Turns CONNECTOR rows into ConnectorImpl objects and back through DAO's hooks. readFromCursor
 * rebuilds a connector column by column, setContentValuesToCreateOrUpdate writes the same columns,
 * and getDefaultCriteriaToCompare matches rows by id. The two column lists mirror each other, so a
 * field added to only one of them does not survive a save and reload. Single-character settings
 * pass through toCharacter on reading and through a null-guarded String.valueOf on writing.
 */
package com.cyvavik.umovandroid.dao.eca;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.DAO;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;

/**
 * Persists ConnectorImpl rows in the CONNECTOR table, keyed by the "id" column. Columns carry the
 * model's field names; the one-character settings are stored as text, flags as 1 or 0.
 */
public class ConnectorDAO extends DAO<ConnectorImpl> {
    public ConnectorDAO(Context context) {
        super("CONNECTOR", context);
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ConnectorImpl connector) {
        // Only the id decides which stored row a connector corresponds to; all other fields may
        // differ.
        return new Criteria("id", connector.getId());
    }

    @Override
    protected ConnectorImpl readFromCursor(Cursor cursor) {
        ConnectorImpl connector = new ConnectorImpl();

        // Every column is looked up by name on the cursor directly, so the query behind this
        // cursor must select all of them.
        connector.setId(cursor.getLong(cursor.getColumnIndex("id")));
        connector.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        // Example: a stored type of "R" reads as 'R', while empty or null text gives a null type.
        connector.setType(toCharacter(cursor.getString(cursor.getColumnIndex("type"))));
        connector.setInstallationUrl(cursor.getString(cursor.getColumnIndex("installationUrl")));
        connector.setUri(cursor.getString(cursor.getColumnIndex("uri")));
        // A flag is true only when the stored number is exactly 1; 0 or any other value reads as
        // false.
        connector.setEntryParameterWho(cursor.getInt(cursor.getColumnIndex("entryParameterWho")) == 1);
        connector.setEntryParameterWhere(cursor.getInt(cursor.getColumnIndex("entryParameterWhere")) == 1);
        connector.setEntryParameterWhen(cursor.getInt(cursor.getColumnIndex("entryParameterWhen")) == 1);
        connector.setEntryParameterWhat(cursor.getInt(cursor.getColumnIndex("entryParameterWhat")) == 1);
        connector.setEntryParameterFree(cursor.getString(cursor.getColumnIndex("entryParameterFree")));
        connector.setReturnType(toCharacter(cursor.getString(cursor.getColumnIndex("returnType"))));
        connector.setSuccessfulReturnCode(cursor.getLong(cursor.getColumnIndex("successfulReturnCode")));
        connector.setTreatmentSuccess(toCharacter(cursor.getString(cursor.getColumnIndex("treatmentSuccess"))));
        connector.setSuccessfulMessage(cursor.getString(cursor.getColumnIndex("successfulMessage")));
        connector.setTreatmentError(toCharacter(cursor.getString(cursor.getColumnIndex("treatmentError"))));
        connector.setErrorMessage(cursor.getString(cursor.getColumnIndex("errorMessage")));
        connector.setDefaultReturnError(cursor.getString(cursor.getColumnIndex("defaultReturnError")));
        connector.setCallErrorHandling(toCharacter(cursor.getString(cursor.getColumnIndex("callErrorHandling"))));
        connector.setCallErrorMessage(cursor.getString(cursor.getColumnIndex("callErrorMessage")));
        // timeout and retryNumber come back as plain ints, and no range check is made here.
        connector.setTimeout(cursor.getInt(cursor.getColumnIndex("timeout")));
        connector.setRetryNumber(cursor.getInt(cursor.getColumnIndex("retryNumber")));
        connector.setTimeoutHandlingError(toCharacter(cursor.getString(cursor.getColumnIndex("timeoutHandlingError"))));
        connector.setTimeoutErrorMessage(cursor.getString(cursor.getColumnIndex("timeoutErrorMessage")));
        // The column is apkAccessMode, although the accessors spell it APK.
        connector.setAPKAccessMode(cursor.getInt(cursor.getColumnIndex("apkAccessMode")));
        connector.setEntryParameterMobileAppearance(cursor.getInt(cursor.getColumnIndex("entryParameterMobileAppearance")) == 1);
        connector.setHashTokenParsingEnable(cursor.getInt(cursor.getColumnIndex("hashTokenParsingEnable")) == 1);
        connector.setUseAuthorizationCode(cursor.getInt(cursor.getColumnIndex("useAuthorizationCode")) == 1);
        connector.setAuthenticationData(cursor.getString(cursor.getColumnIndex("authenticationData")));
        connector.setDataReceivedEncoding(cursor.getString(cursor.getColumnIndex("dataReceivedEncoding")));

        return connector;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ConnectorImpl connector, ContentValues content) {
        // The id is written with the other values, so the row is stored under the connector's own
        // id.
        content.put("id", connector.getId());
        content.put("description", connector.getDescription());
        // The null test matters: String.valueOf on a null Character picks the Object overload and
        // gives the text "null", which toCharacter would read back as 'n'. A real null stays NULL
        // and reads back as null.
        content.put("type", connector.getType() == null ? null : String.valueOf(connector.getType()));
        content.put("installationUrl", connector.getInstallationUrl());
        content.put("uri", connector.getUri());
        // Flags are written from the getters and read back in readFromCursor by comparing with 1.
        content.put("entryParameterWho", connector.getEntryParameterWho());
        content.put("entryParameterWhere", connector.getEntryParameterWhere());
        content.put("entryParameterWhen", connector.getEntryParameterWhen());
        content.put("entryParameterWhat", connector.getEntryParameterWhat());
        content.put("entryParameterFree", connector.getEntryParameterFree());
        content.put("returnType", connector.getReturnType() == null ? null : String.valueOf(connector.getReturnType()));
        content.put("successfulReturnCode", connector.getSuccessfulReturnCode());
        content.put("treatmentSuccess", connector.getTreatmentSuccess() == null ? null : String.valueOf(connector.getTreatmentSuccess()));
        content.put("successfulMessage", connector.getSuccessfulMessage());
        content.put("treatmentError", connector.getTreatmentError() == null ? null : String.valueOf(connector.getTreatmentError()));
        content.put("errorMessage", connector.getErrorMessage());
        content.put("defaultReturnError", connector.getDefaultReturnError());
        content.put("callErrorHandling", connector.getCallErrorHandling() == null ? null : String.valueOf(connector.getCallErrorHandling()));
        content.put("callErrorMessage", connector.getCallErrorMessage());
        content.put("timeout", connector.getTimeout());
        content.put("retryNumber", connector.getRetryNumber());
        content.put("timeoutHandlingError", connector.getTimeoutHandlingError() == null ? null : String.valueOf(connector.getTimeoutHandlingError()));
        content.put("timeoutErrorMessage", connector.getTimeoutErrorMessage());
        content.put("apkAccessMode", connector.getAPKAccessMode());
        content.put("entryParameterMobileAppearance", connector.getEntryParameterMobileAppearance());
        // These two use is-getters but are stored like the other flags.
        content.put("hashTokenParsingEnable", connector.isHashTokenParsingEnable());
        content.put("useAuthorizationCode", connector.isUseAuthorizationCode());
        content.put("authenticationData", connector.getAuthenticationData());
        content.put("dataReceivedEncoding", connector.getDataReceivedEncoding());
    }

    /**
     * An empty or null column reads as null, otherwise its first character.
     */
    private static Character toCharacter(String value) {
        // Only the first character is kept, so "AB" reads as 'A'. Values written by this DAO are
        // single characters, so the round trip holds.
        return TextUtils.isEmpty(value) ? null : value.charAt(0);
    }
}
