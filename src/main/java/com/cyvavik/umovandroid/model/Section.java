package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.larepublica.ItemExhibitionType;
import com.cyvavik.umovandroid.type.ItemsOrderType;
import com.cyvavik.umovandroid.type.SectionStructuralFunctionsType;

import java.io.Serializable;

/**
 * Section configuration for an activity. Most int fields are coded modes, documented on the
 * fields, and the predicates below test those codes. A field left unset stays 0, which matches no
 * predicate unless 0 is a listed code.
 */
public class Section extends BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Identificador da atividade */
	private long activityId;
	/**
	 * description and alternativeId start empty rather than null.
	 */
	private String description = "";
	/** Identificador alfanumérico utilizado para contextos que precisam diferenciar elementos internos dos provindos de sistemas externos */
	private String alternativeId = "";

	/** 0 - Não Obrigatório, 1 - Obrigatório, 2 - Condicional */
	private int mandatory;
	/** Identificador de seção antecessora */
	private long previousSectionId;
	/** Modo de execução de itens (campo de seleção única): 1 - Executar itens ao localizá-los apenas através da procura (comportamento antigo
	 * - comum antes da implementação de modos de execução), 2 - Executar itens ao localizá-los através da procura ou ao selecioná-los com o foco 
	 * no item específico (comportamento antigo quando definido que estes serão seleção única - quando a seção será seleção múltipla o funcionameno é como o caso um, busca apenas),
	 * 3 - Executar itens através da leitura do código de barras quando este está dentro de algum grupo e subgrupo (se aplicável na seção) e com 
	 * o foco no item uma vez lido o código*/
	private int modeExecuteItem;
	/**
	 * No default, so it is 0 until set, and at 0 neither group and subgroup check runs.
	 */
	private int groupAndSubgroupCheckCompletionMode;
	/** Modo de agrupamento */
	private int itemGrouping;
	/**
	 * Zero means no mix; hasMixId treats only values above 0 as a mix.
	 */
	private long mixId;
	/** 1 - Ordena os itens pela ordenação em que o id dos mesmos se encontram na expressão de itens da seção no protocolo última chamada de protocolos (após sincronização padrão), 
	 * 2 - Ordena os itens pela ordenação em que os itens são informados manualmente através de registros na seção, 3 - Ordena os itens pela ordenação em que os itens vieram das seções do mix na qual está seção esta contida */
	private int itemsOrderType;
	/** 0 - Não altera, 1 - Finalizado (TASK_OK), 2 - Finalizado (TASK_FAILED) */
	private int finalizationSectionIcon;
	/** 1 - Não permite nova adição de itens após o limite ser atingido (a menos que o usuário remova os itens e deixe novamente com comportamento original), 
	 * 2 - Permite nova adição de itens após o limite ser atingido (comportamento original) */
	private int additionalItemsSearch;
	/** 1 - Completado ao preencher todos os itens obrigatórios e/ou somente grupos e subgrupos marcados, 2 - Completado ao preencher ao menos 
	 * um item obrigatório e/ou completar o modo de marcação de subgrupos e grupos dos mesmos (padrão) */
	private int itemCompletionMode;
	/** Valor que define a(s) seção(ões) principal(is) de uma tarefa que repetirá o foco dos itens na ordem de replicação dos mesmos */
	private int collectedItemsMode;
	/** Se o modo quiz está ativo ou não para esta seção (quando em cada item são exibidos campos válidos para a resposta de perguntas) */
	private boolean quizMode;
	/** Número de campos de forma randômica que serão exibidos para os itens quando estes estiverem no modo quiz */
	private Integer numberFieldsQuiz;
	/** 0 - Ocultar itens das seções não utilizadas para filtro, 1 - Filtar itens segundo áreas de atuação da tarefa e localidade */
	private int typeFilterItems;
	/** 0 - Associação de itens, 1 - Associar grupos de itens, 2 - Associação de itens x itens através da tarefa, 
	 * 3 - Associar itens da tarefa X grupos de itens da localidade, 4 - Associar grupos de itens da localidade x itens da tarefa,
	 * 5 - Associar itens da tarefa X itens da localidade, 6 - Associar grupos de itens da tarefa X grupo de itens da localidade,
	 * 7 - Associar itens da localidade X itens da tarefa */
	private int typeLinkItems;
	/** Identifica se uma seção do tipo MIX deve remover do item utilizado na busca eventuais seções mestre, 
	 * caso seja utilizada a restrição por grupo de itens */
	private boolean removeItemGroupsThroughItemValidationExpressions;
	/** Identifica se a seção (do tipo quiz), irá limpar os dados de busca da seção após buscar por um item não mapeado */
	private boolean mustCleanSearchCriteriaAfterItemNotLocalized;
	/** Identifica se a seção (não quiz) irá listar apenas itens que 
	 * ainda não estão preenchidos, iniciasseando pela primeira ocorrência de um item não preenchido após este deixar de listar itens preenchidos. 
	 * Esta propriedade também desabilita a opção de mudança de layout da seção  (tabela/galeria) */
	private boolean mustGoToNextItem;
	/** Define se a seção vai emitir um beep ao ser lido um item inexistente nas seções buscando itens no modo seleção única */
	private boolean playBeepOnItemsSearchWhenItemNotFound;
	
	
	/**
	 * This flag is separate from sectionStructuralFunctionType; the is...StructuralFunction checks
	 * read only the type string.
	 */
	private boolean sectionStructuralFunction;
	private boolean showSingleItem;
	private boolean showSomeFieldsPage;
	private boolean goForwardAfterCompleted;
	private boolean activityFinisher;
	private boolean activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	private MasterGroup lastMasterGroupSelected;
	private ItemGroup lastItemGroupSelected;
	/** Define se deve ser focado em algum campo editável ao abrir a tela de visualização do item */
	private boolean focusOnFirstEditableField;
	
	/**
	 * Compared with SectionStructuralFunctionsType identifiers as a String. It stays null until
	 * set.
	 */
	private String sectionStructuralFunctionType;
	private boolean mustExecuteAutomatically;
	private boolean canChangeExibitionType;
	/** Indica se no menu de atalho os campos da seção atual, deve permitir alterar entre os itens da seção
	 *  ou se é usado o comportamento original em que ele simplesmente volta para tela de listagem */
	private boolean canAlternateItemsOnFieldsScreen;
	/**
	 * Starts as LIST until a layout is set.
	 */
	private ItemExhibitionType itemExhibitionType = ItemExhibitionType.LIST;
	
	/** Define se seção é somente para consulta e não será preenchida completamente, apenas várias pessoas irão consultar os itens para informações dos mesmos */
	private boolean consultationSection;
	private boolean allowDuplicateItems;
	
	/** Ordenação desta seção para exibição na atividade correspondente */
	private int exhibitionOrder;	
	/** Modo de busca de itens */
	private int itemSearchMode;
	/** Olha ou não na tabela SectionItem para determinar seus itens associados */
	private boolean usesDefaultItem;
	/** Item Padrão */
	private Item defaultItem;
	
	public boolean isCanAlternateItemsOnFieldsScreen() {
		return canAlternateItemsOnFieldsScreen;
	}

	public void setCanAlternateItemsOnFieldsScreen(boolean canAlternateItemsOnFieldsScreen) {
		this.canAlternateItemsOnFieldsScreen = canAlternateItemsOnFieldsScreen;
	}
	
	/**
	 * urlIconDownload is declared below these accessors. It has no default and stays null until
	 * set.
	 */
	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	/** Ícone para download do arquivo */
	private String urlIconDownload;
	
	/**
	 * Ids of 0 or less mean there is no previous section.
	 */
	public boolean hasPreviousSection(){
		return previousSectionId > 0l;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setItemCompletionMode(int itemCompletionMode) {
		this.itemCompletionMode = itemCompletionMode;
	}

	public int getItemCompletionMode() {
		return itemCompletionMode;
	}

	public void setPreviousSectionId(long previousSectionId) {
		this.previousSectionId = previousSectionId;
	}

	public int getModeExecuteItem() {
		return modeExecuteItem;
	}

	public void setModeExecuteItem(int modeExecuteItem) {
		this.modeExecuteItem = modeExecuteItem;
	}

	public long getPreviousSectionId() {
		return previousSectionId;
	}	
	
	public int getItemSearchMode() {
		return itemSearchMode;
	}

	public void setItemSearchMode(int itemSearchMode) {
		this.itemSearchMode = itemSearchMode;
	}
	
	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	/**
	 * Returns the description, which starts empty, so a section prints as null only if description
	 * was set to null.
	 */
	@Override
	public String toString() {
		return this.getDescription();
	}
	
	/**
	 * Completion is read from the current activity history in TaskExecutionManager, not from this
	 * object. With no current activity history it always returns false.
	 */
	public boolean isComplete(){
		if (TaskExecutionManager.getInstance().getCurrentActivityHistorical() != null)
			return TaskExecutionManager.getInstance().getCurrentActivityHistorical().containsCompletedSectionId(this.getId());
		else
			return false;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public int getCollectedItemsMode() {
		return collectedItemsMode;
	}

	public void setCollectedItemsMode(int collectedItemsMode) {
		this.collectedItemsMode = collectedItemsMode;
	}

	public boolean isQuizMode() {
		return quizMode;
	}

	public void setQuizMode(boolean quizMode) {
		this.quizMode = quizMode;
	}

	/**
	 * May return null, since the field is an Integer with no default, and unboxing it unchecked
	 * throws NullPointerException.
	 */
	public Integer getNumberFieldsQuiz() {
		return numberFieldsQuiz;
	}

	public void setNumberFieldsQuiz(Integer numberFieldsQuiz) {
		this.numberFieldsQuiz = numberFieldsQuiz;
	}

	public int getTypeFilterItems() {
		return typeFilterItems;
	}

	public void setTypeFilterItems(int typeFilterItems) {
		this.typeFilterItems = typeFilterItems;
	}

	/**
	 * @return the typeLinkItems
	 */
	public int getTypeLinkItems() {
		return typeLinkItems;
	}

	/**
	 * @param typeLinkItems the typeLinkItems to set
	 */
	public void setTypeLinkItems(int typeLinkItems) {
		this.typeLinkItems = typeLinkItems;
	}

	/**
	 * Only code 1 counts; 0 and any other value are not this filter.
	 */
	public boolean isTypeFilterItemsByTaskAndLocation(){
		return getTypeFilterItems() == 1;
	}
	
	public boolean isTypeLinkItemsByItems(){
		return getTypeLinkItems() == 0;
	}
	
	public boolean isTypeLinkItemsByItemGroups(){
		return getTypeLinkItems() == 1;
	}

	/**
	 * Codes 3 to 7 count as mix links. Code 2 matches none of the three link checks, and neither
	 * does any value above 7.
	 */
	public boolean isTypeLinkItemsByMix(){
		return getTypeLinkItems() == 3 || getTypeLinkItems() == 4 || getTypeLinkItems() == 5 
				|| getTypeLinkItems() == 6 || getTypeLinkItems() == 7;
	}

	public void setMustCleanSearchCriteriaAfterItemNotLocalized(boolean mustCleanSearchCriteriaAfterItemNotLocalized) {
		this.mustCleanSearchCriteriaAfterItemNotLocalized = mustCleanSearchCriteriaAfterItemNotLocalized;
	}

	public boolean isMustCleanSearchCriteriaAfterItemNotLocalized() {
		return mustCleanSearchCriteriaAfterItemNotLocalized;
	}

	public void setMustGoToNextItem(boolean mustGoToNextItem) {
		this.mustGoToNextItem = mustGoToNextItem;
	}

	public boolean isMustGoToNextItem() {
		return mustGoToNextItem;
	}

	public boolean isConsultationSection(){
		return consultationSection;
	}

	public void setConsultationSection(boolean consultationSection){
		this.consultationSection = consultationSection;
	}

	public boolean isPlayBeepOnItemsSearchWhenItemNotFound() {
		return playBeepOnItemsSearchWhenItemNotFound;
	}

	public void setPlayBeepOnItemsSearchWhenItemNotFound(boolean playBeepOnItemsSearchWhenItemNotFound) {
		this.playBeepOnItemsSearchWhenItemNotFound = playBeepOnItemsSearchWhenItemNotFound;
	}
	
	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public boolean isRemoveItemGroupsThroughItemValidationExpressions() {
		return removeItemGroupsThroughItemValidationExpressions;
	}

	public void setRemoveItemGroupsThroughItemValidationExpressions(
			boolean removeItemGroupsThroughItemValidationExpressions) {
		this.removeItemGroupsThroughItemValidationExpressions = removeItemGroupsThroughItemValidationExpressions;
	}

	/**
	 * Same rule as hasPreviousSection: a mix exists only when mixId is above 0.
	 */
	public boolean hasMixId() {
		return mixId > 0l;
	}

	public boolean isFocusOnFirstEditableField() {
		return focusOnFirstEditableField;
	}

	public void setFocusOnFirstEditableField(boolean focusOnFirstEditableField) {
		this.focusOnFirstEditableField = focusOnFirstEditableField;
	}

	public int getItemGrouping() {
		return itemGrouping;
	}

	public void setItemGrouping(int itemGrouping) {
		this.itemGrouping = itemGrouping;
	}
	
	/**
	 * Only 1 and 2 are tested. The default 0 and any other value match neither grouping check.
	 */
	public boolean isItemGroupingByOnlySubgroup() {
		return 1 == this.getItemGrouping();
	}
	
	public boolean isItemGroupingByGroupAndSubgroup() {
		return 2 == this.getItemGrouping();
	}

	public boolean isUsesDefaultItem() {
		return usesDefaultItem;
	}

	public void setUsesDefaultItem(boolean usesDefaultItem) {
		this.usesDefaultItem = usesDefaultItem;
	}

	public Item getDefaultItem() {
		return defaultItem;
	}

	public void setDefaultItem(Item defaultItem) {
		this.defaultItem = defaultItem;
	}

	public boolean isAllowDuplicateItems() {
		return allowDuplicateItems;
	}

	public void setAllowDuplicateItems(boolean allowDuplicateItems) {
		this.allowDuplicateItems = allowDuplicateItems;
	}

	public boolean isActivityFinisher() {
		return activityFinisher;
	}

	public void setActivityFinisher(boolean activityFinisher) {
		this.activityFinisher = activityFinisher;
	}

	public boolean isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted() {
		return activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	}

	public void setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(
			boolean activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted) {
		this.activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted = activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted;
	}
	
	public MasterGroup getLastMasterGroupSelected(){
		return this.lastMasterGroupSelected;
	}
	
	public void setLastMasterGroupSelected(MasterGroup group){
		this.lastMasterGroupSelected = group;
	}
	
	public ItemGroup getLastItemGroupSelected(){
		return this.lastItemGroupSelected;
	}
	
	public void setLastItemGroupSelected(ItemGroup group){
		this.lastItemGroupSelected = group;
	}

	public boolean isShowSingleItem() {
		return showSingleItem;
	}

	public void setShowSingleItem(boolean showSingleItem) {
		this.showSingleItem = showSingleItem;
	}

	public boolean isShowSomeFieldsPage() {
		return showSomeFieldsPage;
	}

	public void setShowSomeFieldsPage(boolean showSomeFieldsPage) {
		this.showSomeFieldsPage = showSomeFieldsPage;
	}

	/**
	 * Named without "is", but it returns goForwardAfterCompleted.
	 */
	public boolean mustGoForwardAfterCompleted() {
		return goForwardAfterCompleted;
	}

	public void setGoForwardAfterCompleted(boolean goForwardAfterCompleted) {
		this.goForwardAfterCompleted = goForwardAfterCompleted;
	}
	public boolean isSectionStructuralFunction() {
		return sectionStructuralFunction;
	}

	public void setSectionStructuralFunction(boolean sectionStructuralFunction) {
		this.sectionStructuralFunction = sectionStructuralFunction;
	}

	public String getSectionStructuralFunctionType() {
		return sectionStructuralFunctionType;
	}

	public void setSectionStructuralFunctionType(
			String sectionStructuralFunctionType) {
		this.sectionStructuralFunctionType = sectionStructuralFunctionType;
	}

	public boolean isMustExecuteAutomatically() {
		return mustExecuteAutomatically;
	}

	public void setMustExecuteAutomatically(boolean mustExecuteAutomatically) {
		this.mustExecuteAutomatically = mustExecuteAutomatically;
	}
	
	/**
	 * The type string is the argument to equals, so a null type yields false instead of throwing.
	 * The payment and scheduling checks below follow the same rule.
	 */
	public boolean isSearchItemsStructuralFunction(){
		return SectionStructuralFunctionsType.SEARCH_ITEMS_STRUCTURAL_FUNCTION.getIdentifier().equals(this.getSectionStructuralFunctionType());
	}
	
	public ItemExhibitionType getItemExhibitionType() {
		return itemExhibitionType;
	}

	public void setItemExhibitionType(ItemExhibitionType itemExhibitionType) {
		this.itemExhibitionType = itemExhibitionType;
	}
	
	/**
	 * Finisher sections and search-items sections are hidden. Every other structural function
	 * stays visible.
	 */
	public boolean isHidden(){
		return (this.isActivityFinisher() || this.isSearchItemsStructuralFunction());
	}
	
	public boolean isPaymentStructuralFunction(){
		return SectionStructuralFunctionsType.PAYMENT_STRUCTURAL_FUNCTION.getIdentifier().equals(this.getSectionStructuralFunctionType());
	}
	
	public boolean isCreateTaskForSchedulingStructuralFunction(){
		return SectionStructuralFunctionsType.CREATE_TASK_FOR_SCHEDULING.getIdentifier().equals(this.getSectionStructuralFunctionType());
	}
	
	public boolean isCanChangeExibitionType() {
		return canChangeExibitionType;
	}

	public void setCanChangeExibitionType(boolean canChangeExibitionType) {
		this.canChangeExibitionType = canChangeExibitionType;
	}
	
	/**
	 * modeExecuteItem is tested only for 1, 2 and 3. The default 0 matches none of these three
	 * checks.
	 */
	public boolean isExecuteItemOnlyBySearch(){
		return 1 == this.getModeExecuteItem();
	}
	
	public boolean isExecuteItemBySearchOrSelectWithFocus(){
		return 2 == this.getModeExecuteItem();
	}
	
	public boolean isExecuteItemByBarcodeFocus() {
		return 3 == this.getModeExecuteItem();
	}

	public int getItemsOrderType(){
		return this.itemsOrderType;
	}

	public void setItemsOrderType(int itemsOrderType){
		this.itemsOrderType = itemsOrderType;
	}

	public int getFinalizationSectionIcon(){
		return this.finalizationSectionIcon;
	}

	public void setFinalizationSectionIcon(int finalizationSectionIcon){
		this.finalizationSectionIcon = finalizationSectionIcon;
	}

	public int getGroupAndSubgroupCheckCompletionMode(){
		return this.groupAndSubgroupCheckCompletionMode;
	}

	public void setGroupAndSubgroupCheckCompletionMode(int groupAndSubgroupCheckCompletionMode){
		this.groupAndSubgroupCheckCompletionMode = groupAndSubgroupCheckCompletionMode;
	}

	/**
	 * Mode 3 appears in both checks, so it runs the group and subgroup check when all items are
	 * filled and also when at least one is.
	 */
	public boolean mustCheckGroupAndSubgroupWhenAllItemsHasFilled(){
		return (this.groupAndSubgroupCheckCompletionMode == 1 ||
				this.groupAndSubgroupCheckCompletionMode == 3
		);
	}

	/**
	 * Mode 1 is excluded here, so with mode 1 filling a single item does not trigger the check.
	 */
	public boolean mustCheckGroupAndSubgroupWhenAtLeastOneItemHasFilled(){
		return (this.groupAndSubgroupCheckCompletionMode == 2 ||
				this.groupAndSubgroupCheckCompletionMode == 3
		);
	}

	/**
	 * Compared with ItemsOrderType codes, so the meaning follows that type. The default 0 matches
	 * none of the three order checks.
	 */
	public boolean itemsOrderedByIdsFromContainsExpression(){
		return this.getItemsOrderType() == ItemsOrderType.ORDER_BY_RECEIVED_ID_ORDER.getType();
	}

	public boolean itemsOrderedByManualInputOnSection(){
		return this.getItemsOrderType() == ItemsOrderType.ORDER_BY_ITEMS_ADDED_MANUALLY_ON_SECTION.getType();
	}

	public boolean itemsOrderedByInputOnMix(){
		return this.getItemsOrderType() == ItemsOrderType.ORDER_BY_ITEMS_ON_MIX.getType();
	}

	/**
	 * The copy comes from super.clone, so Section's own fields are copied as references.
	 * defaultItem and the last selected groups are shared with the original, not duplicated. The
	 * covariant return spares callers a cast.
	 */
	@Override
	public Section clone() throws CloneNotSupportedException {
		return (Section) super.clone();
	}

	/**
	 * No default. The value 0 is neither of the two codes documented for this field.
	 */
	public int getAdditionalItemsSearch() {
		return additionalItemsSearch;
	}

	public void setAdditionalItemsSearch(int additionalItemsSearch) {
		this.additionalItemsSearch = additionalItemsSearch;
	}

}
