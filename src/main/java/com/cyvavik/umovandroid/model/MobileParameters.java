package com.cyvavik.umovandroid.model;

/**
 * Device-wide parameters. The defaults set here apply until stored values are copied in through
 * the setters, and none of the setters check ranges.
 */
public class MobileParameters extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	private String tasksKeyboardLayout;
	private String itemsKeyboardLayout;
	/** Se deve ser exibido o layout colorido, ao clicar nas opções de filtro ao pesquisar itens, ou desmarcado */
	private int optionSearchItems;
	/** Se ordena ou não horizontalmente os campos por tipo de campo (readonly, editáveis e lógicos) na progressão de tarefas */
	private boolean arrangeFieldsOrientationHorizontal = false;
	/** Se deslogou para o próximo acesso tem que estar online */
	private boolean nextLoginNeedsToBeOnline;
	/**
	 * Starts false. nextLoginNeedsToBeOnline has no initializer, so it also starts false; the two
	 * flags are set independently.
	 */
	private boolean userLoggedOut = false;
	/** 0 - ASCII, 1 - Número */
	private int keyboardType = 0; 
	/**
	 * The two additional search types start with different codes (0 and 1), so they differ unless
	 * both are set explicitly.
	 */
	private int additionalSearchType = 0;
	private int additionalSearchTypeByItems = 1;
	/** Tamanho para desenho do dash naveração dos campos para o tipo de campo */
	private int sizeDashTypeOfDrawField;
	/** Data e hora da última sincronização realizada na aplicação */
	private String lastSyncDateAndTime;
	
	public String getTasksKeyboardLayout() {
		return tasksKeyboardLayout;
	}
	public void setTasksKeyboardLayout(String tasksKeyboardLayout) {
		this.tasksKeyboardLayout = tasksKeyboardLayout;
	}
	
	public String getItemsKeyboardLayout() {
		return itemsKeyboardLayout;
	}
	public void setItemsKeyboardLayout(String itemsKeyboardLayout) {
		this.itemsKeyboardLayout = itemsKeyboardLayout;
	}

	public boolean isArrangeFieldsOrientationHorizontal() {
		return arrangeFieldsOrientationHorizontal;
	}

	public void setArrangeFieldsOrientationHorizontal(
			boolean arrangeFieldsOrientationHorizontal) {
		this.arrangeFieldsOrientationHorizontal = arrangeFieldsOrientationHorizontal;
	}

	public boolean isUserLoggedOut() {
		return userLoggedOut;
	}

	public void setUserLoggedOut(boolean userLoggedOut) {
		this.userLoggedOut = userLoggedOut;
	}

	public int getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(int keyboardType) {
		this.keyboardType = keyboardType;
	}

	public int getAdditionalSearchType() {
		return additionalSearchType;
	}

	public void setAdditionalSearchType(int additionalSearchType) {
		this.additionalSearchType = additionalSearchType;
	}

	public int getOptionSearchItems() {
		return optionSearchItems;
	}

	public void setOptionSearchItems(int optionSearchItems) {
		this.optionSearchItems = optionSearchItems;
	}

	public boolean isNextLoginNeedsToBeOnline() {
		return nextLoginNeedsToBeOnline;
	}

	public void setNextLoginNeedsToBeOnline(boolean nextLoginNeedsToBeOnline) {
		this.nextLoginNeedsToBeOnline = nextLoginNeedsToBeOnline;
	}

	public int getSizeDashTypeOfDrawField() {
		return sizeDashTypeOfDrawField;
	}

	public void setSizeDashTypeOfDrawField(int sizeDashTypeOfDrawField) {
		this.sizeDashTypeOfDrawField = sizeDashTypeOfDrawField;
	}

	public String getLastSyncDateAndTime() {
		return lastSyncDateAndTime;
	}

	public void setLastSyncDateAndTime(String lastSyncDateAndTime) {
		this.lastSyncDateAndTime = lastSyncDateAndTime;
	}
	
	public int getAdditionalSearchTypeByItems() {
		return additionalSearchTypeByItems;
	}

	public void setAdditionalSearchTypeByItems(int additionalSearchTypeByItems) {
		this.additionalSearchTypeByItems = additionalSearchTypeByItems;
	}
}
