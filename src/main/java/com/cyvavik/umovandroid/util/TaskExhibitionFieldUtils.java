/*
 * Picks the configured value for one of four task exhibition slots, taken either from the system
 * parameters or from an activity type. When the system parameters enable activity types, the
 * logged user's activity type is used if there is one. Otherwise, slots are merged from the
 * activity types of the listed tasks, and that merged type is used if it has at least one slot
 * filled. In every other case the system parameter slots are returned.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.type.TaskExhibitionFieldType;

import java.util.List;

public class TaskExhibitionFieldUtils {

    public static String getTaskExhibitionField(Context context,
                                                ActivityType loggedUserActivityType,
                                                SystemParameters systemParameters,
                                                List<Task> tasksToShow,
                                                TaskExhibitionFieldType taskExhibitionFieldType) {
        Pair<Boolean, ActivityType> showActivityType = isShowActivityType(context,
                loggedUserActivityType,
                systemParameters,
                tasksToShow);

        // isShowActivityType pairs true only with a non-null type, so useParameter is false
        // exactly when an activity type was chosen. With useParameter true, the activity type
        // passed on is not read.
        boolean useParameter = !(showActivityType.first && showActivityType.second != null);
        ActivityType activityType = useParameter ? loggedUserActivityType : showActivityType.second;
        return getTaskExhibitionFieldNumber(taskExhibitionFieldType, systemParameters, activityType, useParameter);
    }


    private static void buildActivityTypeByTaskExhbitionFields(ActivityType tempActivityType, ActivityType activityTypeForReturn) {
        // A slot is copied only when the source has a value and the target slot is still empty.
        // The first value found for a slot is kept and never overwritten.
        if (!TextUtils.isEmpty(tempActivityType.getTaskExhibitionField1()) &&
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField1())) {
            activityTypeForReturn.setTaskExhibitionField1(tempActivityType.getTaskExhibitionField1());
        }

        if (!TextUtils.isEmpty(tempActivityType.getTaskExhibitionField2()) &&
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField2())) {
            activityTypeForReturn.setTaskExhibitionField2(tempActivityType.getTaskExhibitionField2());
        }

        if (!TextUtils.isEmpty(tempActivityType.getTaskExhibitionField3()) &&
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField3())) {
            activityTypeForReturn.setTaskExhibitionField3(tempActivityType.getTaskExhibitionField3());
        }

        if (!TextUtils.isEmpty(tempActivityType.getTaskExhibitionField4()) &&
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField4())) {
            activityTypeForReturn.setTaskExhibitionField4(tempActivityType.getTaskExhibitionField4());
        }
    }

    private static boolean isTaskExhibitionFieldsOfActivityTypeIsNotEmpty(ActivityType activityTypeForReturn) {
        // True only when all four slots are non-empty.
        return !(TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField1()) ||
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField2()) ||
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField3()) ||
                TextUtils.isEmpty(activityTypeForReturn.getTaskExhibitionField4()));
    }

    private static Pair<Boolean, ActivityType> isShowActivityType(Context context,
                                                                  ActivityType activityTypeOfLoggedUser,
                                                                  SystemParameters systemParameters,
                                                                  List<Task> tasksToShow) {

        if (systemParameters.isShowActivityType()) {
            // The logged user's type is chosen even if its slots are empty. In that case the empty
            // slot is returned instead of the parameter value.
            if (activityTypeOfLoggedUser != null) {
                return new Pair(true, activityTypeOfLoggedUser);
            }

            // This returns a non-null object even for an empty task list, so its slots may all be
            // empty; such a type is not chosen and the system parameter fields are used instead.
            ActivityType activityTypeByTaskList = getCurrentActivityTypeByTaskList(context, tasksToShow);
            // Accepts the merged type when at least one of its four slots has a value.
            if (activityTypeByTaskList != null && !(TextUtils.isEmpty(activityTypeByTaskList.getTaskExhibitionField1()) &&
                    TextUtils.isEmpty(activityTypeByTaskList.getTaskExhibitionField2()) &&
                    TextUtils.isEmpty(activityTypeByTaskList.getTaskExhibitionField3()) &&
                    TextUtils.isEmpty(activityTypeByTaskList.getTaskExhibitionField4()))) {
                return new Pair(true, activityTypeByTaskList);
            }
        }
        return new Pair(false, null);
    }

    private static String getTaskExhibitionFieldNumber(TaskExhibitionFieldType taskExhibitionFieldType,
                                                       SystemParameters systemParameters,
                                                       ActivityType activityType,
                                                       boolean useParameter) {
        switch (taskExhibitionFieldType) {
            case TASK_EXHIBITION_ONE:
                return useParameter ? systemParameters.getTaskExhibitionField1() : activityType.getTaskExhibitionField1();
            case TASK_EXHIBITION_TWO:
                return useParameter ? systemParameters.getTaskExhibitionField2() : activityType.getTaskExhibitionField2();
            case TASK_EXHIBITION_THREE:
                return useParameter ? systemParameters.getTaskExhibitionField3() : activityType.getTaskExhibitionField3();
            case TASK_EXHIBITION_FOUR:
                return useParameter ? systemParameters.getTaskExhibitionField4() : activityType.getTaskExhibitionField4();
            default:
                // Any other enum value yields null.
                return null;
        }
    }

    private static ActivityType getCurrentActivityTypeByTaskList(Context context, List<Task> tasksToShow) {
        ActivityType tempActivityType;
        ActivityType activityTypeForReturn = new ActivityType();
        // Tasks are visited in list order and their activity types are queried by task id. For
        // example, if task A's type fills slots 1 and 2 and task B's type fills slots 2, 3 and 4,
        // the result takes 1 and 2 from A and 3 and 4 from B. An empty list returns an
        // ActivityType with no slots set.
        for (Task task : tasksToShow) {
            ActivityTypeService service = new ActivityTypeService(context);
            List<ActivityType> activityTypes = service.retrieveAllActivityTypeFromTask(String.valueOf(task.getId())).getQueryResult();
            for (ActivityType activityType : activityTypes) {
                tempActivityType = activityType;
                // Completeness is checked before merging, so the early return happens at the next
                // type after all four slots are filled. If the last type completes them, the loop
                // ends normally and the same object is returned.
                if (isTaskExhibitionFieldsOfActivityTypeIsNotEmpty(activityTypeForReturn)) {
                    return activityTypeForReturn;
                }
                buildActivityTypeByTaskExhbitionFields(tempActivityType, activityTypeForReturn);
            }
        }
        return activityTypeForReturn;
    }
}
