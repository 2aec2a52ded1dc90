/*
 * Reads and writes the device's single mobile-parameters record: keyboard layout choices for the
 * tasks and items search fields, the logged-out state and whether the next login must be online.
 * The record is cached in the TaskExecutionManager singleton; reads fall back to the first row
 * from the DAO and then to a new unsaved object. configureKeyboardLayout stores which view and
 * layout were requested, then the private steps read those fields, change the matching layout and
 * persist only when needed.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.InputType;

import com.cyvavik.umovandroid.dao.MobileParametersDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.type.DashTypeOfDrawFieldType;
import com.cyvavik.umovandroid.type.KeyboardLayoutType;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;

public class MobileParametersService extends CrudService<MobileParameters>{

	/**
	 * Overwritten by every public read and by configureKeyboardLayout, so it holds whichever
	 * record was loaded last.
	 */
	private MobileParameters mobileParameters;
	private MobileParametersDAO mobileParametersDao;
	/**
	 * Both keyboard fields are set only by the public configureKeyboardLayout, which must run
	 * before the private verify and modify steps that read them.
	 */
	private KeyboardLayoutType keyboardLayoutType;
	private KeyboardViewToConfigure keyboardViewToConfigure;
	
	public MobileParametersService(Context context) {
		this(new MobileParametersDAO(context));
	}
	
	public MobileParametersService(MobileParametersDAO dao) {
		super(dao);
		mobileParametersDao = (MobileParametersDAO) getDAO();
	}
	
	private void setKeyboardLayoutType(KeyboardLayoutType keyboard) {
		this.keyboardLayoutType = keyboard;
	}

	private void setKeyboardViewToConfigure(KeyboardViewToConfigure keyboardViewToConfigure) {
		this.keyboardViewToConfigure = keyboardViewToConfigure;
	}
	
	public void configureKeyboardLayout(KeyboardViewToConfigure keyboardViewToConfigure, KeyboardLayoutType keyboard) {
		setKeyboardViewToConfigure(keyboardViewToConfigure);
		setKeyboardLayoutType(keyboard);
		configureKeyboardLayout();
	}
	
	/**
	 * Three paths: a cached record is changed and saved only if the layout differs; an OK but
	 * empty database result creates a new record; any other result loads the first row and saves
	 * it even if unchanged. The cache is then set in every path.
	 */
	private void configureKeyboardLayout() {
		mobileParameters = TaskExecutionManager.getInstance().getMobileParameters();
		if (mobileParameters == null){
			DataResult<MobileParameters> dataResult = mobileParametersDao.getMobileParameters();
			if (dataResult.isOkAndEmpty()){
				saveNewMobileParameter();
			} else {
				update(dataResult);
			}
		} else {
			boolean modified = modifyKeyboardLayout();
			if (modified) {
				mobileParametersDao.update(mobileParameters);				
			}
		}
		TaskExecutionManager.getInstance().setMobileParameters(mobileParameters);
	}

	/**
	 * Writes the first row back unconditionally, ignoring whether modifyKeyboardLayout reported a
	 * change.
	 */
	private void update(DataResult<MobileParameters> dataResult) {
		mobileParameters = dataResult.getQueryResult().get(0);
		modifyKeyboardLayout();
		mobileParametersDao.update(mobileParameters);
	}

	private void saveNewMobileParameter() {
		mobileParameters = new MobileParameters();
		modifyKeyboardLayout();
		mobileParametersDao.create(mobileParameters);
	}

	/**
	 * TASKS is checked before ITEMS and the branches are exclusive, so one call changes at most
	 * one layout field; a field counts as changed when it is null or differs from the requested
	 * type.
	 */
	private boolean modifyKeyboardLayout() {
		boolean modified = false;
		if (verifyTasksKeyboardLayout()) {
			mobileParameters.setTasksKeyboardLayout(keyboardLayoutType.getType());
			modified = true;
		} else if (verifyKeyboardLayoutForItems()) {
			mobileParameters.setItemsKeyboardLayout(keyboardLayoutType.getType());
			modified = true;
		}
		return modified;
	}

	private boolean verifyKeyboardLayoutForItems() {
		return keyboardViewToConfigure.equals(KeyboardViewToConfigure.ITEMS) &&
			(mobileParameters.getItemsKeyboardLayout() == null || !mobileParameters.getItemsKeyboardLayout().equals(keyboardLayoutType.getType()));
	}

	private boolean verifyTasksKeyboardLayout() {
		return keyboardViewToConfigure.equals(KeyboardViewToConfigure.TASKS) && 
				(mobileParameters.getTasksKeyboardLayout() == null || !mobileParameters.getTasksKeyboardLayout().equals(keyboardLayoutType.getType()));
	}
	
	/**
	 * The constant is compared first, so a null stored layout falls through to text input; only a
	 * stored numeric layout gives TYPE_CLASS_NUMBER.
	 */
	public int getTasksSearchInputType() {
		mobileParameters = getMobileParameters();
		if (KeyboardLayoutType.NUMERIC.getType().equals(mobileParameters.getTasksKeyboardLayout())) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		return InputType.TYPE_CLASS_TEXT;
	}
	
	public int getItemsSearchInputType() {
		mobileParameters = getMobileParameters();
		if (KeyboardLayoutType.NUMERIC.getType().equals(mobileParameters.getItemsKeyboardLayout())) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	/**
	 * Prefers the cached record, then the first stored row, then a new empty object; what it finds
	 * here is not put into the cache.
	 */
	public MobileParameters getMobileParameters() {
		mobileParameters = TaskExecutionManager.getInstance().getMobileParameters();
		if (mobileParameters == null) {
			DataResult<MobileParameters> dataResult = mobileParametersDao.getMobileParameters();
			if (dataResult.isOkAndNotEmpty()) {
				mobileParameters = dataResult.getQueryResult().get(0);
			} else {
				mobileParameters = new MobileParameters();
			}			
		}
		return mobileParameters;
	}

	/**
	 * Besides the logged-out flag, each call also resets the dash field draw size to MEDIUM before
	 * persisting.
	 */
	public void updateUserLoggedOut(boolean logged) {
		MobileParameters mobileParameters = getMobileParameters();
		mobileParameters.setUserLoggedOut(logged);
		mobileParameters.setSizeDashTypeOfDrawField(DashTypeOfDrawFieldType.MEDIUM.getType());
		createOrUpdate(mobileParameters);
	}
	
	public boolean isArrangeFieldsOrientationHorizontal() {
		return getMobileParameters().isArrangeFieldsOrientationHorizontal();
	}
	
	public void forceNextLoginOnline(boolean forceNextLoginOnline) {
		MobileParameters mobileParameters = getMobileParameters();
		mobileParameters.setNextLoginNeedsToBeOnline(forceNextLoginOnline);
		createOrUpdate(mobileParameters);
	}

}
