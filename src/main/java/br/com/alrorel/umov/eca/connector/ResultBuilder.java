/*
 * Turns a connector's response into a Result whose code, content and message follow the
 * connector's return type and its success and error treatment settings. build tries the success
 * path first and, on a ConnectorResponseException, takes the error path with that exception's
 * message. Both paths write into the shared result field, so one builder carries state from call
 * to call. buildError handles timeouts and URI failures by adjusting the response content before
 * copying it.
 */
package br.com.alrorel.umov.eca.connector;

import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.ConnectorResponseException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;
import br.com.alrorel.umov.eca.serialization.ParserResult;

public class ResultBuilder {

	/**
	 * Starts empty and is replaced when the body is parsed, so errorStrategy sees whatever the
	 * success path had already set.
	 */
	private Result result;
	private ParserResult resultParser;

	public ResultBuilder(ParserResult resultParser) {
		this.resultParser = resultParser;
		this.result = new Result();
	}
	
	public Result build(Connector connector, ConnectorResponse connectorResponse) {
		Result result = null;
		try {
			result = successStrategy(connector, connectorResponse);
		} catch (ConnectorResponseException e) {
			result = errorStrategy(connector, connectorResponse, e.getMessage());
		}
		return result;
	}
	
	public Result buildError(Connector connector, ConnectorResponse connectorResponse) {

		// For malformed or unknown URIs the connector's call-error handling decides the content: 0
		// clears it, 1 uses the configured call error message, and any other value leaves it
		// unchanged.
		if((ResponseError.MALFORMED_URI.getId()) == connectorResponse.getError().getId() || (ResponseError.URI_NOT_FOUND.getId()) == connectorResponse.getError().getId()) {
			
			int type =  Integer.parseInt(connector.getCallErrorHandling().toString());
			
			if(type == CallErrorHandling.NO_MESSAGE) {
				connectorResponse.setContent(null);
			}
			if(type == CallErrorHandling.CALL_ERROR_MESSAGE) {
				connectorResponse.setContent(connector.getCallErrorMessage());
			}
			
		}

		// Timeouts follow the same pattern with TimeoutHandlingError: 0 clears the content and 1
		// uses the connector's timeout message.
		if((ResponseError.TIMEOUT.getId()) == connectorResponse.getError().getId()) {
			
			int type =  Integer.parseInt(connector.getTimeoutHandlingError().toString());
			
			if(type == TimeoutHandlingError.NO_MESSAGE) {
				connectorResponse.setContent(null);
			}
			if(type == TimeoutHandlingError.DEFAULT_MESSAGE) {
				connectorResponse.setContent(connector.getTimeoutErrorMessage());
			}
			
		}
		
		if((ResponseError.NOT_MAPPED.getId()) == connectorResponse.getError().getId()) {
			connectorResponse.setContent(ResponseError.NOT_MAPPED.getMessage());
		}
		
		if(connectorResponse.getError() != null ) {
			result.setExceptionMessage(connectorResponse.getError().getMessage());
		}
		
		result.setCode(connectorResponse.getStatus());
		result.setMessage(connectorResponse.getContent());
		return result;
	}
	
	private Result successStrategy(Connector connector, ConnectorResponse connectorResponse) throws ConnectorResponseException {
		
		// NO_RETURN and HTML keep the raw body, and HTML also checks the status against the
		// expected success code. Any other type with a null body returns the status and null
		// content without parsing.
		ReturnType returnType = ReturnType.getByValue(connector.getReturnType());
		//No return
		if(returnType.getValue() == ReturnType.NO_RETURN) {
			result.setCode(connectorResponse.getStatus());
			result.setContent(connectorResponse.getContent());
			return result;
		} else if(returnType.getValue() == ReturnType.HTML) { //HTML
			verifySuccessCall(connectorResponse.getStatus(), connector.getSuccessfulReturnCode());
			result.setCode(connectorResponse.getStatus());
			result.setContent(connectorResponse.getContent());
			return result;
		} else if(connectorResponse.getContent() == null) {
			result.setCode(connectorResponse.getStatus());
			result.setContent(connectorResponse.getContent());
			return result;
		}
		
		// From here the code comes from the parsed body, not the HTTP status. If parsing left it
		// null, the result's message is thrown, which sends build to the error path.
		bindResultWithResponse(connectorResponse.getContent());
		
		if(result.getCode() == null) {
			throw new ConnectorResponseException(result.getMessage());
		}
		
		//Verifica o codigo de sucesso
		verifySuccessCall(result.getCode(), connector.getSuccessfulReturnCode());
		
		//Obtem a mensagem de sucesso
		result.setMessage(getSuccessResult(connector, result));

		//Valida se para os tipos com mensagem a resposta esta correta
		validateMessageResult(connector, returnType, result);
		
		return result;
	}
	
	private Result errorStrategy(Connector connector, ConnectorResponse connectorResponse, String connectorResponseException) {
		result.setCode(connectorResponse.getStatus());
		result.setContent(connectorResponse.getContent());
		result.setExceptionMessage(connectorResponseException);
		ReturnType returnType = ReturnType.getByValue(connector.getReturnType());
		
		// For HTML the error text goes into content; for every other type it goes into message.
		if(returnType.getValue() == ReturnType.HTML) {
			result.setContent(getErrorResult(connector));
			return result;
		} 
		
		result.setMessage(getErrorResult(connector));
		return result;
	}
	
	private void bindResultWithResponse(String content) {
		
		try {
			this.result = resultParser.parse(content);
		} catch (Exception e) {
			this.result = new Result(e.getMessage());
		}
		
	}
	
	private String getSuccessResult(Connector connector, Result result) {
		
		String returnMessage = null;
		
		// The setting is parsed from its string form: 0 gives no message, 1 the configured success
		// message, 2 the parsed body's message, and unknown values give null.
		switch(Integer.parseInt(connector.getTreatmentSuccess().toString())) {
			case TreatmentSuccess.WITHOUT_MESSAGE: 
	 			break;
			case TreatmentSuccess.WITH_DEFAULT_MESSAGE:
				returnMessage = connector.getSuccessfulMessage();
				break;
			case TreatmentSuccess.WITH_URI_MESSAGE: 
				returnMessage = result.getMessage(); 
				break;
			default: break;
		}
			
		return returnMessage;
	}
	
	private String getErrorResult(Connector connector) {
		
		String returnMessage = null;
		
		// As for success, plus 3, which joins the configured error message and the body's message
		// with a newline, so "Failed" and "bad id" become "Failed\nbad id".
		switch(Integer.parseInt(connector.getTreatmentError().toString())) {
		
			case TreatmentError.WITHOUT_MESSAGE: 
				break;
			case TreatmentError.WITH_DEFAULT_MESSAGE:
				returnMessage = connector.getErrorMessage();
				break;
			case TreatmentError.WITH_URI_MESSAGE: 
				returnMessage = result.getMessage();
				break;
			case TreatmentError.WITH_DEFAULT_URI_MESSAGE:
				returnMessage = connector.getErrorMessage()+"\n"+result.getMessage();
				break;
			default: break;
			
		}
		
		return returnMessage;
	}
	
	private void verifySuccessCall(Integer resultCode, Long connectorSuccessCode) throws ConnectorResponseException {
		
		// If both codes are null the check passes; if both are set they must match; if only one is
		// set it throws. For example, expected 200 and returned 404 throws an exception naming
		// both codes. A Long outside int range makes parseInt throw NumberFormatException.
		if((resultCode != null) && (connectorSuccessCode != null) 
				&& (resultCode != Integer.parseInt(connectorSuccessCode.toString()))) {
			throw new ConnectorResponseException("Codigo do conector esperado: "+connectorSuccessCode+" - Codigo retornando:"+resultCode);
		} else if((resultCode == null) && (connectorSuccessCode == null));
		else if((resultCode != null) && (connectorSuccessCode == null)) {
			throw new ConnectorResponseException("Codigo do conector esperado \ufffd\ufffd nulo " +
					"e o que retornou \ufffd\ufffd diferente de nulo");
		} else if((resultCode == null) && (connectorSuccessCode != null)) {
			throw new ConnectorResponseException("Codigo do conector esperado \ufffd\ufffd diferente de nulo " +
					"e o que retornou \ufffd\ufffd nulo");
		}
		
	}
	
	private static void validateMessageResult(Connector connector, ReturnType returnType, Result result) throws ConnectorResponseException {

		// Unless success treatment is 0, a null message after getSuccessResult fails the call.
		if(result.getMessage() == null && (TreatmentSuccess.getByValue(connector.getTreatmentSuccess()).getValue() != TreatmentSuccess.WITHOUT_MESSAGE)) {
			throw new ConnectorResponseException("Result message is required for umov types");
		}

	}
	
}
