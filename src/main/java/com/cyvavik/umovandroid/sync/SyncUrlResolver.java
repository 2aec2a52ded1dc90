/*
 * Picks which of up to three configured server addresses the sync uses, and builds request URLs
 * against it. The current index (1 to 3) is kept in the persisted system parameters.
 * advanceUrlIndex rotates that index and saves it, while the build methods read it on every call.
 * The first call to advanceUrlIndex or buildRequestUrl records a starting index, so
 * advanceUrlIndex can tell when a full round of addresses has been tried. Neither that starting
 * index nor the cached query string is ever reset, so both last for the life of the instance.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.HTTPProtocol;

class SyncUrlResolver {

    private SystemParametersService systemParametersService;
    private SystemParameters systemParameters;
    /**
     * Starting index of the current round; -1 means it has not been recorded yet.
     */
    private int initialUrlIndex = -1;
    /**
     * Query string built from the first header passed to buildRequestUrl and reused on later
     * calls, even when a different header is passed.
     */
    private String urlParameters = null;
    private Context context;

    public SyncUrlResolver(Context context){
        this.context = context;
        systemParametersService = new SystemParametersService(context);
        // Loaded once; every later read of addresses, ports and the current index uses this
        // object.
        systemParameters = systemParametersService.getSystemParameters();
    }

    /**
     * Moves to the next address, wrapping to 1 after the last counted one, and persists the new
     * index. It returns false once the new index equals the starting index. Example with three
     * addresses and a start of 2: the calls give 3 (true), then 1 (true), then 2 (false).
     */
    public boolean advanceUrlIndex(){
        int index = systemParameters.getCurrentUrlIndex();
        if (initialUrlIndex == -1){
            initialUrlIndex = index;
        }
        boolean isNextIndex = true;

        index++;
        // This also covers a stored index above the current count. For example, index 3 with only
        // two counted addresses becomes 4, which is greater than 2, so it resets to 1.
        if (index > countUrls()){
            index = 1;
        }
        systemParameters.setCurrentUrlIndex(index);
        systemParametersService.update(systemParameters);

        if (index == initialUrlIndex){
            isNextIndex = false;
        }

        return isNextIndex;
    }

    /**
     * The first address always counts. The second counts only if it is non-empty and differs from
     * the first, ignoring case. The third is checked only when the second counted, and only
     * against the second. Example: "a", "A", "b" gives 1, because the second matches the first and
     * the third is never examined.
     */
    private int countUrls(){
        String url1 = systemParameters.getUrl1();
        String url2 = systemParameters.getUrl2();
        String url3 = systemParameters.getUrl3();

        int count = 1;
        if (!TextUtils.isEmpty(url2) && !url2.equalsIgnoreCase(url1)){
            count++;
            if (!TextUtils.isEmpty(url3) && !url3.equalsIgnoreCase(url2)){
                count++;
            }
        }
        return count;
    }

    /**
     * Mount the url to request data from.
     * @param packageId Value sent as the "pacote" parameter.
     * @param tasksCount Value appended to the executable path.
     * @param header The data header.
     * @return A complete address to server.
     */
    public String buildRequestUrl(int packageId, int tasksCount, SyncHeader header){
        // The starting index is recorded here too, so advanceUrlIndex can detect a full round even
        // when a request came before any advance.
        if (initialUrlIndex == -1){
            initialUrlIndex = systemParameters.getCurrentUrlIndex();
        }
        StringBuffer url = new StringBuffer();
        // The path is the executable URL plus "/" and tasksCount, for example base +
        // "/uMovServer/uMovServer.exe/5". It is followed by "?", the cached parameters, "&pacote="
        // and packageId.
        url.append(buildCurrentPackageUrl(tasksCount));
        if (urlParameters == null){
            urlParameters = header.toUrlParametersString();
        }
        url.append('?');
        url.append(urlParameters);
        url.append("&pacote=");
        url.append(packageId);
        return url.toString();
    }

    /**
     * Mount urls for package batches.
     * @param index The package index.
     * @param overrideIndex The url index to use.
     * @return A package url.
     */
    public String buildPackageUrl(int index, int overrideIndex){
        StringBuilder url = new StringBuilder(getServerExecutableUrl(overrideIndex));
        url.append('/');
        url.append(index);
        return url.toString();
    }

    /**
     * Uses the persisted current index, so the result changes after each advanceUrlIndex.
     */
    public String buildCurrentPackageUrl(int index){
        return buildPackageUrl(index, systemParameters.getCurrentUrlIndex());
    }

    public String getServerExecutableUrl(int currentUrlIndex){
        return getServerBaseUrl(currentUrlIndex) + "/uMovServer/uMovServer.exe";
    }

    /**
     * Returns an empty string for any index other than 1, 2 or 3. With blue-green mode on, a fixed
     * host replaces the configured one, but the port and complement still come from the chosen
     * index. The secure-connection flag is passed straight to HTTPProtocol.
     */
    public String getServerBaseUrl(int currentUrlIndex){
        String url = "";
        boolean isSecureMode = systemParameters.isSecureConnection();
        AppRuntime appRuntime = new AppRuntime(this.context);
        switch (currentUrlIndex){
            case 1:
                url = new HTTPProtocol(appRuntime.isBlueGreenModeOn() ? "bluegreen-sync.example" : systemParameters.getUrl1(), isSecureMode)
                        .getCompleteURLWithProtocol(systemParameters.getPort1(), systemParameters.getComplement1());
                break;
            case 2:
                url = new HTTPProtocol(appRuntime.isBlueGreenModeOn() ? "bluegreen-sync.example" : systemParameters.getUrl2(), isSecureMode)
                        .getCompleteURLWithProtocol(systemParameters.getPort2(), systemParameters.getComplement2());
                break;
            case 3:
                url = new HTTPProtocol(appRuntime.isBlueGreenModeOn() ? "bluegreen-sync.example" : systemParameters.getUrl3(),isSecureMode)
                        .getCompleteURLWithProtocol(systemParameters.getPort3(), systemParameters.getComplement3());
                break;
        }
        return url;
    }

    /**
     * True only when the persisted current index is 1, whatever the starting index of the round.
     */
    public boolean isFirstUrlIndex(){
        return systemParameters.getCurrentUrlIndex() == 1;
    }
}
