package com.cyvavik.umovandroid.listdatasource;

import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.ActivityListContent;

import org.json.a.a_2;
import org.json.a.b_2;
import org.json.a.c_2;

public class ConstantListDataSource extends ListDataSource {

    @Override
    public long getCustomEntityId() {
        return 0;
    }

    @Override
    public ActivityListContent getData() {
        ListableObject listObject = new ListableObject();

        try {
            // The first argument holds the serialized list. Each element is read into one
            // SimpleModel.
            a_2 simpleModelArray = new a_2((String) getArgs().elementAt(0));

            for (int position = 0; position < simpleModelArray.a(); position++) {
                c_2 simpleModelJsonObject = simpleModelArray.b(position);

                SimpleModel simpleModel = new SimpleModel();
                simpleModel.fromJsonObject(simpleModelJsonObject);

                if((!StringUtils.isEmpty(simpleModel.getAlternativeId())) && (!StringUtils.isEmpty(simpleModel.getDescription()))){
                    listObject.add(simpleModel);
                }else{
                    // If a single element lacks an alternative id or a description, the whole list
                    // is discarded, not just that element.
                    listObject = null; 
                    break; 
                }
            }
        } catch (b_2 e) {
            // On a parse failure, the items added before the failure are still returned.
            e.printStackTrace();
        }

        return new ActivityListContent(listObject);
    }
}
