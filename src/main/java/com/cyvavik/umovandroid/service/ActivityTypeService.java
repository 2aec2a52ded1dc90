/*
 * Loads activity types, marks each with whether it has tasks, and puts their icons on the custom
 * views of a grouping tab layout. getActivitiesTypes fills the has-tasks flag through TaskService,
 * getActivitiesTypesWithTasks filters on that flag, and the icon method pairs that filtered list
 * with the tabs by position. The other methods forward straight to ActivityTypeDAO, held as a
 * typed reference to the DAO given to CrudService.
 */
package com.cyvavik.umovandroid.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.dao.ActivityTypeDAO;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeService extends CrudService<ActivityType> {
    private ActivityTypeDAO activityTypeDAO;
    private MultimediaLinksService multimediaLinksService;

    public ActivityTypeService(Context context) {
        super(new ActivityTypeDAO(context));
        this.activityTypeDAO = (ActivityTypeDAO) getDAO();
        multimediaLinksService = new MultimediaLinksService(context);
    }


    /**
     * The hasTasks flag is written onto the returned objects, not saved. The method runs one
     * TaskService query per type, so ten types cost ten lookups.
     */
    public List<ActivityType> getActivitiesTypes() {
        DataResult<ActivityType> activitiesTypes = retrieveAllWithoutMenuLateralStructuralFunction();
        List<ActivityType> activitiesTypesList = activitiesTypes.getQueryResult();

        //verifica se o tipo de atividade possui tarefas
        TaskService taskService = new TaskService(getContext());

        for (ActivityType activityType : activitiesTypesList) {
            boolean hasTask = taskService.hasTasksOnActivityType(activityType.getId());
            activityType.setHasTasks(hasTask);
        }

        return activitiesTypesList;
    }


    /**
     * Define os icones dos tipos de atividades nas abas (tabs) de agrupamento de tarefas
     */
    @SuppressLint("InflateParams")
    public void setActivityTypeIconsOnGroupingTasksTab(SystemParameters systemParameters, TabLayout listOfActivityTypesTabLayout) {
        //atualiza os icones de tipos de atividades, caso a configuração estiver habilitada

        if (systemParameters.isShowActivityType()) {

            // With the feature toggle on and the LIST exhibition type, no icons are set at all,
            // even though showing activity types is enabled.
            if (new FeatureToggleService().getFeatureToggle().isEnableLaRepublicaInterface() &&
                    systemParameters.getTaskExhibitionType() == TasksExhibitionType.LIST) {
                return;
            }

            // getDimension returns pixels as a float and the cast truncates, so 47.9 becomes 47.
            // The result is used for both width and height of the icon.
            int imageIconSize = (int) getContext().getResources().getDimension(R.dimen.imageIconSizeForListViewItem);

            // Tab i is matched to the i-th type that has tasks, so the tabs must have been built
            // from the same filtered list in the same order. Every entry here already has hasTasks
            // set to true.
            List<ActivityType> activityTypesList = getActivitiesTypesWithTasks();
            for (int i = 0; i < activityTypesList.size(); i++) {
                ActivityType activityType = activityTypesList.get(i);

                if (activityType.isHasTasks()) {
                    View tabView;
                    // The tab's custom view is inflated only once and then reused, so calling this
                    // method again just reloads the images.
                    if (listOfActivityTypesTabLayout.getTabAt(i).getCustomView() == null) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        tabView = inflater.inflate(R.layout.activity_type_tab, null);
                        listOfActivityTypesTabLayout.getTabAt(i).setCustomView(tabView);
                    } else {
                        tabView = listOfActivityTypesTabLayout.getTabAt(i).getCustomView();
                    }

                    ImageView type_tab_image = (ImageView) tabView.findViewById(R.id.activityTypeIcon);
                    multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlActivityTypeImageDefault(), activityType.getUrlIconDownload(),
                            type_tab_image, false, 0, imageIconSize, imageIconSize);
                }
            }
        }
    }

    /**
     * Each call rebuilds the full list through getActivitiesTypes, including its per-type task
     * queries, and keeps only the types flagged as having tasks. The result is empty when no type
     * has tasks.
     */
    private List<ActivityType> getActivitiesTypesWithTasks() {
        List<ActivityType> result = new ArrayList<ActivityType>();
        List<ActivityType> activityTypesList = getActivitiesTypes();

        for (ActivityType activityType : activityTypesList) {
            if (activityType.isHasTasks()) {
                result.add(activityType);
            }
        }

        return result;
    }


    public DataResult<ActivityType> retrieveAllActivityTypeFromTask(String task_id) {
        return activityTypeDAO.retrieveAllActivityTypeFromTask(task_id);
    }

    public DataResult<ActivityType> retrieveAllWithoutMenuLateralStructuralFunction(){
        return activityTypeDAO.retrieveAllWithoutMenuLateralStructuralFunction();
    }
}
