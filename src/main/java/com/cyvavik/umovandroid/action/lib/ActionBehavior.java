package com.cyvavik.umovandroid.action.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionResult;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.adapter.TTUniqueListAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Representa uma ação no fluxo do aplicativo.
 */
public abstract class ActionBehavior extends LinkedAction implements Serializable {

	/**
	 * Kept fixed so that serialized actions stay readable while the serial form is unchanged.
	 */
	private static final long serialVersionUID = 1L;


	/** Dados da lista única. */
	private Vector<Object> uniqueListData;

	/** Lista de itens. */
	private ListView listItems;

	/** Layout da caixa de diálogo de lista.*/
	private View layoutAlertDialogList;
	
	/**
	 * Indica se a lista única soma uma posição ao item selecionado e habilita a pesquisa.
	 */
	private boolean addSelectedItem;

	/**
	 * Indica se é necessário finalizar a Activity após a execução da ação atual de forma independente se o fluxo for ou não redirecionado.
	 */
	private boolean activityMustBeFinishedAfterAction;

	/**
	 * Padrão do código de resultado para a Action.
	 */
	private int activityResult = -1;
	
	
	/**
	 * Contrutur padrão.
	 * 
	 * <p>Se a a action deve ser executada segura ou não.
	 * 
	 * @param activity Activity com o contexto da action.
	 * @param executeSafely Informa se a action deve ser executada 
	 * de forma segura.
	 */
	public ActionBehavior(Activity activity, boolean executeSafely) {
		super(activity, executeSafely);
	}// end constructor

	
	/**
	 * Each result assigned here inherits the finish flag. The flag therefore survives every new
	 * ActionResult the message and proxy helpers create.
	 */
	@Override
    public void setResult(ActionResult result) {
		super.setResult(result);
		result.setFinishActivity( activityMustBeFinishedAfterAction );
    }//end setResult()
	

	/** Executa a regra de negócio da Action. */
	public abstract void run() throws Throwable;


	/** Executa antes de iniciar a execução da ação. */
	public void doBackupOfPreviousState() {
	}// end doBackupOfPreviousState()


	/** Executa ao desfazer a ação. */
	public void doRollback() {
	}// end doRollback()
	
	/**
	 * Altera o modo de exibição do diálogo de processamento.
	 * 
	 * @param progressBarMode
	 * 		Modo do ProgressBar.
	 */
	protected void changeProcessingDialogMode(byte progressBarMode) {
		getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(progressBarMode);
	}
	
	/**
	 * Permite definir se a activity deverá ser finalizada após a ação, <tt>true</tt> indica que é para finalizar a activity independente se o fluxo for ou não redirecionado,
	 * enquanto <tt>false</tt> indica que não deverá ser finalizada. Por padrão, está definida como <tt>false</tt>
	 */
	public void setActivityMustBeFinishedAfterAction(boolean activityMustBeFinishedAfterAction) {
		// Applied to the current result now, and kept in the field so setResult reapplies it to
		// any later result.
		getResult().setFinishActivity( activityMustBeFinishedAfterAction );
		
		this.activityMustBeFinishedAfterAction = activityMustBeFinishedAfterAction;
	}//end setActivityMustBeFinishedAfterAction()


	/**
	 * define a finalização do uso da activity. 
	 * */
	public void finishActivity() {
		
		// Only acts when the flag is set. The default activityResult of -1 equals
		// Activity.RESULT_OK.
		if ( activityMustBeFinishedAfterAction ) {
			getActivity().setResult( activityResult );	
			getActivity().finish();
		}//end if
		
	}//end finishActivity()
	
	
	/**
	 * Defina o código de resultado a ser adicionado a Intent, ao ser finalizada.
	 */
	public void setActivityResult(int activityResultCode){
		activityResult = activityResultCode;
	}//end setActivityResult()
	

	/* -----------------------------------------------------------------------------------------------
	 * Métodos de ações.
	 * ----------------------------------------------------------------------------------------------- */

	/** Executa a ação de forma segura. */
	public void executeSafety() {
		execute();
	}//end executeSafety()
	
	
	/**
	 * Redireciona para uma maneira alternativa de executar a ação atual assim
	 * o fluxo será direcionado para outra regra de negócio até retornar para o fluxo e
	 * para a ação atual novamente para terminar a execução da ação.
	 * 
	 * @param proxyAction
	 *            Ação alternativa para executar.
	 */
	public void executeProxyAction(LinkedAction proxyAction) {
		// Proxy, new-action and message helpers all start from a new ActionResult, discarding any
		// message or next action set earlier in the same run.
		setResult(new ActionResult());
		getResult().setNextAction(proxyAction);
	}// end executeProxyAction()
	
	
	/**
	 * Inicia uma nova sequência de ações. 
	 * Este método limpa a pilha de ações e, em seguida, iniciar uma nova sequência de ações.
	 * 
	 * @param firstAction
	 *            Primeira ação a ser executada na nova sequência de ações.
	 */
	public void executeNewAction(LinkedAction firstAction) {
		setResult(new ActionResult());
		getResult().setNextAction(firstAction);
		// Unlike executeProxyAction, this clears the action stack, so the flow does not return to
		// the current action.
		getResult().setClearActionStack(true);
	}// end executeNewAction()
	

	/**
	 * Desfaz a ação atual. Este método indica que a ação atual não foi concluída com êxito e, em seguida, executa o procedimento de
	 * recuperação.
	 * 
	 * Para implementar a regra de uma recuperação caso ocorra um erro deste tipo, bastar sobrescrever o método
	 * <b>public void doRollback()<b/> e implementar com a regra do restore.
	 */
	protected void rollbackAction() {
		getResult().setUndo(true);
	}// end rollbackAction()
	

	/* -----------------------------------------------------------------------------------------------
	 * Métodos para interação do usuário.
	 * ----------------------------------------------------------------------------------------------- */
	
	/**
	 * Próximo método a ser chamado depois que o usuário confirmar a mensagem.
	 */
	public void onConfirmMessageYes() {
	}// end onConfirmMessageYes()


	/**
	 * Próximo método a ser chamado, caso o usuário não confirme a mensagem.
	 */
	public void onConfirmMessageNo() {
	}// end onConfirmMessageNo()

	
	/**
	 * Exibe uma mensagem ao usuário em uma caixa de diálogo.
	 * 
	 * @param message
	 * Mensagem a ser exibida ao usuário.
	 */
	public void showMessage(String message) {
		// Every showMessage variant replaces the current result, so only the last one called in a
		// run takes effect.
		setResult(new ActionResult());
		getResult().setMessage(message);
	}//end showMessage()
	
	public void showMessage(String message, boolean isToast) {
		setResult(new ActionResult());
		
		getResult().setMessage(new ActionMessage( null, message,isToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE,null ));
	}//end showMessage()
	
	/**
	 * Exibe uma mensagem ao usuário em uma caixa de diálogo.
	 * 
	 * @param message
	 * Mensagem a ser exibida ao usuário.
	 * @param action
	 * Ação a ser executada depois que o usuário fecha a caixa de diálogo.
	 */
	public void showMessage(String message, final LinkedAction action){
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage( null, message, new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean messageYesConfirmed) {
				// After dismissal, and whether or not it was confirmed, the given action starts a
				// new sequence with the action stack cleared.
				setResult( new ActionResult() );
				getResult().setNextAction(action);
				getResult().setClearActionStack(true);	
			}//end onMessageDismissed()
			
		}));
	}//end showMessage()

	
	public void showMessage(final String message,final boolean isToast, final LinkedAction action){
		setResult(new ActionResult());
		// A toast sets the next action at once and keeps the action stack. The dialog form waits
		// for dismissal and clears the stack.
		if(isToast){
			getResult().setMessage(new ActionMessage( null, message, ActionMessageType.TOAST,null));
			getResult().setNextAction(action);
		}else{
			showMessage(message,action);
		}
	}//end showMessage()
	
	
	/**
	 * Exibe uma mensagem ao usuário em uma caixa de diálogo.
	 * 
	 * @param message
	 * Mensagem a ser exibida ao usuário.
	 * @param runnable
	 * Rotina a ser executada depois que o usuário fecha a mensagem.
	 * @param isToast
	 * Indica se a mensagem é exibida como toast.
	 */
	public void showMessage(String message, final Runnable runnable, boolean isToast){
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage( null, message, isToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean messageYesConfirmed) {
				// The result is reset before the runnable runs, so anything the runnable sets
				// starts from an empty result. runnable must not be null.
				setResult( new ActionResult() );				
				runnable.run();
			}//end onMessageDismissed()
			
		}));
	}//end showMessage()

	
	/**
	 * Exibe uma mensagem de confirmação ao usuário em uma caixa de diálogo.
	 * 
	 * @param message
	 * Mensagem a ser exibida ao usuário.
	 */
	public void showConfirmMessage(String message){
		
		// By default the dialog cannot be cancelled, either by back or by touching outside.
		this.showConfirmMessage(message,false,false);
		
	}//end showConfirmMessage()
	
	/**
	 * Exibe uma mensagem de confirmação ao usuário em uma caixa de diálogo.
	 * 
	 * @param message Mensagem a ser exibida ao usuário.
	 * @param isCancelable Indica que a caixa de alerta é cancelável.
	 * @param isCanceledOnTouchOutside Indica que caixa de alerta será cancelada se tocar fora da caixa.
	 */
	public void showConfirmMessage(String message, boolean isCancelable, boolean isCanceledOnTouchOutside){
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage( null, message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean messageYesConfirmed) {
				// The result is reset before dispatch, so the Yes and No hooks start from an empty
				// result.
				setResult( new ActionResult() );				
				
				if ( messageYesConfirmed ) {
					onConfirmMessageYes();
				}else {
					onConfirmMessageNo();
				}//end if
			}//end onMessageDismissed()
			
		},isCancelable,isCanceledOnTouchOutside));
	}// end showConfirmMessage()	
	
	
	/**
	 * Exibe uma mensagem de confirmação ao usuário em uma caixa de diálogo.
	 * 
	 * @param message Mensagem a ser exibida ao usuário.
	 * @param yesButtonText Texto que irá aparecer no botão YES.
	 * @param noButtonText Texto que irá aparecer no botão NO.
	 */
	public void showConfirmMessage(String message, String yesButtonText, String noButtonText){
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage( null, message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean messageYesConfirmed) {
				setResult( new ActionResult() );				
				
				if ( messageYesConfirmed ) {
					onConfirmMessageYes();
				}else {
					onConfirmMessageNo();
				}//end if
			}//end onMessageDismissed()
			
		}));
		
		// The labels are set after setMessage, so they apply to the message just created.
		getResult().getMessage().setCustomYesButton(yesButtonText);
		getResult().getMessage().setCustomNoButton(noButtonText);
	}// end showConfirmMessage()

	
	
	
	/**
	 * Método chamado ao exibir uma alerta, quando o usuário selecionar uma opção.
	 * 
	 * @param item Item selecionado.
	 * @param pos Posição do item selecionado.
	 */
	protected void onSelectItemAlertList(Object item, int pos) {
	}// end onSelectItemAlertList()

	
	/**
	 * A null or empty list does nothing. A single item is selected directly at position 0 with no
	 * dialog, unless alwaysShowList is true. Otherwise the dialog is posted on the activity's
	 * handler, which requires getActivity() to be a TTActivityBase.
	 */
	protected void showAlertList(final List<?> items, final String listTitle, boolean alwaysShowList, final boolean cancelable) {
		if (items != null && !items.isEmpty()) {	
			
			if ((items.size() > 1) || (items.size() == 1 && alwaysShowList)) {
				
				((TTActivityBase)getActivity()).getHandler().post(new Runnable() {
					public void run() {
						showListData(listTitle, items, null, true, cancelable);
					}
				});
			
			}else {
				
				runAndCheckResult(new Runnable() {					
					@Override
					public void run() {											
						onSelectItemAlertList(items.get(0), 0);
					}//end run()
				});
			}//end else
			
		}//end if
	}//end showAlertList()

	
	@SuppressLint("InflateParams")
	protected void showListData(String title, final List<?> items,final Vector<Object> uniqueListData, final boolean addSelectedItem, boolean cancelable) {
		// Kept in fields because the click listener and the search filter read them later through
		// the outer instance.
		this.uniqueListData = uniqueListData;
		this.addSelectedItem = addSelectedItem;
		
		CustomTheme customTheme = new CustomThemeService( getActivity() ).getCustomTheme();
		
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.customDialogTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// This builder value does not decide cancelability, since dialog.setCancelable(cancelable)
		// below overrides it.
		builder.setCancelable(true);
		
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		layoutAlertDialogList = layoutInflater.inflate(R.layout.layout_alert_dialog_list_new, null);
		
		
		TextView txtTitle = ((TextView)layoutAlertDialogList.findViewById(R.id.layoutAlertDialogListTextViewTitle));
		
		if (!TextUtils.isEmpty(title)) {
		    txtTitle.setTextColor(customTheme.getComponentsPrimaryColor() );
			txtTitle.setText( title );
		}else {
		    txtTitle.setVisibility(View.GONE);
		    layoutAlertDialogList.findViewById(R.id.dialogListTitleSeparator).setVisibility(View.GONE);
		}//end else
		
		
		//Lista de itens.
		listItems = ((ListView)layoutAlertDialogList.findViewById(R.id.layoutAlertDialogList_listView_list));
		
		
		// A non-null items list is shown as is, and selection reports its own position. With null
		// items, uniqueListData is shown, with search only when addSelectedItem is true.
		if (items != null) {
			listItems.setAdapter(new AlertDialogListAdapter( items, getActivity() ));
		}else {
			
			if ( addSelectedItem ) {			
				this.configureSearch();				
			}//end if
			
			listItems.setAdapter(new TTUniqueListAdapter( uniqueListData, getActivity(), addSelectedItem ));
		}//end else
		
		builder.setView(layoutAlertDialogList);
		
		final Dialog dialog = builder.create();		
		dialog.setCancelable(cancelable);
		// Must stay before dialog.show(), because a window feature cannot be requested after
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Ao selecionar um item da lista.
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, final int pos, long id){			
				// The dialog is dismissed before the selection hook runs, so any result or new UI
				// from the hook appears without the list on top.
				dialog.dismiss();
				
				if (items != null) {
					onSelectItemAlertListAndCheckResult(adapter.getAdapter().getItem(pos), pos);
				}else {
					Object item = adapter.getAdapter().getItem(pos);					
			
					// The position is the item's index in the full uniqueListData, not in the
					// possibly filtered adapter, so filtering does not shift it. With
					// addSelectedItem, the third item reports 3 instead of 2. An item not found
					// gives indexOf -1, which reports 0 or -1.
					if (ActionBehavior.this.addSelectedItem) {						
						onSelectItemAlertListAndCheckResult(item, ActionBehavior.this.uniqueListData.indexOf( item )+1);
					}else {
						onSelectItemAlertListAndCheckResult(item, ActionBehavior.this.uniqueListData.indexOf( item ));
					}//end else
				}//end if
			}//end onItemClick()
		});//end setOnItemClickListener()
		
		dialog.show();
	}//end showListData()
	
	
	private void onSelectItemAlertListAndCheckResult(final Object item, final int pos) {
		runAndCheckResultSafety(new Runnable() {					
			@Override
			public void run() {											
				onSelectItemAlertList(item, pos);
			}//end run()
		});
	}//end onSelectItemAlertListAndCheckResult()
	
	/**
	 * Configura a ação de exibir a caixa de pesquisas do alerta atual.
	 * */
	private void configureSearch(){
		configureOpenSearchIcon();	
	}//end configureSearch()

	
	/**
	 * Configura o ícone de pesquisas na caixa de alerta atual. 
	 * */
	private void configureOpenSearchIcon() {
		ImageButton openSearch = (ImageButton) layoutAlertDialogList.findViewById(R.id.dialogTitleAction);
		openSearch.setImageResource(R.drawable.icon_search_gray);
		openSearch.setVisibility(View.VISIBLE);
		openSearch.setOnClickListener( getAddSearchFilterOnClick() );
	}//end configureOpenSearchIcon()

	
	/**
	 * Aplica o filtro de dados da pesquisa atual da lista de dados atual. 
	 * */
	@SuppressLint("DefaultLocale")
	private void doFilterListData(String nameFilter){
		// An empty filter restores the full list. Both item text and filter pass through the same
		// cleaning and lowercasing, so the substring test compares them in the same form.
		if (!TextUtils.isEmpty(nameFilter)){
			Vector<Object> tempListData = new Vector<Object>();
			
			for (Object object : uniqueListData){
				String temp = CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(object.toString());
				
				String cleanerFilter = CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(nameFilter.toLowerCase());
				
				if (temp.toLowerCase().contains(cleanerFilter.toLowerCase())){
					tempListData.add(object);
				}//end if
			}//end for
			
			// The adapter is rebuilt from the full uniqueListData on every keystroke, so the
			// filters do not narrow each other.
			listItems.setAdapter( new TTUniqueListAdapter( tempListData, getActivity(), addSelectedItem ) );
		}else{
			listItems.setAdapter( new TTUniqueListAdapter( uniqueListData, getActivity(), addSelectedItem ) );
		}
	}//end doFilterListData()
	

	@Override
	public void doAction() throws Throwable {
	    // These overrides route the LinkedAction hooks to the subclass hooks run, doRollback and
	    // doBackupOfPreviousState.
	    run();		
	}//end doAction()

	
	@Override
	public void undoAction() {
		doRollback();
	}//end undoAction()
	
	
	@Override
	public void saveStateForRestore() {
		doBackupOfPreviousState();
	}//end saveStateForRestore()
	
	
	/**
	 * Obtém a instância atual do 
	 * u-Move Android.
	 * 
	 * @return Instância do u-Move Android.
	 * */
	@Override
	public UMovApplication getUMovApplication() {
		// Requires the activity to be a TTActivityBase, otherwise the cast throws
		// ClassCastException.
		return ((TTActivityBase) getActivity()).getUMovApplication();
	}//end getUMovApplication()
	
	/**
	 * Limpa filtro de pesquisa da lista.
	 */
	private void clearSearchFilter(EditText editTextFilter) {
		
		// When the filter watcher is attached, clearing the text fires it with empty text, which
		// restores the full list.
		editTextFilter.setText("");
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextFilter.getWindowToken(), 0);
		
	}//end clearSearchFilter()
	
	
	/**
	 * Mostra os componentes de pesquisa da caixa de diálogo de lista.
	 */
	private void showSearchComponents(){
		 LinearLayout linearLayout = (LinearLayout) layoutAlertDialogList.findViewById(R.id.searchContainer);
		EditText editTextFilter = (EditText) linearLayout.findViewById(R.id.editTextSearch);
		final ImageButton clearEditText = (ImageButton) linearLayout.findViewById(R.id.clearEditText);
		
		linearLayout.setVisibility( View.VISIBLE );
		
		editTextFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}//end onTextChanged()
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
			}//end beforeTextChanged()
			
			@Override
			public void afterTextChanged(Editable s) {					
				// The clear button is shown only while the search box holds text.
				clearEditText.setVisibility( TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE );
			}//end afterTextChanged()
		});
		
		editTextFilter.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextFilter, InputMethodManager.SHOW_IMPLICIT);
		
		// The filter watcher is added after the focus and keyboard calls, so only later typing
		// filters the list.
		editTextFilter.addTextChangedListener( getSearchFilterTextChangedListener() );
		
		clearEditText.setOnClickListener( getClickOnClearButton(editTextFilter) );
	}//end showSearchComponents()
	
	
	/**
	 * Esconde os componentes de pesquisa da caixa de diálogo da lista.
	 */
	private void hideSearchComponents(){
		LinearLayout linearLayout = (LinearLayout) layoutAlertDialogList.findViewById(R.id.searchContainer);
		linearLayout.setVisibility( View.GONE );				
		EditText editTextFilter = (EditText) linearLayout.findViewById(R.id.editTextSearch);
		clearSearchFilter(editTextFilter);			
		// Closing the search always restores the full unfiltered list.
		listItems.setAdapter( new TTUniqueListAdapter( uniqueListData, getActivity(), addSelectedItem ) );
	}//end hideSearchComponents()
	
	
	
	/**
	 * Obtém o evento de click por aplicar o filtro atual.
	 * 
	 * @return Evento de click de aplicar o filtro.
	 * */
	private View.OnClickListener getAddSearchFilterOnClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				showSearchComponents();			
				// The icon toggles its own listener on each click, alternating between opening and
				// closing the search.
				v.setOnClickListener( getRemoveSearchFilterOnClick() );
			}//end onClick()
		};
	}//end getAddSearchFilterOnClick()
	
	
	/**
	 * Obtém o evento de click por remover o filtro atual.
	 * 
	 * @return Evento de click de remover o filtro.
	 * */
	private View.OnClickListener getRemoveSearchFilterOnClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				hideSearchComponents();
				v.setOnClickListener( getAddSearchFilterOnClick() );
			}//end onClick()
		};
	}//end getRemoveSearchFilterOnClick()
	
	 
	/**
	 * Obtém o evento de click por limpar o texto do filtro de pesquisa.
	 * 
	 * @param searchTextBox Caixa de texto de pesquisas atual.
	 * 
	 * @return Evento de click do botão por limpar o texto de filtro atual.
	 * */
	private View.OnClickListener getClickOnClearButton(final EditText searchTextBox) {		
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearchFilter(searchTextBox);
				// The full list is set explicitly, so it is restored even when clearing does not
				// trigger the filter watcher.
				listItems.setAdapter( new TTUniqueListAdapter( uniqueListData, getActivity(), addSelectedItem ) );
				
			}//end onClick()
		};
	}//end getClickOnClearButton()
	
	/**
	 * Obtém o evento do campo de pesquisas por desenvolver o filtro de pesquisa.
	 * 
	 * @return Evento do texto do campo de pesquisas.
	 * */
	private TextWatcher getSearchFilterTextChangedListener() {
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {
				doFilterListData(s.toString());				
			}//end onTextChanged()

			public void afterTextChanged(Editable s){
			}//end afterTextChanged()

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}//end beforeTextChanged()
		};//end new TextWatcher()
	}//end getSearchFilterTextChangedListener()
	
}//end ActionBehavior
