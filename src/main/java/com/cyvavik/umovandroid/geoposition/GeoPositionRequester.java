package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance serves one request: requestStarted is never reset, and finish() delivers at most
 * one result, to onGetGeocoordinates, onFail or neither if canceled. Subclasses hook in through
 * onStartRequest, onGetGeocoordinates, onFail and onCanceled.
 */
public abstract class GeoPositionRequester {

    private static final String BOTH_PROVIDER = "BOTH_PROVIDER";

    private LocationManager locationManager;
    private LocationListener locationListener;
    private boolean requestStarted = false;
    private boolean highAccuracy;
    protected boolean canceled = false;
    private boolean requestOnGoing = false;
    protected final Context context;
    private PhoneParametersService phoneParametersService;
    protected SystemParameters systemParameters;
    private AgentService agentService;
    private FeatureToggle featureToggle;

    protected String provider;
    private int timeOutMillis;
    private Timer timer;

    public GeoPositionRequester(Context context) {
        this.context = context;
        phoneParametersService = new PhoneParametersService(context);

        systemParameters = new SystemParametersService(context).getSystemParameters();
        agentService = new AgentService(context);
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        featureToggle = featureToggleService.getFeatureToggle();
    }

    public Context getContext() {
        return context;
    }

    public void enableHighAccuracy() {
        this.highAccuracy = true;
    }

    public void requestGeoPosition() {
        // The GPS timeout parameter is in seconds and is converted to milliseconds, so 30 becomes
        // 30000.
        int timeoutMillis = ((systemParameters.getTimeOutGps()) * 1000);
        requestGeoPosition((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), timeoutMillis);
    }

    /**
     * A second call on the same instance is ignored, even after the first request has finished.
     */
    public synchronized void requestGeoPosition(LocationManager locationManager, int timeOutMillis) {
        // verifica se a requisição já iniciou
        if (requestStarted) return;
        requestStarted = true;

        // marca que a requisição está ativa
        requestOnGoing = true;
        this.timeOutMillis = timeOutMillis;

        this.locationManager = locationManager;

        // definie o provider baseado nos parâmetros
        defineProviderFromSystemParameters();

        // cria o novo listener
        locationListener = new LocationListener() {
            public void onLocationChanged(Location loc) {
                synchronized (GeoPositionRequester.this) {
                // Accuracy is rounded to whole meters, so 12.6 becomes 13. The error text is
                // empty, so a fix at latitude or longitude 0 falls back to the generic failure
                // message.
                finish(loc, loc.getProvider(), GeoPositionRequester.this.hasGPS(), isGPSEnabled(),
                        isNetworkEnabled(), "", Math.round(loc.getAccuracy()));
                }
            }

            public void	onProviderDisabled(String provider){
            }

            public void onProviderEnabled(String provider){
            }

            public void	onStatusChanged(String provider, int status, Bundle extras){
            }
        };

        // identifica se a thread é a principal ou não
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // se a thread é a principal (UI thread), podemos efetuar a requisição diretamente
            startRequestWithCurrentProvider();
        } else {
            // se a thread não é principal postamos a requisição na fila de operações da thread
            // principal através do handler
            postRequestAtMainLooper();
        }
    }

    protected int hasGPS() {
        return (phoneParametersService.hasGPS() ? 1 : 0);
    }

    protected int isGPSEnabled() {
        return (phoneParametersService.isGPSEnabled() ? 1 : 0);
    }

    protected int isNetworkEnabled() {
        return (phoneParametersService.isNetworkEnabled() ? 1 : 0);
    }

    // efetua a definição do provider baseado nos parâmetros do sistema
    private void defineProviderFromSystemParameters() {
        // define qual provider deve iniciar a busca de coordenadas
        switch (systemParameters.getGpsProviderType()) {
            // If the type matches no case, provider keeps its previous value. On a first request
            // that value is null, which fails at once with noProviderError.
            case GPS_PROVIDER_TYPE_ONLY_NETWORK:
                setNetworkProvider();
                break;
            case GPS_PROVIDER_TYPE_ONLY_GPS:
                setGPSProvider();
                break;
            case GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY:
                setGPSAndNetworkSimultaneouslyProvider();
                break;
            case GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK:
                setBeforeGPSAfterNetworkProvider();
                break;
        }
    }

    /**
     * GPS counts as usable only when the device has GPS hardware and the phone parameters report
     * it enabled.
     */
    private boolean isGpsEnable() {
        return (phoneParametersService.hasGPS() && phoneParametersService.isGPSEnabled());
    }

    private boolean isNetworkEnable() {
        return phoneParametersService.isNetworkEnabled();
    }

    protected void setNetworkProvider() {
        if(isNetworkEnable())
            setProvider(LocationManager.NETWORK_PROVIDER);
        else
            setNoProvider();
    }

    /**
     * The return value tells setBeforeGPSAfterNetworkProvider whether to fall back to network.
     */
    protected boolean setGPSProvider() {
        if(isGpsEnable()) {
            setProvider(LocationManager.GPS_PROVIDER);
            return true;
        } else {
            setNoProvider();
            return false;
        }
    }

    private void setGPSAndNetworkSimultaneouslyProvider() {
        // setProvider resolves this marker to both providers, to one of them, or to null,
        // depending on which are available.
        setProvider(BOTH_PROVIDER);
    }

    private void setBeforeGPSAfterNetworkProvider() {
        if (!setGPSProvider())
            setNetworkProvider();
    }

    private void setNoProvider() {
        setProvider(null);
    }

    public abstract void onCanceled();

    public boolean isRequestOnGoing() {
        return requestOnGoing;
    }

    /**
     * Calling this again does nothing. Because canceled is set before finish(), finish() still
     * removes the listener and stops the timer, but neither onGetGeocoordinates nor onFail is
     * called.
     */
    public synchronized void cancel() {
        // efetua cancelamento somente se ainda não cancelada
        if (canceled) return;
        canceled = true;

        onCanceled();

        // An empty Location has latitude and longitude 0, which finish() treats as no coordinate.
        finish(new Location(""), "", (phoneParametersService.hasGPS() ? 1 : 0), (phoneParametersService.isGPSEnabled() ? 1: 0),
                (phoneParametersService.isNetworkEnabled() ? 1 : 0), "", 0L);
    }

    // efetua o postagem de uma tentativa de requisição de coordenada
    private void postRequestAtMainLooper() {
        // Location updates registered without a Looper argument are delivered on the registering
        // thread's looper. Registering from the main looper gives both first requests and timeout
        // retries a looper to deliver on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startRequestWithCurrentProvider();
            }
        });
    }

    private void startRequestWithCurrentProvider() {
        if (highAccuracy) {
            // obtêm o provider mais indicado para alta precisão
            String bestProviderForHighAccuracy = new GPSUtils(context, locationManager)
                    .getBestProviderForHighAccuracy();
            // verifica se existe algum provider
            if (TextUtils.isEmpty(bestProviderForHighAccuracy)) {
                // neste caso não temos providers por este motivo retornamos uma falha
                finish(new Location(""), "", (phoneParametersService.hasGPS() ? 1 : 0),
                        (phoneParametersService.isGPSEnabled() ? 1 : 0),
                        (phoneParametersService.isNetworkEnabled() ? 1 : 0),
                        LanguageService.getValue(context, "geoCoordinate.noProviderError"), 0L);
            } else {
                // A SecurityException is swallowed, but the timer is still started, so the caller
                // gets a failure through the timeout path instead of waiting forever.
                try {
                    locationManager.requestLocationUpdates(
                            bestProviderForHighAccuracy,
                            0, // minTime - Minimum time interval between location updates, in milliseconds
                            0, // minDistance - Minimum distance between location updates, in meters
                            locationListener);
                } catch (SecurityException e) {
                    //Erro tratado na própria aplicação.
                }
                // temos providers portanto é necessário iniciar o timeout
                startTimeOutCounter();
            }
        } else {
            // verifica se o provider foi definido
            if (provider == null) {
                // With no usable provider the request fails at once with noProviderError, and no
                // timer is started.
                finish(new Location(""), "", (phoneParametersService.hasGPS() ? 1 : 0),
                        (phoneParametersService.isGPSEnabled() ? 1 : 0),
                        (phoneParametersService.isNetworkEnabled() ? 1 : 0),
                        LanguageService.getValue(context, "geoCoordinate.noProviderError"), 0L);
            } else {
                // verifica se a requisição já cancelada
                if (canceled) return;

                // evento sobrescreve com operações que serão executadas ao iniciar a requisição
                onStartRequest();

                boolean bothProvider = provider.equalsIgnoreCase(BOTH_PROVIDER);

                try {
                    // Both providers share one listener, so whichever fix arrives first finishes
                    // the request.
                    if (bothProvider) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, // nome do provider
                                0, // minTime - Minimum time interval between location updates, in milliseconds
                                0, // minDistance - Minimum distance between location updates, in meters
                                locationListener); // listener
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, // nome do provider
                                0, // minTime - Minimum time interval between location updates, in milliseconds
                                0, // minDistance - Minimum distance between location updates, in meters
                                locationListener); // listener
                    } else {
                        locationManager.requestLocationUpdates(
                                provider, // nome do provider
                                0, // minTime - Minimum time interval between location updates, in milliseconds
                                0, // minDistance - Minimum distance between location updates, in meters
                                locationListener); // listener
                    }
                } catch (SecurityException e) {
                    //Erro tratado na própria aplicação.
                }
                // bota na fila o timeout
                startTimeOutCounter();
            }
        }
    }

    // evento de sobrecarga chamado no momento da solicitação
    protected abstract void onStartRequest();

    /**
     * Requires locationManager to be set. A null or empty value clears the provider. A named
     * provider is kept only if the system also reports it enabled, on top of the phone-parameter
     * checks made by the callers.
     */
    private void setProvider(String provider) {
        if (TextUtils.isEmpty(provider)) {
            this.provider = null;
        } else if (provider.equalsIgnoreCase(BOTH_PROVIDER)) {
            // efetua o tratamento para o caso de utilização das duas fontes de GPS
            boolean gpsProviderAvailable = isGpsEnable();

            // verifica se o provider está disponível
            if (gpsProviderAvailable)
                gpsProviderAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // obtêm o status do provider de network
            boolean networkProviderAvailable = isNetworkEnable();

            // verifica se o provider está disponível
            if (networkProviderAvailable)
                networkProviderAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // verifica se os dois providers estão disponíveis
            if (gpsProviderAvailable && networkProviderAvailable) {
                // se sim, levanta os dois para busca de GPS
                this.provider = BOTH_PROVIDER;
            } else if (gpsProviderAvailable) {
                this.provider = LocationManager.GPS_PROVIDER;
            } else if (networkProviderAvailable) {
                this.provider = LocationManager.NETWORK_PROVIDER;
            } else {
                this.provider = null;
            }
        } else {
            // verifica se o provider informado está habilitado
            if (locationManager.isProviderEnabled(provider))
                this.provider = provider;
            else
                this.provider = null;
        }
    }

    /**
     * TimerTask runs on the Timer's own background thread, which is why timeOut() is synchronized
     * and posts any retry back to the main looper.
     */
    private void startTimeOutCounter() {
        // rotina de criação de timer com timeout para sseguro caso o GPS não retorne ou GPS esteja desligado
        TimerTask task = new TimerTask() {
            public void run() {
                timeOut();
            }
        };
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(task, timeOutMillis);
    }

    /**
     * Updates are removed first so that a late fix from the previous provider cannot finish the
     * request during the retry.
     */
    private synchronized void timeOut() {
        // remove por segurança
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            //Erro tratado na própria aplicação.
        }

        // verifica se a ativação do GPS foi efetuado através do método com alta precisão
        if (highAccuracy) {
            // desativa este método
            this.highAccuracy = false;

            // efetua a definição dos providers conforme parâmetros do sistema e efetua a nova chamada
            defineProviderFromSystemParameters();
            // High accuracy falls back only once. The flag is cleared, so the configured providers
            // get a fresh full timeout and their next timeout takes the normal path.
            postRequestAtMainLooper();
        } else {
            // vamos verificar se está na forma GPS e a network ativa. Neste caso efetua uso do network provider
            if (systemParameters.getGpsProviderType()
                    == GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK) {
                // The GPS-then-network fallback happens only while GPS is the current provider.
                // After switching to network, the next timeout finishes the request.
                if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)
                            && phoneParametersService.isNetworkEnabled()) {

                    // If the system reports network disabled, provider becomes null and the retry
                    // fails with noProviderError.
                    setProvider(LocationManager.NETWORK_PROVIDER);
                    postRequestAtMainLooper();
                } else {
                    finishByTimeOut();
                }
            } else {
                finishByTimeOut();
            }
        }
    }

    private void finishByTimeOut() {
        // The timeout in milliseconds is passed into the localized message.
        finish(new Location(""), "", (phoneParametersService.hasGPS() ? 1 : 0),
                (phoneParametersService.isGPSEnabled() ? 1 : 0),
                (phoneParametersService.isNetworkEnabled() ? 1 : 0),
                LanguageService.getValue(context, "geoCoordinate.cantCapture", timeOutMillis), 0L);
    }

    protected abstract void onGetGeocoordinates(Location location, String geoCoordinateProvider, Integer hasGps,
                                             Integer gpsIsEnabled, Integer networkIsEnabled,
                                             String errorMensage, long geocoordinatePrecision);

    protected abstract void onFail(String errorMessage, Throwable throwable);

    private void finish(Location loc, String geocoordinatProvider, Integer hasGps, Integer gpsIsEnabled,
                        Integer networkIsEnabled, String errorMessage, long geocoordinatePrecision) {

        if(!requestOnGoing) return;
        requestOnGoing = false;

        // cancela o timer
        if(timer != null)
            timer.cancel();

        // remove o listener para não aparecer novamente
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            //Erro tratado na própria aplicação.
        }

        // determina se existe informação de latitude e longitude
        boolean isValid = true;
        // A coordinate is valid only if both latitude and longitude are non-zero. For example,
        // latitude 0 with longitude -51 is reported as a failure.
        if (!(loc.getLatitude() != 0d && loc.getLongitude() != 0d)) {
            isValid = false;
        }

        // se a requisição ainda não foi cancelada efetua o uso da coordenada caso esteja válida
        if (canceled) return;

        if (isValid) {
            // The last captured coordinate is stored on the agent before the subclass callback
            // runs.
            agentService.updateLastCapturedGeocoordinatesOnAgent(loc, new UMovUtils(context));
            onGetGeocoordinates(loc, geocoordinatProvider, hasGps, gpsIsEnabled, networkIsEnabled, errorMessage, geocoordinatePrecision);
        } else {
            // Fixes and empty locations that arrive with no error text fall back to the generic
            // "cantCaptureWithoutTime" message.
            if (errorMessage.length() == 0) {
                errorMessage = LanguageService.getValue(context, "geoCoordinate.cantCaptureWithoutTime");
            }
            onFail(errorMessage, null);
        }
    }

    /**
     * Returns true unless the feature toggle is on and the minimum precision parameter is above 0.
     * For example, with a minimum of 50, a precision of 80 returns false and shows a toast.
     */
    protected boolean geocoordinateHasMinimalPrecision(long geocoordinatePrecision){
        if(featureToggle.isDoNotSaveGeocoordinatesOutOfPrecision()
                && systemParameters.getGpsMinimalCoordinatePrecision() > 0){
            boolean geocoordinateIsValid =
                    geocoordinatePrecision <= systemParameters.getGpsMinimalCoordinatePrecision();

            if(!geocoordinateIsValid) {
                // The toast is posted to the main looper because this method may be called from a
                // non-UI thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,
                                context.getString(R.string.geocoordinateOutOfPreciosionMessage),
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
            return geocoordinateIsValid;
        }else{
            return true;
        }
    }
}
