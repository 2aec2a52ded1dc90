/*
 * Evaluates a formula operand by looking up a connector by id, checking that its type and return
 * type are accepted, calling it through the ECA service and turning the first entry of the result
 * into an expression value. calculateValue looks up the connector once to get its description,
 * then again for the call. Any exception is caught at that point: its message is stored for
 * getOperandDescription, an empty value is returned, and the message is shown as a toast on the
 * main thread. The connector and ECA services are created from the context on first use unless a
 * setter supplied them first.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.connector;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.service.eca.EcaService;

import java.util.List;

/**
 * Operand that calls connector using params.
 */
@FormulaOperandToken("O")
public class ConnectorOperand extends Operand {

	/**
	 * Operand argument 0, the id used to retrieve the connector.
	 */
	@FormulaOperandArg(0)
	private long connectorId;

	/**
	 * Stays null until a lookup succeeds, so a failed lookup leaves the description without a name
	 * prefix.
	 */
	private String connectorName = null;
	/**
	 * Set only when calculateValue catches an exception.
	 */
	private String errorMessage;

	private ConnectorService connectorService;
	private EcaService ecaService;

	@Override
	public ExpressionValue calculateValue() {
		ExpressionValue value = null;
		try {
			// The name is read before the call so that a later failure can be described with it;
			// if this lookup throws, connectorName keeps its previous value.
			connectorName = getConnectorName(connectorId);
			value = callConnector(connectorId);
		} catch (final Exception e) {
			errorMessage = e.getMessage();
			// A failure becomes an empty-string value instead of propagating to the formula.
			value = new ExpressionValue("");

			// Show a toast with the error message, if applicable.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A null or empty message shows no toast.
					if (!StringUtils.isEmpty(e.getMessage())) {
						Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
		return value;
	}

	@Override
	public String getOperandDescription() {
		String result = null;
		ExpressionValue value = getValue();
		if (value.isValid()) {
			result = value.getDescription();
		} else {
			// For example, name "Stock" and message "Timeout" give "Stock (Timeout)", and without
			// a name just "Timeout"; a null errorMessage is appended as the text "null".
			StringBuffer resultBuffer = new StringBuffer();
			if (connectorName != null) {
				resultBuffer.append(connectorName);
				resultBuffer.append(" (");
			}
			resultBuffer.append(errorMessage);
			if (connectorName != null) {
				resultBuffer.append(")");
			}
			result = resultBuffer.toString();

		}
		return result;
	}

	/**
	 * Throws a RuntimeException with localized text if the connector is missing or fails
	 * validation; calculateValue turns either into an empty value.
	 */
	public ExpressionValue callConnector(long id) {
		ConnectorImpl connector = getConnector(id);
		if (!validateConnector(connector)) {
			throw new RuntimeException(getContext().getString(R.string.formula_connector_invalid));
		}
		return callConnector(connector);
	}

	private ExpressionValue callConnector(ConnectorImpl connector) {
		// The operand's task execution manager is passed along, and the returned Result is
		// converted right away.
		Result response = getEcaService().callAsynchronousConnector(connector, getTaskExecutionManager());
		return convertEcaResponseToExpressionValue(response, connector);
	}

	private ConnectorImpl getConnector(long id) {
		ConnectorImpl connector = getConnectorService().retrieveById(id);
		if (connector == null) {
			throw new RuntimeException(getContext().getString(R.string.formula_connector_not_found));
		}

		return connector;
	}

	private boolean validateConnector(ConnectorImpl connector) {
		char returnType = connector.getReturnType();
		// Only type '1' combined with return type 'A' or 'N' passes; every other combination is
		// rejected.
		return (connector.getType().charValue() == '1' && (returnType == 'A' || returnType == 'N'));
	}

	private String getConnectorName(long id) {
		return getConnector(id).getDescription();
	}

	private ExpressionValue convertEcaResponseToExpressionValue(Result response, ConnectorImpl connector) {
		ExpressionValue value = null;

		String stringValue = "";
		// On success the first entry's value is used, or "" when there are no entries. On failure
		// a non-empty default return error becomes the value; otherwise the first non-empty of the
		// connector's error message, the response message, or the generic localized text is
		// thrown.
		if (validateResult(response, connector)) {
			if (response.getEntries().size() > 0) {
				stringValue = response.getEntries().get(0).getValue();
			}
		} else {
			if (StringUtils.isEmpty(connector.getDefaultReturnError())) {
				if (!StringUtils.isEmpty(connector.getErrorMessage())) {
					throw new RuntimeException(connector.getErrorMessage());
				} else if (!StringUtils.isEmpty(response.getMessage())) {
					throw new RuntimeException(response.getMessage());
				} else {
					throw new RuntimeException(getContext().getString(R.string.formula_connector_invalid_result));
				}
			}
			stringValue = connector.getDefaultReturnError();
		}

		// A null entry value also ends up as an empty string.
		if (stringValue == null) {
			stringValue = "";
		}

		value = new ExpressionValue(stringValue);

		return value;
	}

	private boolean validateResult(Result response, Connector connector) {
		// A null code counts as failure; comparing longValue() matches by number rather than by
		// Long object identity, so code 200 equals a successful return code of 200.
		if (response.getCode() != null && response.getCode().longValue() == connector.getSuccessfulReturnCode().longValue()) {
			return true;
		}

		return false;
	}

	public long getConnectorId() {
		return connectorId;
	}

	public void setConnectorId(long connectorOperandId) {
		this.connectorId = connectorOperandId;
	}

	/**
	 * Created from the context on first use; setConnectorService can replace it beforehand.
	 */
	public ConnectorService getConnectorService() {
		if (connectorService == null) {
			connectorService = new ConnectorService(getContext());
		}
		return connectorService;
	}

	public void setConnectorService(ConnectorService connectorService) {
		this.connectorService = connectorService;
	}

	public EcaService getEcaService() {
		if (ecaService == null) {
			this.ecaService = new EcaService(getContext());
		}
		return ecaService;
	}

	public void setEcaService(EcaService ecaService) {
		this.ecaService = ecaService;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Connector operands depend on no form fields.
		return null;
	}

}
