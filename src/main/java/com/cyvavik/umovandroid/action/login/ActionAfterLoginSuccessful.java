/*
 * Completes a successful login. doAction records the success through the login service, keeps any
 * change-password intent the service offers, and then fires the after-login platform event with
 * this object as the flow behaviour. The event manager later calls doActionFlow, which either
 * sends the user on to the task list or hands that intent to the result, so doAction must run
 * first to fill the intent.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.LoginType;

public class ActionAfterLoginSuccessful extends LinkedAction implements EcaFlowBehavior {

	private Agent agent;
	private boolean loginOnline;
	private LoginType loginType;

	private Intent intent;
	private LoginService loginService;

	public ActionAfterLoginSuccessful(Activity instance, Agent agent, boolean loginOnline, LoginType loginType) {
		super(instance);

		this.agent = agent;
		this.loginOnline = loginOnline;
		this.loginType = loginType;
		this.loginService = new LoginService(getContext());
	}

	@Override
	public void doAction() {
		// The third argument is the negation of loginOnline, so an online login passes false here.
		this.loginService.onLoginSuccess(this.agent, this.loginType, !loginOnline);
		this.intent = this.loginService.getChangePasswordIntent();
		new EcaManager(getActivity()).run(new EcaPlatformEventAfterLogin(this), getActivity());
	}

	@Override
	public void undoAction() {

	}

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void doActionFlow(Result result, boolean enabledForExecution) {
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				// A null intent means the task list comes next; any intent takes priority over
				// showing tasks.
				if (intent == null) {
					getResult().setNextAction(new ActionShowTasks(getActivity()));
				} else {
					getResult().setIntent(intent);
				}
			}
		});
	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public LinkedAction getAction() {
		return this;
	}

}
