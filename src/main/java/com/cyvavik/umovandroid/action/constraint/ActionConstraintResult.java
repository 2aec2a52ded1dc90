package com.cyvavik.umovandroid.action.constraint;

import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionResult;
import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * Representa um resultado de uma validação de uma restrição de uma ação.
 * */
public class ActionConstraintResult {
	
	/** Marcador que indica o resultado da validação. */
	private boolean validated;
	
	/** Mensagem do resultado da validação. */
	private String message;
	
	
	/** Ação que será redirecionada para sair da regra de negócio atual. */
	private LinkedAction redirectionAction;
	
	
	/**
	 * Construtor padrão.
	 * 
	 * <p>Cria o objeto já com a validação habilitada.
	 * */
	public ActionConstraintResult() {
		// A result built with no arguments counts as passed and has no message or redirection.
		this(true);
	}//end constructor
	
	
	/**
	 * Construtor padrão.
	 * 
	 * <p>Cria o objeto indicando se será com validação habilitada 
	 * ou desabilitada. 
	 * 
	 * @param validated Informa se o objeto está com a validação habilitada.
	 * */
	public ActionConstraintResult(boolean validated) {
		this(validated, null);
	}//end constructor
	
	
	/**
	 * Construtor padrão.
	 * 
	 * <p>Cria o objeto indicando se será com validação habilitada 
	 * ou desabilitada e com a mensagem configurada.
	 * 
	 * @param validated Informa se o objeto está com a validação habilitada.
	 * @param message Mensagem configurada ao objeto.
	 * */
	public ActionConstraintResult(boolean validated, String message) {
		this.validated = validated;
		this.message = message;
	}//end constructor
	
	
	/**
	 * Informa se o resultado de uma restrição foi válido.
	 * 
	 * @return true se a restrição validada tenha sido respeitada ou 
	 * false caso contrário.
	 * */
	public boolean isValidated() {
		return validated;
	}//end isValidated()
	
	
	/**
	 * Configura se a validação de uma restrição foi respeitada ou não.
	 * 
	 * @param validated true se a restrição foi válida ou false caso 
	 * contrário.
	 * */
	public void setValidated(boolean validated) {
		this.validated = validated;
	}//end setValidated()
	
	
	/**
	 * Obtém a mensagem de resultado da validação de uma restrição.
	 * 
	 * @return Mensagem de resultado da validação da restrição ou null 
	 * caso não há alguma mensagem de validação da restrição.
	 * */
	public String getMessage() {
		return message;
	}//end getMessage()
	
	
	/**
	 * Configura uma menssagem de validação da restrição.
	 * 
	 * <p>A mensagem pode conter uma mensagem de resultado 
	 * de validação da restrição. Caso não tenha sucesso na 
	 * validação da restrição então deve-se informar uma 
	 * mensagem de resultado para exibir ao usuário.
	 * 
	 * @param message Mensagem de resultado da validação da 
	 * restrição. A mensagem será válida apenas se a validação 
	 * retornou como false.
	 * */
	public void setMessage(String message) {
		this.message = message;
	}//end setMessage()
	
	
	/**
	 * Obtém a ação de redirecionamento quando a restriçâo proposta 
	 * não foi válida.
	 * 
	 * <p>Caso tenha uma ação configurada como válida então o 
	 * fluxo será redirecionado para uma determinada ação, 
	 * contida neste atributo.
	 * 
	 * @return Ação de redirecionamento do fluxo.
	 * */
	public LinkedAction getRedirectionAction() {
		return redirectionAction;
	}//end getRedirectionAction()
	
	
	/**
	 * Configura uma ação de redirecionamento quando a restriçâo 
	 * proposta não for válida.
	 * 
	 * <p>Caso tenha uma ação configurada como válida então o 
	 * fluxo será redirecionado para uma determinada ação, 
	 * contida neste atributo.
	 * 
	 * @param action Ação de redirecionamento do fluxo.
	 * */
	public void setRedirectionAction(LinkedAction action) {
		this.redirectionAction = action;
	}//end setRedirectionAction()
	
	
	/**
	 * Converte uma objeto de resultado de validação da restrição 
	 * em um objeto de resultado de validação para ações.
	 * 
	 * @return Resultado da validação das restrições convertido em 
	 * resultado de uma validação para ações dentro do fluxo.
	 * */
	public ActionResult convertToActionResult(final LinkedAction action) {
		ActionResult actionResult = new ActionResult();
		
		// A passed result gives an empty ActionResult, so the flow continues unchanged.
		if ( !isValidated() ) {
			// A failed result always marks the current action to be undone, whether or not a
			// message or redirection is present.
			actionResult.setUndo(true);
			
			// With a message, the redirection waits until the user dismisses it. Without one, the
			// redirection becomes the next action at once. If no redirection was set, the next
			// action is null in either case.
			if (getMessage() != null) {
				actionResult.setMessage(new ActionMessage( null, getMessage(),convertValidatorRedirectionToMessageCallback(action) ));
			}else {
				actionResult.setNextAction(getRedirectionAction());
			}//end else
		}//end if
		
		return actionResult;
	}//end convertToActionResult()

	/**
	 * Converte um redirecionamentro de uma ação de constraints para 
	 * um callback de uma mensagem.
	 * 
	 * @param action Ação de referência com os dados para a conversão.
	 * */
	private ActionMessage.ActionMessageCallback convertValidatorRedirectionToMessageCallback(final LinkedAction action) {
		
		// The callback reads getRedirectionAction() on dismissal, not when it is built. A
		// redirection set after this conversion is therefore still used.
		return new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean confirmed) {
				// The redirection goes onto the result the given action holds at dismissal time,
				// not onto the ActionResult returned by convertToActionResult.
				action.getResult().setNextAction( getRedirectionAction());
			}//end onMessageDismissed()
		};
	}//end convertValidatorRedirectionToMessageCallback()
}//end ActionConstraintResult
