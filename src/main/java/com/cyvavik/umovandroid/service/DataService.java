/*
 * Gathers the app's data-maintenance checks that run around login, version upgrades and sync. It
 * counts unsent historical records into a localized warning, migrates and clears tables when the
 * app version changes, and recovers from an incomplete extraction. The shared state is the verbas
 * counter held by SyncCounterAndVerbasService. resetData sets it to -1, or to -2 after an
 * extraction error, and verifyVersionChange, isResetedVerbas and mustLoginBeOnlineOnly read it to
 * tell a first access or reset from normal use. mustShowSuggestionToSyncOnLogin wraps
 * verifyPendingSendingData, while verifyVersionChange and verifyExtractionError both call
 * resetData under conditions of their own.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SystemParameters;

/**
 * Classe para tratar da modificação de dados
 */
public class DataService extends Service {

	public DataService(Context context) {
		super(context);
	}

	/**
	 * Inverts the pending check. When nothing is pending it returns ok=false with an empty
	 * message, meaning no prompt is needed; otherwise it returns ok=true, and the message is the
	 * localized question followed by the per-type lines.
	 */
	public DataResult<Void> mustShowSuggestionToSyncOnLogin() {
		DataResult<Void> result = verifyPendingSendingData();
		if (result.isOk()) {
			return new DataResult<>(false, "", null);
		} else {
			return new DataResult<>(true, LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.wantToSend") + "\n" + result.getMessage(), null);
		}
	}

	/**
	 * ok=true with an empty message means none of the seven counted historical types is pending.
	 * Otherwise the result is ok=false and the message has one line per pending type.
	 */
	public DataResult<Void> verifyPendingSendingData() {
		// Each count comes from its own service; the duplicated-task count is the size of the
		// fully retrieved list rather than a count query.
		int countActivityHistorical = new ActivityHistoricalReadyToBeSentService(getContext())
				.getRecordsCount();
		int countFieldHistoricalReadyToBeSent = new FieldHistoricalReadyToBeSentService(getContext())
				.getRecordsCount();
		int countGeoPositionHistorical = new GeoPositionHistoricalService(getContext())
				.getHistoricalsToSendCount();
		int countMediaHistoricalReadyToBeSent = new MediaHistoricalReadyToBeSentService(getContext())
				.getRecordsCount();
		int countTaskExecutionHistorical = new TaskExecutionHistoricalService(getContext())
				.getCompletedHistoricalsCount();
		int countLocationDataHistorical = new LocationDataHistoricalService(getContext())
				.getRecordsCount();
		int countDuplicatedTaskHistorical = new DuplicatedTaskHistoricalService(getContext())
                .retrieveAll()
                .getQueryResult()
                .size();

		// The duplicated-task count is part of this check.
		if (countActivityHistorical == 0 && countFieldHistoricalReadyToBeSent == 0 && countGeoPositionHistorical == 0
				&& countMediaHistoricalReadyToBeSent == 0
				&& countTaskExecutionHistorical == 0 && countLocationDataHistorical == 0
				&& countDuplicatedTaskHistorical == 0) {

			return new DataResult<>(true, "", null);
		}

		// Lines are appended in a fixed order (tasks, activities, fields, photos, GPS, locations,
		// created tasks). Each type has a singular text for a count of 1 and a plural text that
		// receives the count otherwise.
		StringBuilder stringBuilder = new StringBuilder();

		if (countTaskExecutionHistorical == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.task"));
			stringBuilder.append('\n');
		} else if (countTaskExecutionHistorical > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.tasks", countTaskExecutionHistorical));
			stringBuilder.append('\n');
		}

		if (countActivityHistorical == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.activity"));
			stringBuilder.append('\n');
		} else if (countActivityHistorical > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.activities", countActivityHistorical));
			stringBuilder.append('\n');
		}

		// Fields are listed only when no activity is pending. With 1 activity and 3 fields the
		// message has the activity line but no field line, while the all-zero check above still
		// sees the fields.
		if (countActivityHistorical == 0 && countFieldHistoricalReadyToBeSent == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.field"));
			stringBuilder.append('\n');
		} else if (countActivityHistorical == 0 && countFieldHistoricalReadyToBeSent > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.fields", countFieldHistoricalReadyToBeSent));
			stringBuilder.append('\n');
		}

		if (countMediaHistoricalReadyToBeSent == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.photo"));
			stringBuilder.append('\n');
		} else if (countMediaHistoricalReadyToBeSent > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.photos", countMediaHistoricalReadyToBeSent));
			stringBuilder.append('\n');
		}

		if (countGeoPositionHistorical == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.gps"));
			stringBuilder.append('\n');
		} else if (countGeoPositionHistorical > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.gpss", countGeoPositionHistorical));
			stringBuilder.append('\n');
		}

		if (countLocationDataHistorical == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.local"));
			stringBuilder.append('\n');
		} else if (countLocationDataHistorical > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.locals", countLocationDataHistorical));
			stringBuilder.append('\n');
		}

		if (countDuplicatedTaskHistorical == 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.createdTask"));
			stringBuilder.append('\n');
		} else if (countDuplicatedTaskHistorical > 1) {
			stringBuilder.append(LanguageService.getValue(getContext(), "message.thereIsPendingSendingData.createdTasks", countDuplicatedTaskHistorical));
			stringBuilder.append('\n');
		}

		// trim drops the newline after the last line. For example, 1 task and 3 photos give the
		// singular task text, a newline, then the plural photo text built with 3.
		return new DataResult<>(false, stringBuilder.toString().trim(), null);
	}

	/**
	 * 
	 * @return Se a versão foi alterada, retorna o resultado de salvar a versão
	 *         atual; se não foi alterada, retorna um DataResult true
	 */
	public DataResult<String> verifyVersionChange() {
		VersionService versionService = getServiceProvider().getService(VersionService.class);
		// conta as verbas
		long verbas = SyncCounterAndVerbasService.getInstance(getContext()).getVerbas();

		// verbas was read before anything else runs, so the check below sees its value from before
		// this upgrade. A value of 0 or below, as on first access or after an earlier reset, skips
		// the migrations and the reset.
		if (versionService.wasVersionChanged()) {// se a versão mudou
			// apaga o troublesonexecuterlog
			new UMovTroublesOnExecutionLogService(getContext()).deleteLogFile();

			// só executa se não for o primeiro acesso
			if (verbas > 0L) {
				// The media migration runs only when the stored version is below 526. Both
				// migrations run before resetData, which clears table content through
				// DataBaseManager and sets verbas to -1.
				saveImageFilesAndUpdateRecordsWithFileNameWithPathFromOldMediaHistoricalStructure(
						versionService.storedVersionLessThan(526));
				moveHistoricalsFromOldCompletedStructureToReadyToBeSentStructure();
				// formata as tabelas, sem apagar os arquivos
				resetData(false);
			}
			// The current version is saved whenever the version changed, and the result of that
			// save becomes this method's result; an unchanged version returns ok with an empty
			// message.
			return new VersionService(getContext()).saveCurrentVersion();
		}
		return new DataResult<String>(true, "", null);
	}

	private void saveImageFilesAndUpdateRecordsWithFileNameWithPathFromOldMediaHistoricalStructure(boolean atualizarNome) {
		if (atualizarNome) {
			new MediaHistoricalService(getContext())
					.saveImageFilesAndUpdateRecordsWithFileNameWithPathFromOldMediaHistoricalStructure();
		}
	}

	/**
	 * The move is requested only when the activity historical service reports completed records in
	 * the old structure.
	 */
	private void moveHistoricalsFromOldCompletedStructureToReadyToBeSentStructure() {
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		if (activityHistoricalService.thereAreCompletedHistoricals()) {
			new ActivityHistoricalReadyToBeSentService(getContext())
					.moveHistoricalsFromOldCompletedStructureToReadyToBeSentStructure();
		}
	}

	/**
	 * Verifica se a extração de dados está incompleta
	 */
	public void verifyExtractionError() {
		// Reads the parameters once; the same object is changed and written back below.
		SystemParametersService systemParametersService = new SystemParametersService(
				getContext());
		SystemParameters systemParameters = systemParametersService
				.getSystemParameters();

		// conta as verbas
		long verbas = SyncCounterAndVerbasService.getInstance(getContext())
				.getVerbas();
		// se a extração estiver incompleta
		if (systemParameters.isIncompleteExtraction()) {
			// formata as tabelas, sem apagar os arquivos
			resetData(true);
			// tem que recarregar as traduçõe da base
			new LanguageService(getContext()).loadLanguage();

			// marca como extraído
			systemParameters.setIncompleteExtraction(false);
			// Clearing the flag and saving it means later calls do nothing until the flag is set
			// again.
			systemParametersService.update(systemParameters);

			// verbas was captured before resetData(true), so the log holds both the previous value
			// and the -2 it now reads, plus the current sync counter.
			String error = "Ocorreu um erro de extração(Metodo verifyExtractionError da DataService). "
					+ "Verbas atual: "
					+ SyncCounterAndVerbasService.getInstance(getContext()).getVerbas()
					+ "Verbas anterior: "
					+ verbas
					+ "SyncCounter atual: "
					+ SyncCounterAndVerbasService.getInstance(getContext()).getSyncCounter();
			new UMovTroublesOnExecutionLogService(getContext())
					.saveErrorLogFile(error);
		}
	}

	/**
	 * Apaga o conteúdo das tabelas. Determina o valor -1 como verba e -2 caso
	 * exista algum erro de extração
	 */
	public void resetData(boolean extractionError) {
		try {
			// verbas is set before the transaction begins, so it is not part of it: if the delete
			// throws, verbas keeps its new -1 or -2 value.
			resetVerbas(extractionError);
			DataBaseManager.getInstance(getContext())
					.beginDatabaseTransaction();
			// deleta as tabelas

			DataBaseManager.getInstance(getContext()).deleteTablesContentOnDataReset(false);
			// Reached only when the delete returns normally; the finally block ends the
			// transaction in every case, including after an exception.
			DataBaseManager.getInstance(getContext())
					.setTransactionSuccessful();

		} finally {
			DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
		}

	}

	public boolean isResetedVerbas() {
		long verbas = SyncCounterAndVerbasService.getInstance(getContext()).getVerbas();
		// -1 follows a normal reset and -2 a reset after an extraction error; any other value,
		// including 0, gives false.
		return verbas == -1L || verbas == -2L;
	}

	/**
	 * Seta valor inicial na verba
	 * 
	 */
	private void resetVerbas(boolean extractionError) {
		SyncCounterAndVerbasService.getInstance(getContext()).setVerbas(extractionError ? -2L : -1L);
	}

	/**
	 * Retorna true caso seja preciso obrigatoriamente sincronizar antes de
	 * entrar no aplicativo Retorna false caso ele possa entrar no aplicativo
	 * 
	 */
	public boolean mustLoginBeOnlineOnly() {
		long verbas = SyncCounterAndVerbasService.getInstance(getContext())
				.getVerbas();
		boolean isFirstAccess = false;
		// Only -1 counts as first access, so after an extraction error (-2) the method returns
		// false as long as a login is present.
		if (verbas == -1L) {
			isFirstAccess = true;
		}
		// TextUtils.isEmpty treats a null login and an empty one alike.
		boolean loginIsEmpty = TextUtils
				.isEmpty(new AgentService(getContext()).getCurrentAgent()
						.getLogin());
		return isFirstAccess || loginIsEmpty;
	}

	public void checkDataIntegrityAfterSync() {
		// Activity historicals are checked before suspended activities, each through the service
		// provider's instance.
		getServiceProvider().getService(ActivityHistoricalService.class).checkHistoricalsIntegrity();
		getServiceProvider().getService(SuspendedActivityAndTaskService.class).checkSuspendedActivityIntegrity();
	}
}
