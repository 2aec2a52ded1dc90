package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomEntityDAO;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.model.DataResult;

/**
 * Custom entities received from the server. An entity owns its custom fields, their values and
 * its entries.
 */
public class CustomEntityService extends CrudService<CustomEntity> {

    public CustomEntityService(Context context) {
        super(new CustomEntityDAO(context));
    }

    /**
     * Removes the entity with its entries, its custom field values and its custom fields.
     */
    public DataResult<CustomEntity> deleteSelfAndYourDependencies(CustomEntity customEntity) {
        getServiceProvider().getService(CustomEntityEntryService.class).deleteByCustomEntity(customEntity);
        getServiceProvider().getService(CustomFieldValueService.class).deleteByCustomEntity(customEntity);
        getServiceProvider().getService(CustomFieldService.class).deleteByCustomEntity(customEntity);
        return delete(customEntity);
    }
}
