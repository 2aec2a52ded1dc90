/*
 * Builds a list from a JSON array of objects given as the first argument, one SimpleModel per
 * object. The list is kept only when every item has both an alternative id and a description.
 * Content built from it is not tied to any custom entity.
 */
package com.cyvavik.umovandroid.listdatasource;

import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.ActivityListContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstantListDataSource extends ListDataSource {

    @Override
    public long getCustomEntityId() {
        return 0;
    }

    @Override
    public ActivityListContent getData() {
        ListableObject listObject = new ListableObject();

        try {
            JSONArray simpleModelArray = new JSONArray((String) getArgs().elementAt(0));

            for (int position = 0; position < simpleModelArray.length(); position++) {
                JSONObject simpleModelJsonObject = simpleModelArray.getJSONObject(position);

                SimpleModel simpleModel = new SimpleModel();
                simpleModel.fromJsonObject(simpleModelJsonObject);

                if((!StringUtils.isEmpty(simpleModel.getAlternativeId())) && (!StringUtils.isEmpty(simpleModel.getDescription()))){
                    listObject.add(simpleModel);
                }else{
                    // One incomplete item discards the whole list, including valid items read
                    // before it, so the content then wraps null.
                    listObject = null; 
                    break; 
                }
            }
        } catch (JSONException e) {
            // On a JSON error the items added before it are kept. If the argument itself is not a
            // valid array, the list stays empty.
            e.printStackTrace();
        }

        return new ActivityListContent(listObject);
    }
}
