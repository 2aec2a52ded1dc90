/*
 * Looks up a Brazilian zip code on the ViaCEP web service and turns the JSON reply into a
 * UMovAddress. As an AsyncTask it runs getAddress on a background thread with the first parameter.
 * getAddress can also be called directly, and then it blocks its caller during the HTTP request.
 * Any failure gives null.
 */
package com.cyvavik.umovandroid.component.address;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.ViaCepAddress;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

public class ViaCepApiAsyncTask extends AsyncTask<String, Void, UMovAddress> {

    private Gson gson;

    public ViaCepApiAsyncTask() {
        gson = new Gson();
    }

    @Override
    protected UMovAddress doInBackground(String... params) {
        return getAddress(params[0]);
    }

    public UMovAddress getAddress(String zipCode) {

        HttpConnectorResult result = null;
        try {
            HttpConnector httpConnector = new HttpConnector(UMovApplication.getInstance());
            // The trimmed zip code is URI-encoded into the request path.
            String url = "https://viacep.com.br/ws/" + Uri.encode(zipCode.trim()) + "/json/unicode/";
            result = httpConnector.connect(url, "", 10000);

            if (!result.isSuccess()) {
                return null;
            }

            ViaCepAddress viaCepAddress = gson.fromJson(result.getReceivedDataAsString(), ViaCepAddress.class);
            UMovAddress uMovAddress = new UMovAddress();
            uMovAddress.setStreet(viaCepAddress.getLogradouro());
            // The reply has no number or complement. The empty number fails setStreetNumber's
            // digit check and stays null, and the complement becomes empty. The country is fixed
            // because only Brazilian zip codes are looked up.
            uMovAddress.setStreetNumber("");
            uMovAddress.setComplement("");
            uMovAddress.setNeighborhood(viaCepAddress.getBairro());
            uMovAddress.setZipCode(viaCepAddress.getCep());
            uMovAddress.setCity(viaCepAddress.getLocalidade());
            uMovAddress.setState(viaCepAddress.getUf());
            uMovAddress.setCountry("Brasil");
            return uMovAddress;
        } catch (Throwable tr) {
        }
        // Reached after any exception, such as a null result or malformed JSON, so callers get
        // either an address or null.
        return null;
    }
}
