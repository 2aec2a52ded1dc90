/*
 * Base for services that hold a fixed Android context and a lazily created ServiceProvider built
 * from it, which subclasses use to reach other services.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

public abstract class Service {

    private final Context context;

    private ServiceProvider serviceProvider;

    public Service(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ServiceProvider getServiceProvider() {
        if(serviceProvider == null )
            serviceProvider = new ServiceProvider(context);
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }
}
