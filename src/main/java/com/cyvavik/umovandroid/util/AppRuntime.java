/*
 * Keeps small per-app settings and screen state in one Android SharedPreferences file named after
 * this class and opened in private mode. Each setter gets a new Editor and commits its single key
 * synchronously with commit(). Each getter reopens the file and supplies a default for a key that
 * was never written. Because the file name is fixed, every instance, whatever Context it holds,
 * reads and writes the same store. clearData writes the getter defaults back for most keys but
 * leaves some flags and choices as they are.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class AppRuntime {


    /**
     * Kept for the object's whole life and used on every read and write to reopen the preferences
     * file; no value is cached in this object.
     */
    private Context context;

    public AppRuntime(Context context) {
        this.context = context;
    }

    /**
     * Writes back the same values the getters use as defaults, so afterwards those getters read as
     * on a first run. The 18 setters each commit on their own, so a failure partway leaves the
     * earlier keys already reset. typeViewTasks, the two multimedia flags, the camera opening
     * method and blue-green mode are not touched here.
     */
    public void clearData() {
        setTourDone(false);
        setSearchBarAnimationShowed(false);
        setWebRouterRouteType(0);
        setWebRouterTransportType(0);
        setWebRouterOrigin(2);
        setWebRouterDestination(-1);
        setAddressSectionFieldSearchMode(0);
        setAddressSectionFieldCityContext("");
        setAddressSectionFieldStateContext("");
        setAddressSectionFieldCountryContext("");
        setLastUserClickDateAndTime(0);
        setColorSelectedInDrawEditPhotoView(0);
        setDashTypeSelectedInDrawEditPhotoView(0);
        setMandatorySideMenuActivityTaskAsExecuted(false);
        setSelectedTabIndexTasksScreen(0);
        setDateAndTimeSinceLastTask("");
        setSelectedSearchTaskAndLocationFields(new HashSet<String>());
        setSearchTaskAndLocationFieldsAlreadyUpdated(false);
    }

    /**
     * Defaults to 0 and is not reset by clearData.
     */
    public void setTypeViewTasks(int typeViewTasks){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("typeViewTasks", typeViewTasks);
        editor.commit();
    }

    public int getTypeViewTasks(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("typeViewTasks", 0);
    }

    /**
     * One-way flag: no method here writes false, so once set it stays true until the preferences
     * file itself is wiped.
     */
    public void updateToTrueDeletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion(){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("deletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion", true);
        editor.commit();
    }

    public boolean isDeletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("deletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion",false);
    }

    /**
     * Same one-way flag as above, under its own key.
     */
    public void updateToTrueDeletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion(){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("deletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion", true);
        editor.commit();
    }

    public boolean isDeletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("deletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion",false);
    }

    public void setTourDone(boolean tourDone) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("tour_done", tourDone);
        editor.commit();
    }

    public boolean isTourDone() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("tour_done", false);
    }

    public void setSearchBarAnimationShowed(boolean animationShowed) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("searchBarAnimationShowed", animationShowed);
        editor.commit();
    }

    public boolean isShowedSearchBarAnimation(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("searchBarAnimationShowed", false);
    }

    /**
     * The name is the fully qualified class name, so all instances share one file; MODE_PRIVATE
     * limits it to this app.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(AppRuntime.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * A fresh Editor per call, so each setter commits only its own key and edits are never batched
     * across calls.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.edit();
    }

    /**
     * Returns true when the key was never written, so a fresh install uses the default method.
     */
    public boolean mustUseDefaultCameraOpeningMethod() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("mustUseDefaultCameraOpeningMethod", true);
    }

    /**
     * Toggles the stored flag: on a fresh store it reads the default true and writes false, and a
     * second call writes true again.
     */
    public void changeDefaultCameraOpeningMethod() {
        boolean currentMethodInUse = mustUseDefaultCameraOpeningMethod();
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("mustUseDefaultCameraOpeningMethod", !currentMethodInUse);
        editor.commit();
    }

    public int getWebRouterRouteType() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("webRouterRouteType", 0);
    }

    public void setWebRouterRouteType(int routeType) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("webRouterRouteType", routeType);
        editor.commit();
    }

    public int getWebRouterTransportType() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("webRouterTransportType", 0);
    }

    public void setWebRouterTransportType(int transportType) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("webRouterTransportType", transportType);
        editor.commit();
    }

    /**
     * Origin defaults to 2 and destination to -1; clearData writes these same values back.
     */
    public int getWebRouterOrigin() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("webRouterOrigin", 2);
    }

    public void setWebRouterOrigin(int webRouterOrigin) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("webRouterOrigin", webRouterOrigin);
        editor.commit();
    }

    public int getWebRouterDestination() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("webRouterDestination", -1);
    }

    public void setWebRouterDestination(int webRouterDestination) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("webRouterDestination", webRouterDestination);
        editor.commit();
    }

    /**
     * Not reset by clearData, so the choice survives it.
     */
    public void setBlueGreenMode(boolean isOn) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("blueGreenMode", isOn);
        editor.commit();
    }

    public boolean isBlueGreenModeOn() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("blueGreenMode", false);
    }

    /**
     * Defaults to 0, the same value clearData writes.
     */
    public void setAddressSectionFieldSearchMode(int searchMode) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("addressSectionFieldSearchMode", searchMode);
        editor.commit();
    }

    public int getAddressSectionFieldSearchMode() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt("addressSectionFieldSearchMode", 0);
    }

    /**
     * City, state and country context strings default to "" and are set back to "" by clearData.
     */
    public void setAddressSectionFieldCityContext(String city) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("addressSectionFieldCityContext", city);
        editor.commit();
    }

    public void setAddressSectionFieldStateContext(String state) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("addressSectionFieldStateContext", state);
        editor.commit();
    }

    public void setAddressSectionFieldCountryContext(String country) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("addressSectionFieldCountryContext", country);
        editor.commit();
    }

    public String getAddressSectionFieldCityContext() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString("addressSectionFieldCityContext", "");
    }

    public String getAddressSectionFieldStateContext() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString("addressSectionFieldStateContext", "");
    }

    public String getAddressSectionFieldCountryContext() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString("addressSectionFieldCountryContext", "");
    }

    /**
     * True when at least one of the three strings has text; TextUtils.isEmpty treats both null and
     * "" as empty. With only the state set it returns true, and right after clearData it returns
     * false.
     */
    public boolean thereAreStoredAddressContextFields() {
        String cityFieldContext = getAddressSectionFieldCityContext();
        String stateFieldContext = getAddressSectionFieldStateContext();
        String countryFieldContext = getAddressSectionFieldCountryContext();

        return !TextUtils.isEmpty(cityFieldContext) || !TextUtils.isEmpty(stateFieldContext) || !TextUtils.isEmpty(countryFieldContext);
    }

    /**
     * Stored as milliseconds in a long; 0 means never set and is also what clearData writes.
     */
    public void setLastUserClickDateAndTime(long dateAndTimeInMillis) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("lastUserClickDateAndTime", dateAndTimeInMillis);
        editor.commit();
    }

    public long getLastUserClickDateAndTime() {
        return getSharedPreferences().getLong("lastUserClickDateAndTime", 0);
    }

    /**
     * Stored with putLong, so it must be read with getLong; Android throws ClassCastException if a
     * key is read with a different type from the one stored.
     */
    public void setColorSelectedInDrawEditPhotoView(long lastColorSelected) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("colorSelectedInDrawEditPhotoView", lastColorSelected);
        editor.commit();
    }

    public long getColorSelectedInDrawEditPhotoView() {
        return getSharedPreferences().getLong("colorSelectedInDrawEditPhotoView",0);
    }

    public void setDashTypeSelectedInDrawEditPhotoView(int dashType) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("dashTypeSelectedInDrawEditPhotoView", dashType);
        editor.commit();
    }

    public int getDashTypeSelectedInDrawEditPhotoView(){
        return getSharedPreferences().getInt("dashTypeSelectedInDrawEditPhotoView", 0);
    }

    public void setMandatorySideMenuActivityTaskAsExecuted(boolean isExecuted){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("mandatorySideMenuActivityTaskAsExecuted", isExecuted);
        editor.commit();
    }

    public boolean isMandatorySideMenuActivityTaskExecuted(){
        return getSharedPreferences().getBoolean("mandatorySideMenuActivityTaskAsExecuted", false);
    }

    public void setSelectedTabIndexTasksScreen(int selectedTabTasksScreenIndex){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("selectedTabIndexTasksScreen", selectedTabTasksScreenIndex);
        editor.commit();
    }

    public int getSelectedTabIndexTasksScreen(){
        return getSharedPreferences().getInt("selectedTabIndexTasksScreen", 0);
    }

    /**
     * Kept as a string in whatever form the caller passes; an empty string is both the default and
     * the reset value.
     */
    public void setDateAndTimeSinceLastTask(String dateAndTimeSinceLastTask){
        SharedPreferences.Editor editor = getEditor();
        editor.putString("dateAndTimeSinceLastTask", dateAndTimeSinceLastTask);
        editor.commit();
    }

    public String getDateAndTimeSinceLastTask(){
        return getSharedPreferences().getString("dateAndTimeSinceLastTask", "");
    }

    /**
     * Stores the set under one key; clearData stores an empty HashSet here.
     */
    public void setSelectedSearchTaskAndLocationFields(Set<String> selectedSearchTaskAndLocationFields) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet("selectedSearchTaskAndLocationFields", selectedSearchTaskAndLocationFields);
        editor.commit();
    }

    /**
     * When the key is missing, a new empty HashSet is returned on each call; Android's contract
     * forbids changing a set that getStringSet returns, so copy it before editing.
     */
    public Set<String> getSelectedSearchTaskAndLocationFields() {
        return getSharedPreferences().getStringSet("selectedSearchTaskAndLocationFields", new HashSet<String>());
    }

    /**
     * Defaults to false and is reset to false by clearData.
     */
    public void setSearchTaskAndLocationFieldsAlreadyUpdated(boolean isUpdated) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("searchTaskAndLocationFieldsAlreadyUpdated", isUpdated);
        editor.commit();
    }

    public boolean isSearchTaskAndLocationFieldsAlreadyUpdated() {
        return getSharedPreferences().getBoolean("searchTaskAndLocationFieldsAlreadyUpdated", false);
    }
}
