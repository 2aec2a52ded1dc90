/*
 * Runs the app's startup sequence and then routes to login. doAction marks the current activity to
 * finish and migrates old data layouts, such as logos stored in system parameters and old media
 * historicals. It wipes the app directory on first install, or once per version marker on existing
 * installs. It then loads language, downtime, multimedia links and icons, records start times, and
 * picks the next action based on LoginService. isFirstInstallation reads the verbas counter, so it
 * gives a meaningful answer only after doAction has loaded that counter from system parameters.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.login.ActionAfterLoginSuccessful;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.DowntimeService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Date;

public class ActionUMovEnter extends LinkedAction {

	private SystemParametersService systemParametersService;
	private MobileParametersService mobileParametersService;
	private MultimediaLinksService multimediaLinksService;
	private UMovUtils uMovUtils;
	
	private String workspaceFromAnotherApp;
	private String userFromAnotherApp;

	public ActionUMovEnter(Activity act, String workspaceFromAnotherApp, String userFromAnotherApp) {
		super(act);

		this.systemParametersService = new SystemParametersService(getActivity());
		this.mobileParametersService = new MobileParametersService(getActivity());
		this.multimediaLinksService = new MultimediaLinksService(getActivity());
		this.uMovUtils = new UMovUtils(getActivity());

		this.workspaceFromAnotherApp = workspaceFromAnotherApp;
		this.userFromAnotherApp = userFromAnotherApp;
	}

	/**
	 * A verbas count of zero is taken to mean a first installation.
	 */
	private boolean isFirstInstallation() {

		SyncCounterAndVerbasService syncCounterAndVerbasService = SyncCounterAndVerbasService
				.getInstance(getActivity());
		long verbas = syncCounterAndVerbasService.getVerbas();

		return verbas == 0L;
	}

	/**
	 * Each known marker clears the directory at most while its flag reads false: the flag is read
	 * and then set to true. For example, with marker 478 on an existing install and the flag
	 * false, the directory is deleted and the flag becomes true, so the next call sees true and
	 * skips. Any marker other than 478 or 483 never deletes.
	 */
	private void deleteAllMultimediaResources(int versionUpdate) {

		AppRuntime appRuntime = new AppRuntime(getActivity());

		boolean deletedMultimediaLinkService;

		switch (versionUpdate) {
		case 478:
			deletedMultimediaLinkService = appRuntime
					.isDeletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion();
			appRuntime
					.updateToTrueDeletedMultimediaLinkServiceForUpdateTo478OrGreaterVersion();
			break;
		case 483:
			deletedMultimediaLinkService = appRuntime
					.isDeletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion();
			appRuntime
					.updateToTrueDeletedMultimediaLinkServiceForUpdateTo483OrGreaterVersion();
			break;
		default:
			deletedMultimediaLinkService = false;
		}

		// On a first installation doAction has already deleted the directory, so this branch skips
		// it.
		if (!isFirstInstallation() && !deletedMultimediaLinkService) {
			this.uMovUtils.deleteUMovDirectory(getActivity());
		}

	}

	private void moveCompletedMediaHistoricalsToMediaHistoricalReadyToBeSent() {

		MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(
				getActivity());
		mediaHistoricalReadyToBeSentService
				.moveCompletedMediaHistoricalsOldStructureToMediaHistoricalReadyToBeSent();
	}

	@Override
	public void doAction() {

		// Set first, so the launching activity finishes whichever next action is chosen below.
		getResult().setFinishActivity(true);

		moveLogo1AndLogo2ToFileSystemFromOldLogoStructure();

		// This must come before isFirstInstallation, which reads the counter loaded here.
		SyncCounterAndVerbasService.getInstance(getActivity())
				.loadSyncCounterAndVerbasFromSystemParameters();

		if (isFirstInstallation()) {
			this.uMovUtils.deleteUMovDirectory(getActivity());
		}

		// Both markers are checked on every launch; each one deletes only while its own flag still
		// reads false.
		deleteAllMultimediaResources(478);
		deleteAllMultimediaResources(483);

		moveCompletedMediaHistoricalsToMediaHistoricalReadyToBeSent();

		new GeoPositionHistoricalService(getActivity()).cancelAllOnGoing();

		// Called only for its side effect of creating the singleton; the returned instance is
		// discarded.
		ExpressionsController.getInstance(getActivity());

		new LanguageService(getActivity()).loadLanguage();
		setInitialTime();

		new DowntimeService(getActivity()).loadDowntime();

		DataService dataService = new DataService(getActivity());
		dataService.verifyVersionChange();
		dataService.verifyExtractionError();

		MultimediaLinksService multimediaLinksService = new MultimediaLinksService(
				getActivity());
		// The order is: prune the oldest multimedia, load the links, then move all media to the
		// compilation path.
		multimediaLinksService.cleanOldestMultimedia();
		multimediaLinksService.loadMultimediaLinks();
		multimediaLinksService.moveAllMediaToCompilationPath();

		BitmapStaticIcons.loadBitmapIcons(getActivity());

		new ClearDataService(getActivity())
				.deleteActivityHistoricalsAndFieldHistoricalsWhenCurrentSectionIsConsultation();

		LoginService loginService = new LoginService(getActivity());

		// The login is built from the workspace and user values passed in from another app.
		Login login = loginService.createLogin(this.workspaceFromAnotherApp, this.userFromAnotherApp);

		// Skipping the login screen leads straight to post-login for a Facebook login, or to a
		// login attempt with the built credentials otherwise; not skipping shows the login or tour
		// screen.
		if (loginService.mustSkipLoginScreen()) {

			if (loginService.isLoggedInWithFacebook()) {

				AgentService agentService = new AgentService(getActivity());
				getResult().setNextAction(
						new ActionAfterLoginSuccessful(getActivity(),
								agentService.getCurrentAgent(), false, LoginType.FACEBOOK ));

			} else {
				getResult().setNextAction(new ActionDoLogin(getActivity(), login));
			}

		} else {

			getResult().setNextAction(
					new ActionGoToLoginOrTour(getActivity(), login));
		}
	}

	/**
	 * Each start timestamp is filled only while it is still an empty string, so later launches
	 * keep the first recorded time.
	 */
	private void setInitialTime() {

		DateFormatter dateFormatter = new DateFormatter();
		String currentDate = dateFormatter
				.convertDateAndTimeToStringInternalFormat(new Date());

		SystemParameters systemParameters = systemParametersService
				.getSystemParameters();

		if ("".equals(systemParameters.getAppStartTime())) {
			systemParameters.setAppStartTime(currentDate);
		}

		if ("".equals(systemParameters.getuMovActivityCreateTime())) {
			systemParameters.setuMovActivityCreateTime(currentDate);

			systemParametersService.update(systemParameters);
		}

	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	/**
	 * Moves each old logo blob to a file named LOGO_1 or LOGO_2 and clears it from system
	 * parameters; a null blob is skipped.
	 */
	private void moveLogo1AndLogo2ToFileSystemFromOldLogoStructure() {

		byte[] logo1 = this.systemParametersService.getOldLogo1();
		byte[] logo2 = this.systemParametersService.getOldLogo2();

		if (logo1 != null) {
			this.systemParametersService.clearLogo1();
			this.multimediaLinksService.saveLogo(logo1, "LOGO_1");
		}
		
		if (logo2 != null) {
			this.systemParametersService.clearLogo2();
			this.multimediaLinksService.saveLogo(logo2, "LOGO_2");
		}
	}

}
