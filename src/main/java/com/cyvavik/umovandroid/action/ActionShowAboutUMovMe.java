/*
 * Shows either the app's about text or a small menu that leads to it. The constructor reads the
 * localized title, the settings properties and the blue-green flag once. doAction branches on
 * showOptions. With options, it builds two entries: an about entry that runs a new instance of
 * this action with showOptions false, and a help entry that opens the tour. Without options, it
 * shows the version text, with an optional powered-by line, as a message. Each click on that
 * message advances a tap counter, and the tenth tap starts the password prompt for toggling
 * blue-green mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.ArrayList;
import java.util.List;

public class ActionShowAboutUMovMe extends LinkedAction {

	private Login login;

	private String about;

    private boolean showOptions;

    private SettingsProperties settingsProperties;

    private boolean blueGreenModeOn;
	
	/**
	 * Counts clicks on the about message for this instance and is never reset. Past ten clicks, no
	 * branch of prepareBlueGreenMode matches, so later taps do nothing.
	 */
	private int blueGreenModeCounter;

	public ActionShowAboutUMovMe(Activity activity, Login login, boolean showOptions) {
		super(activity, false);

		this.login = login;
		this.about = LanguageService.getValue(getActivity(), "tests.about");

        this.showOptions = showOptions;

        SettingsPropertiesService service = new SettingsPropertiesService(getActivity());
        this.settingsProperties = service.getSettingsProperties();

        AppRuntime appRuntime = new AppRuntime(getActivity());
        // Read once at construction. The toast wording ("activate" or "deactivate") uses this
        // snapshot for the whole life of this instance.
        this.blueGreenModeOn = appRuntime.isBlueGreenModeOn();
	}

	@Override
	public void doAction() {
        if(showOptions){
            showInformationOptions(about);
        } else {
            showAboutInformation(about);
        }
	}

    private void showAboutInformation(String title){
        // The click listener passed here is the only caller of prepareBlueGreenMode, so every tap
        // on the message counts toward the hidden toggle.
        getResult().setMessage(title, aboutInformation(), true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareBlueGreenMode();
            }
        });
    }

    private void showInformationOptions(String title){
        List<SimpleOptionModel> optionsList = new ArrayList<SimpleOptionModel>(2);
        SimpleOptionModel aboutOption = new SimpleOptionModel();
        aboutOption.setDescription(title);
        // Reuses this class with showOptions false, so choosing the entry shows the version
        // message instead of reopening the menu.
        aboutOption.setAction(new ActionShowAboutUMovMe(getActivity(), login, false));
        optionsList.add(aboutOption);

        SimpleOptionModel helpOption = new SimpleOptionModel();
        helpOption.setDescription(getActivity().getResources().getString(R.string.help));
        helpOption.setAction(new ActionGoToTour(getActivity(), true, login));
        optionsList.add(helpOption);

        SimpleOptionAdapter adapter = new SimpleOptionAdapter(getActivity(), optionsList);
        getResult().setSimpleOptionAdapter(adapter, about, true);
    }

	private String aboutInformation(){
		// The localized version label and ": " are set before the try block. If the package lookup
		// throws NameNotFoundException, only this prefix is returned.
		String message = LanguageService.getValue(getActivity(), "general.version") + ": ";	
	
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			message += packageInfo.versionName;
			message += "\n";
			
			// The powered-by line is appended only when the settings do not hide it. Its resource
			// id comes from getStringIdentifier.
			if(settingsProperties.isHidePoweredByUmov() == false){
                message += getActivity().getResources().getString(getStringIdentifier());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return message;
	}

    /**
     * Resolves a string resource by name at runtime in the app's own package. For example, apk
     * name "MyApp" with custom messages enabled looks up "powered_by_myapp", so a resource with
     * that exact lowercase name must exist.
     */
    private int getStringIdentifier(){
        String name = "powered_by_umovme";

        if(settingsProperties.isUseCustomPoweredMessage()){
            name = "powered_by_" + settingsProperties.getApkName().toLowerCase();
        }
        
        return getActivity().getResources().getIdentifier(name, "string", getActivity().getPackageName());
    }
	
	/**
	 * Clicks 1 to 6 are silent. Click 7 toasts that 3 remain, click 8 that 2 remain, and click 9
	 * uses the singular "1 click" wording. Click 10 runs
	 * ActionConfirmPasswordToTurnOnBlueGreenMode.
	 */
	private void prepareBlueGreenMode() {
		blueGreenModeCounter++;
		
		if(blueGreenModeCounter == 10){		
			ActionConfirmPasswordToTurnOnBlueGreenMode action = new ActionConfirmPasswordToTurnOnBlueGreenMode(getActivity());
			action.execute();
		}else if(blueGreenModeCounter >= 7 && blueGreenModeCounter < 10){
			// Exactly one remaining click gets its own message, because the plural text would read
			// wrongly for 1.
			if(10 - blueGreenModeCounter == 1){
				if(blueGreenModeOn){
					Toast.makeText(getActivity(), "Falta 1 clique para desativar o modo BlueGreen", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "Falta 1 clique para ativar o modo BlueGreen", Toast.LENGTH_SHORT).show();
				}				
			}else{
				if(blueGreenModeOn){
					Toast.makeText(getActivity(), "Faltam " + String.valueOf(10 - blueGreenModeCounter) + " cliques para desativar o modo BlueGreen", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "Faltam " + String.valueOf(10 - blueGreenModeCounter) + " cliques para ativar o modo BlueGreen", Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}

	@Override
	public void undoAction() {

	}

    @Override
    public void saveStateForRestore() {

    }
}
