package com.cyvavik.umovandroid.lib.vo;

/**
 * An expression (formula) and where it runs: objectType 1 activity, 2 section, 3 field; objectId
 * the id of that object; moment when it runs. The expression text holds its tokens separated by
 * expressionSeparatorToken.
 */
public class ExpressionVO {
	private long id;
	private int objectType;
	private long objectId;
	private int moment;
	private String expression;
	private int ordination;
	private String expressionSeparatorToken;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public int getMoment() {
		return moment;
	}

	public void setMoment(int moment) {
		this.moment = moment;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public int getOrdination() {
		return ordination;
	}

	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}

	public String getExpressionSeparatorToken() {
		return expressionSeparatorToken;
	}

	public void setExpressionSeparatorToken(String expressionSeparatorToken) {
		this.expressionSeparatorToken = expressionSeparatorToken;
	}
}
