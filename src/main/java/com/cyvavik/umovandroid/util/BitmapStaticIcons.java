/*
 * Decodes the app's drawable resources into Bitmaps and keeps them in public static fields, so any
 * screen can draw an icon without decoding it again. Every field stays null until loadBitmapIcons
 * runs, so that call must come before any field is read. The Context is used only to reach its
 * Resources and is not kept. Several fields are filled from the same drawable, each by its own
 * decode, so they hold separate Bitmap objects that look the same. Calling the loader again
 * replaces every field with newly decoded Bitmaps.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvavik.twi.R;

public class BitmapStaticIcons {
    /**
     * Status markers decoded from icon_completed, icon_alert and icon_mandatory; incompleteIcon
     * below decodes icon_alert again.
     */
    public static Bitmap completedIcon;
    public static Bitmap alertIcon;
    public static Bitmap mandatoryIcon;
    /**
     * clearIcon and addIcon come from the black variants icon_clear_black and icon_add_black;
     * cancelIcon decodes icon_clear_black as well.
     */
    public static Bitmap clearIcon;
    public static Bitmap addIcon;
    public static Bitmap taskIcon;
    /**
     * Hierarchy markers from task down to item, each from the icon_ drawable of the same name.
     */
    public static Bitmap activityIcon;
    public static Bitmap sectionIcon;
    public static Bitmap groupIcon;
    public static Bitmap subgroupIcon;
    public static Bitmap itemIcon;
    /**
     * Decoded from location_data and location_map, drawables without the icon_ prefix.
     */
    public static Bitmap locationDataIcon;
    public static Bitmap locationMapIcon;
    /**
     * helpIcon and helpMenuIcon both decode icon_help.
     */
    public static Bitmap helpIcon;
    /**
     * Gray side-menu drawables; of these, only the tasks and sync ones are decoded a second time
     * for the menu set further down.
     */
    public static Bitmap settingsMenuGrayIcon;
    public static Bitmap logoffMenuGrayIcon;
    public static Bitmap tasksMenuGrayIcon;
    public static Bitmap chartsMenuGrayIcon;
    public static Bitmap analyticalQueryMenuGrayIcon;
    public static Bitmap routesMenuGrayIcon;
    public static Bitmap syncMenuGrayIcon;
    /**
     * Decoded from menu_messages and has no gray or Lr counterpart in this class.
     */
    public static Bitmap messagesMenuIcon;
    public static Bitmap profileMenuGrayIcon;
    /**
     * White form of the tasks menu drawable, icon_menu_tasks_white.
     */
    public static Bitmap tasksMenuWhiteIcon;
    public static Bitmap noImageIcon;
    /**
     * externalLinkIcon and externalLinkAltIcon both decode icon_external_link.
     */
    public static Bitmap externalLinkIcon;
    public static Bitmap videoIcon;
    public static Bitmap externalLinkAltIcon;
    /**
     * Decoded from the unfilled download drawable, icon_download_unfilled.
     */
    public static Bitmap downloadIcon;
    public static Bitmap audioIcon;
    /**
     * incompleteTaskIcon decodes this same icon_task_alert drawable.
     */
    public static Bitmap taskAlertIcon;
    /**
     * okIcon and warningIcon decode icon_ok_md and icon_warning_md.
     */
    public static Bitmap okIcon;
    public static Bitmap warningIcon;
    /**
     * Decoded from new_location and new_task; the menu versions use the icon_menu_new_..._lr
     * drawables instead.
     */
    public static Bitmap newLocationIcon;
    public static Bitmap newTaskIcon;
    /**
     * Lr menu drawables; routes, settings, new location, new task and exit are decoded again into
     * the menu set below, with exit feeding logoffMenuIcon, while profile has no entry there.
     */
    public static Bitmap routesMenuLrIcon;
    public static Bitmap settingsMenuLrIcon;
    public static Bitmap profileMenuLrIcon;
    public static Bitmap newLocationMenuLrIcon;
    public static Bitmap newTaskMenuLrIcon;
    public static Bitmap exitMenuLrIcon;
    /**
     * Generic image placeholder decoded from default_placeholder.
     */
    public static Bitmap placeholderIcon;
    /**
     * applicationStatusMenuIcon decodes the same icon_appstatus drawable.
     */
    public static Bitmap appStatusIcon;
    /**
     * Gray form of the completed marker, from icon_completed_gray.
     */
    public static Bitmap completedGrayIcon;
    /**
     * Loaded together with the other Lr icons; queriesMenuIcon decodes the same
     * icon_menu_queries_lr.
     */
    public static Bitmap queriesMenuLrIcon;
    /**
     * The side menu icons: the ...Lr drawables where there is one, else the gray ones.
     */
    public static Bitmap tasksMenuIcon;
    public static Bitmap queriesMenuIcon;
    public static Bitmap routesMenuIcon;
    public static Bitmap syncMenuIcon;
    public static Bitmap settingsMenuIcon;
    public static Bitmap helpMenuIcon;
    public static Bitmap applicationStatusMenuIcon;
    /**
     * Shows the exit drawable icon_menu_exit_lr rather than icon_menu_logoff_gray.
     */
    public static Bitmap logoffMenuIcon;
    public static Bitmap newLocationMenuIcon;
    public static Bitmap newTaskMenuIcon;
    /**
     * Cancel shows the clear drawable and the incomplete markers the alert ones; the pdf and image
     * icons mark multimedia fields by kind.
     */
    public static Bitmap cancelIcon;
    public static Bitmap incompleteTaskIcon;
    public static Bitmap incompleteIcon;
    /**
     * imageIcon decodes icon_image and pdfIcon decodes icon_pdf_attached.
     */
    public static Bitmap imageIcon;
    public static Bitmap pdfIcon;

    /**
     * Runs every decode on the calling thread, in the order written, with one
     * BitmapFactory.decodeResource call per field and no BitmapFactory.Options. decodeResource
     * returns null for a resource it can't decode, which would leave that field null. Fields that
     * share a drawable are decoded independently, so the work and memory grow with the field
     * count, not with the number of distinct drawables.
     */
    public static void loadBitmapIcons(Context context){
        completedIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_completed);
        alertIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert);
        mandatoryIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mandatory);
        clearIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_clear_black);
        addIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add_black);
        taskIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task);
        activityIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_activity);
        sectionIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_section);
        groupIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_group);
        subgroupIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_subgroup);
        itemIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_item);
        locationDataIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.location_data);
        locationMapIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.location_map);
        helpIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_help);
        settingsMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_settings_gray);
        profileMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_profile_gray);
        logoffMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_logoff_gray);
        tasksMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_tasks_gray);
        chartsMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_charts_gray);
        analyticalQueryMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_analytical_query_gray);
        routesMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_routes_gray);
        syncMenuGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_sync_gray);
        messagesMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_messages);
        tasksMenuWhiteIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_tasks_white);
        noImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_image);
        externalLinkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_external_link);
        videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
        externalLinkAltIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_external_link);
        downloadIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_download_unfilled);
        audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_audio);
        taskAlertIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task_alert);
        okIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ok_md);
        warningIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_warning_md);
        newLocationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_location);
        newTaskIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_task);
        queriesMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_queries_lr);
        routesMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_routes_lr);
        settingsMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_settings_lr);
        profileMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_profile_lr);
        newLocationMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_location_lr);
        newTaskMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_task_lr);
        exitMenuLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_exit_lr);
        placeholderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_placeholder);
        appStatusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_appstatus);
        completedGrayIcon= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_completed_gray);
        tasksMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_tasks_gray);
        queriesMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_queries_lr);
        routesMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_routes_lr);
        syncMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_sync_gray);
        settingsMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_settings_lr);
        helpMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_help);
        applicationStatusMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_appstatus);
        logoffMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_exit_lr);
        newLocationMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_location_lr);
        newTaskMenuIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_task_lr);
        cancelIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_clear_black);
        incompleteTaskIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task_alert);
        incompleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert);
        imageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_image);
        pdfIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pdf_attached);
    }
}
