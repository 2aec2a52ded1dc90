/*
 * Holds the outcome of evaluating expressions: a numeric flow code, a message with alert and toast
 * display flags, a flag for clearing the last shown page's fields, and a BooleanResult.
 * mergeExpressionsFlow folds two outcomes into a new instance without changing either input, so a
 * caller can combine a chain of results pairwise.
 */
package com.cyvavik.umovandroid.lib.expressions.flow;

import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;

public class ExpressionsFlow {
	/**
	 * Flow code that the merge compares against 1, 2 and 3; the no-argument constructor leaves it
	 * at 0.
	 */
	private byte flow;
	private String message = "";
	private boolean playAlert;
	private boolean clearFieldsOfLastShowedPage;
	/**
	 * False after the no-argument constructor, but every other constructor sets it to true.
	 */
	private boolean showMessageAsToast;
	/**
	 * Starts as a valid true result; a merge turns it false when either input holds a false
	 * result.
	 */
	private BooleanResult booleanResult = BooleanResult.createValidResult(true);

	public ExpressionsFlow() {
	}

	public ExpressionsFlow(byte flow, String message, boolean playAlert, boolean clearFieldsOfLastShowedPage) {
		this.message = message;
		this.flow = flow;
		this.playAlert = playAlert;
		this.clearFieldsOfLastShowedPage = clearFieldsOfLastShowedPage;
		this.showMessageAsToast = true;
	}
	
	public ExpressionsFlow(byte flow, String message) {
		this(flow, message, false, false);
	}

	public ExpressionsFlow(byte flow, String message, boolean playAlert) {
		this(flow, message, playAlert, false);
	}
	
	public String getMessage() {
		return message;
	}

	public byte getFlow() {
		return flow;
	}

	public boolean isPlayAlert() {
		return playAlert;
	}

	/**
	 * Code 3 wins over all others, and when both are 3 the first flow's message and alert are
	 * kept. Two 2s join their messages and OR their alerts; a 1 and a 2 in either order take the 2
	 * side's message and alert; two 1s clear both. For example first=1 "A" and second=2 "B" with
	 * alert give 2, "B", alert on. Any pair not listed, such as one holding 0, yields code 0 with
	 * an empty message and no alert.
	 */
	public static ExpressionsFlow mergeExpressionsFlow(ExpressionsFlow firstFlow, ExpressionsFlow secondFlow) {
		byte mergedFlow = 0;
		String mergedMessage = "";
		boolean mergedPlayAlert = false;
		boolean clearFieldsOfLastShowedPage = false;
		
		// The clear flag is ORed no matter which flow code wins.
		if (firstFlow.isClearFieldsOfLastShowedPage() || secondFlow.isClearFieldsOfLastShowedPage()) {
			clearFieldsOfLastShowedPage = true;
		}
		
		if (firstFlow.getFlow() == 3) {
			mergedFlow = 3;
			mergedMessage = firstFlow.getMessage();
			mergedPlayAlert = firstFlow.isPlayAlert();	
		} else if (secondFlow.getFlow() == 3) {
			mergedFlow = 3;
			mergedMessage = secondFlow.getMessage();
			mergedPlayAlert = secondFlow.isPlayAlert();	
		} else if (firstFlow.getFlow() == 1 && secondFlow.getFlow() == 1) {
			mergedFlow = 1;
			mergedMessage = "";
			mergedPlayAlert = false;
		} else if (firstFlow.getFlow() == 2 && secondFlow.getFlow() == 2) {
			mergedFlow = 2;
			mergedMessage = createOneMessageFromTwo(firstFlow.getMessage(), secondFlow.getMessage());
			mergedPlayAlert = firstFlow.isPlayAlert() || secondFlow.isPlayAlert();
		} else if (firstFlow.getFlow() == 1 && secondFlow.getFlow() == 2) {
			mergedFlow = 2;
			mergedMessage = secondFlow.getMessage();
			mergedPlayAlert = secondFlow.isPlayAlert();
		} else if (firstFlow.getFlow() == 2 && secondFlow.getFlow() == 1) {
			mergedFlow = 2;
			mergedMessage = firstFlow.getMessage();
			mergedPlayAlert = firstFlow.isPlayAlert();
		}
		
		ExpressionsFlow mergedExpressionsFlow = new ExpressionsFlow(mergedFlow, mergedMessage, mergedPlayAlert, clearFieldsOfLastShowedPage);
		
		// Toast display survives only when both inputs ask for it, overriding the true that the
		// constructor sets.
		if (firstFlow.isShowMessageAsToast() && secondFlow.isShowMessageAsToast()) {
			mergedExpressionsFlow.setShowMessageAsToast(true);
		} else {
			mergedExpressionsFlow.setShowMessageAsToast(false);
		}
 		
		if (firstFlow.getBooleanResult().isFalse() || secondFlow.getBooleanResult().isFalse()) {
			mergedExpressionsFlow.setBooleanResult(BooleanResult.createValidResult(false));
		}
		
		return mergedExpressionsFlow;
	}

	/**
	 * Separates the two messages with a blank line, so "A" and "B" become "A\n\nB".
	 */
	private static String createOneMessageFromTwo(String firstMessage, String secondMessage) {
		return new StringBuffer().append(firstMessage).append("\n\n").append(secondMessage).toString();
	}

	public boolean isClearFieldsOfLastShowedPage() {
		return clearFieldsOfLastShowedPage;
	}

	public void setClearFieldsOfLastShowedPage(boolean clearFieldsOfLastShowedPage) {
		this.clearFieldsOfLastShowedPage = clearFieldsOfLastShowedPage;
	}

	public boolean isShowMessageAsToast() {
		return showMessageAsToast;
	}

	public void setShowMessageAsToast(boolean showMessageAsToast) {
		this.showMessageAsToast = showMessageAsToast;
	}

	public BooleanResult getBooleanResult() {
		return booleanResult;
	}

	public void setBooleanResult(BooleanResult booleanResult) {
		this.booleanResult = booleanResult;
	}

}
