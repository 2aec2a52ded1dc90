package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.constraint.ActionConstraint;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for chainable actions. doAction may set the next action on the result. It also works as a
 * click listener that runs execute().
 */
public abstract class LinkedAction implements View.OnClickListener {

	private Activity activity;
    private Bundle bundle;
    private boolean showProcessingDialog;
    
    private ActionResult result = new ActionResult();
    private List<ActionConstraint> constraints = new ArrayList<ActionConstraint>();
    
    private ActionExecuter actionExecuter;
        
    /** Executa a ação contida nesta instância. */
    abstract public void doAction() throws Throwable;

    /** Salva os dados para restaurar a execução da ação. */
    abstract public void saveStateForRestore();

	/** Usado para verificar se deve tentar novamente executar uma ação que falhou.
	 * Por padrão, retorna false
	 * 
	 * @return A ação deve ser executada novamente
	 */
	public boolean mustRetryAction(){
		
		return false;
	}
	
	/** Retorna uma instância de "ActionResult", que define possíveis passos a serem executados em seguida. */
	public ActionResult getResult() {
	
		return this.result;
	}
	
	public void setResult(ActionResult result) {
		this.result = result;
	}
	
	/** Constrói uma ação executável que executa a ação. */
	public LinkedAction(Activity activity, boolean showProcessingDialog){
		
		// The bundle stays null until getBundle creates an empty one.
		this(activity, null, showProcessingDialog);
	}
	
	public LinkedAction(Activity activity){
		
		// By default the processing dialog is shown.
		this(activity, null, true);
	}
	
	public LinkedAction(Activity activity, Bundle bundle, boolean showProcessingDialog){
		
		this.activity = activity;
		this.bundle = bundle;
		this.showProcessingDialog = showProcessingDialog;
		
		// Created here so runAndCheckResult and showEcaMessage work before execute. Each execute
		// call replaces it.
		this.actionExecuter = new ActionExecuter(activity);
	}
	
	/** Retorna a lista de objetos de restrição que controlam a execução da ação. */
	public List<ActionConstraint> getConstraints() {		
		
		return this.constraints;
	}
	
	public void addConstraint(ActionConstraint constraint) {
		this.constraints.add(constraint);
	}
	
	public boolean mustShowProcessingDialog() {
		return this.showProcessingDialog;
	}
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Lazily created, so callers never receive null.
	 */
	protected Bundle getBundle(){
	
		if (this.bundle == null){
			this.bundle = new Bundle();
		}
		
		return this.bundle;
	}
	
	public ActionExecuter getActionExecuter() {
		return actionExecuter;
	}
	
	public void setActionExecuter(ActionExecuter actionExecuter) {
		this.actionExecuter = actionExecuter;
	}

	/** Executa a ação. */
	public void execute(boolean deterministicExecution){

		// A fresh executer per run, so getProcessingDialog refers to the latest execution.
		this.actionExecuter = new ActionExecuter(this.getActivity());
		this.actionExecuter.execute(this, deterministicExecution);
	}
	
	/**
	 * Chamado quando o OnClick da view é chamado. Este método se encarrega de chamar o execute desta classe.
	 */
	@Override
	public void onClick(View view) {
		
		this.execute();
	}
	
	/** Executa a ação. */
	public void execute(){
		
		// Click and plain execute both use non-deterministic execution.
		this.execute(false);
	}
	
	/*
	 * Executa a ação no thread atual
	 */
	public void executeOnCurrentThread(){
		
		// Also replaces the executer, like execute.
		this.actionExecuter = new ActionExecuter(this.getActivity());
		this.actionExecuter.executeOnCurrentThread(this);
	}
	
	/** Executa o runnable e, posteriormente, avalia as restrições da ação. */
	protected void runAndCheckResult(Runnable runnable){		
		this.actionExecuter.runAndCheckResult(runnable, this);
	}
	
	/** Executa o runnable de forma segura e, posteriormente, avalia as restrições da ação. */
	protected void runAndCheckResultSafety(Runnable runnable){
		this.actionExecuter.runAndCheckResultSafety(runnable, this, false);
	}
	
	/** Evento chamado após o término da execução em segundo plano. */
	public void onActionFinishAfterRunOnBackgroundThread(){
		
	}
	
	protected void setProcessingDialogMode(byte mode){
		this.getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(mode);
	}
	
	public ProcessingDialog getProcessingDialog(){
		
		return this.actionExecuter.getProcessingDialog();
	}
	
	public UMovApplication getUMovApplication(){
		
		// Only valid when the activity is a TTActivityBase, otherwise a ClassCastException is
		// thrown.
		return ((TTActivityBase)this.getActivity()).getUMovApplication();
	}
	
	public void showEcaMessage(String message){

		ActionMessage actionMessage = new ActionMessage(null, message);
		
		this.actionExecuter.showMessage(actionMessage, null);
	}
	
	/**
	 * Retry an action. The implementation is specific to each type
	 * of action.
	 */
	public void retryAction() {
		// Nothing to do
	}

	/**
	 * Undo an action (if possible). The implementation is specific to each type
	 * of action.
	 */
	public abstract void undoAction();
}
