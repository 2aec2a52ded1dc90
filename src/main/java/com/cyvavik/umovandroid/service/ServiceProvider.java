package com.cyvavik.umovandroid.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each service class per provider, built on first request with the
 * provider's context. Every service it builds shares this provider.
 */
public class ServiceProvider {

    private final Context context;

    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    public ServiceProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Service> T getService(Class<T> serviceClass) {
        Service service = services.get(serviceClass);

        if (service == null) {
            try {
                service = serviceClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new RuntimeException("Could not create service " + serviceClass.getName(), e);
            }
            service.setServiceProvider(this);
            services.put(serviceClass, service);
        }

        return (T) service;
    }
}
