/*
 * Holds the English UI strings, keyed by dotted identifiers whose prefix names a screen or area,
 * such as login, newUserRegistration, tests or connection.error. loadDictionary builds and returns
 * a new map on each call. Its keys match LanguagePT one for one, so a key added to only one of the
 * two classes exists only in that language's map.
 */
package com.cyvavik.umovandroid.language;

import java.util.HashMap;

public class LanguageEN extends DefaultLanguage {

    @Override
    protected HashMap<String, String> loadDictionary() {
        // HashMap keeps the last value for a repeated key, so a duplicate put silently replaces
        // the earlier text rather than failing.
        HashMap<String, String> dictionary = new HashMap<String, String>();
        
        // The only key with the api prefix; it holds the failed-registration text.
        dictionary.put("api.cantInsertOrUpdateAgent", "It was not possible to register. Check if the user already exists.");
		dictionary.put("newUserRegistration.title", "Register");
		dictionary.put("newUserRegistration.workspace", "Workspace");
		dictionary.put("newUserRegistration.user", "Username");
		dictionary.put("newUserRegistration.password", "Password");
		dictionary.put("newUserRegistration.confirmPassword", "Password confirmation");
		dictionary.put("newUserRegistration.email", "Email");
		// These three labels split a phone number into international dialing code (IDD), area code
		// (DDD) and the number itself.
		dictionary.put("newUserRegistration.idd", "IDD");
		dictionary.put("newUserRegistration.ddd", "DDD");
		dictionary.put("newUserRegistration.phone", "Phone");
		dictionary.put("newUserRegistration.enterprise", "Enterprise");
		dictionary.put("newUserRegistration.allFieldsMustBeFilledMessage", "You must fill all fields.");
		dictionary.put("newUserRegistration.invalidPasswordConfirmationMessage", "The password doesn't match with the password confirmation.");
		dictionary.put("newUserRegistration.invalidEmailMessage", "Invalid email.");
		dictionary.put("newUserRegistration.invalidPhone", "Invalid phone.");
		dictionary.put("newUserRegistration.allFieldsMandatoryMustBeFilledMessage", "You must fill the mandatory fields marked with *.");
		dictionary.put("login.placeholder.user", "User");
		dictionary.put("login.placeholder.workspace", "Workspace");
		dictionary.put("login.placeholder.password", "Password");
		dictionary.put("login.signUp", "Sign up");
		dictionary.put("login.forgotMyPassword", "Forgot my password");
		dictionary.put("forgotMyPassword.instructionsHeader", "Please fill in the fields below to reset your password:");
		dictionary.put("general.enter", "Enter");
		dictionary.put("general.exit", "Exit");
        // Ok, Online, Offline and Login have the same text in LanguagePT.
        dictionary.put("general.ok", "Ok");
        dictionary.put("general.online", "Online");
        dictionary.put("general.offline", "Offline");
        dictionary.put("general.login", "Login");
        dictionary.put("general.message", "Message");
        dictionary.put("general.yes", "Yes");
        dictionary.put("general.no", "No");
        dictionary.put("general.cancel", "Cancel");
        dictionary.put("general.version", "Version");
        dictionary.put("general.back", "Back");
        dictionary.put("general.enterWithFacebook", "Enter with Facebook");
        // The trailing space is part of the value, so anything appended starts one space after
        // "item".
        dictionary.put("general.historicalsWithItemsDuplicate", "Historicals of item ");
        dictionary.put("general.clearHistoricalsWithItemsDuplicate", "Are you sure you want to delete this historical item collected?");

        dictionary.put("message.invalidLogin", "Invalid login.");
        dictionary.put("message.allFieldsMustBeFilled", "All fields must be filled.");
        // Names the expected login format as username.workspace, joined by a dot.
        dictionary.put("message.incorrectFormatLogin", "Invalid login format! Use the format username.workspace");
        dictionary.put("message.loginInvalidChars", "The login has invalid characters.");
        dictionary.put("message.passwordInvalidChars", "The password has invalid characters.");
        dictionary.put("message.userAndPassword", "User and Password");
        // Ends with a colon and space, leaving room for field names appended after it.
        dictionary.put("message.incompleteData", "Incomplete data. You must fill the field(s): ");
        dictionary.put("message.incorrectUser", "Incorrect user!");
        dictionary.put("message.incorrectPassword", "Incorrect password!");
        dictionary.put("message.systemHasPendingData", "There are historical pending shipment. Please send the information before changing the user.");
        dictionary.put("message.workspaceMustBeFill", "The field workspace must be fill.");

        // Progress texts end with an ellipsis; connection.retrying sits in this group even though
        // its prefix is connection.
        dictionary.put("message.dataPreparing", "Preparing data...");
        dictionary.put("message.dataTransferring", "Syncing...");
        dictionary.put("connection.retrying", "Retrying...");
        dictionary.put("message.dataExtracting", "Extracting data...");
        dictionary.put("message.ending", "Finishing...");
        dictionary.put("message.processing", "Processing...");
        dictionary.put("message.confirmCancelSync", "Cancel the synchronism?");
        dictionary.put("message.unknowConnectionError", "No internet connection");
        dictionary.put("message.dataProcessing", "Processing data...");
        // The {0} placeholder is stored literally; nothing in this method substitutes a part
        // number into it.
        dictionary.put("connection.part", "Part {0}");

        dictionary.put("login.label.login", "Login:");
        dictionary.put("login.label.password", "Password:");
        dictionary.put("login.label.authenticationType", "Authentication:");
        dictionary.put("login.action.changePerson", "Clear");

        // Confirmation prompt for clearing login data, paired with the Clear label of
        // login.action.changePerson above.
        dictionary.put("confirmClearLogin.confirmClearLogin", "Clear data?");

        // The communication test action and its three result labels.
        dictionary.put("login.action.communicationtest", "Test...");
        dictionary.put("communicationTest.status", "Status:");
        dictionary.put("communicationTest.info", "Info:");
        dictionary.put("communicationTest.currentUrl", "Current:");

        // Keys end in a status code (0, 404, 500, 502) or in timeout, default or error; a code
        // without its own key has no entry here.
        dictionary.put("translateresponse.timeout", "Time out error. Try again.");
        dictionary.put("translateresponse.0", "No signal. Try again.");
        dictionary.put("translateresponse.404", "Server didn't answer. Try again.");
        dictionary.put("translateresponse.500", "Internal error on server. Contact your headquarter.");
        dictionary.put("translateresponse.502", "Couldn't connect to server. Try again.");
        dictionary.put("translateresponse.default", "Synchronism error. Contact your headquarter.");
        dictionary.put("translateresponse.error", "Error");

        // Labels for the information screen: network test, GPS test and external storage figures.
        dictionary.put("tests.about", "About Application");
        dictionary.put("tests.testnetwork", "Network Test");
        dictionary.put("tests.testgps", "GPS Test");
        dictionary.put("tests.coordinates", "Coordinates:");
        dictionary.put("tests.sendgpsserver", "URL:");
        dictionary.put("tests.fail", "FAILED");
        dictionary.put("tests.capturecoordinates", "Capturing coordinates...");
        dictionary.put("tests.sendingcoordinates", "Sending coordinates test...");
        dictionary.put("tests.title", "Information");
        dictionary.put("tests.request", "GPS: ");
        dictionary.put("tests.externalStorageStatus", "External Storage Status");
        // The gigabyte unit is part of the label text.
        dictionary.put("tests.totalSpace", "Total Space (GB):");
        dictionary.put("tests.freeSpace", "Free Space (GB):");
        dictionary.put("tests.usagePercentage", "Usage Percentage:");

        // Each connection.error text names one stage of a network exchange: URL creation, opening,
        // sending, receiving, response code and response message, followed by a details label and
        // a final sync-failure message.
        dictionary.put("connection.error.url", "Unable to create the URL");
        dictionary.put("connection.error.openConnection", "Unable to connect to the network");
        dictionary.put("connection.error.sendData", "Unable to send data over the network");
        dictionary.put("connection.error.receiveData", "Unable to read the incoming data");
        dictionary.put("connection.error.responseCode", "Unable to get the result of the connection");
        dictionary.put("connection.error.responseMessage", "Unable to get the connection message");
        dictionary.put("connection.error.details", "Additional details");
        dictionary.put("connection.error.confirmTasks", "Unable to synchronize the data. Please check your connection and try again later");

        return dictionary;
    }
}
