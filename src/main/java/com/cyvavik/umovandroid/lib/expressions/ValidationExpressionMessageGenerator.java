/*
 * Produces the user-facing text for a validation formula's outcome. generateMessage stores the
 * operands, operator and result in fields, then chooses one of four texts. A valid false result
 * gives the operand's block message when the formula blocks, and a warning when
 * getWhatDoIfReturnsFalse is 1. An invalid result gives the block reason followed by the result's
 * error. Anything else gives an empty string. generateFinalMessage joins the collected messages
 * and, for blocking formulas, prefixes the block reason. The private helpers read the fields set
 * by the latest generateMessage call, so that call must come first.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.Vector;

/**
 * Classe que centraliza a geracao de mensagem de validacao de uma formula
 */
public class ValidationExpressionMessageGenerator {
    private Operand operand;
    private String operator;
    private Operand operand1;
    private BooleanResult result;
    private Context context;

    /**
     * Cria uma instancia do gerador de mensagens de validacao
     */
    public ValidationExpressionMessageGenerator(Context context) {
        this.context = context;
    }

    public String generateMessage(ValidationExpressionVO validationExpressionVO, Operand operand, String operator, Operand operand1, BooleanResult result) {
        this.operand = operand;
        this.operator = operator;
        this.operand1 = operand1;
        this.result = result;

        // A valid true result always yields an empty string; an invalid result yields an error
        // text whatever the blocking setting is.
        if (result.isValid() && result.isFalse()) {
            if (validationExpressionVO.mustBlockIfReturnsFalse()) {
                return this.getBlockValidationMessage();
            } else {
                // A non-blocking formula produces a warning only when the configured action is 1;
                // any other value stays silent.
                if (validationExpressionVO.getWhatDoIfReturnsFalse() == 1) {
                    return this.getWarningValidationMessage();
                } else {
                    return "";
                }
            }
        } else {
            if (!result.isValid()) {
                return this.getResultErrorMessage(validationExpressionVO);
            } else {
                return "";
            }
        }
    }

    /**
     * messages must contain Strings, because of the cast below; blank entries are skipped, so
     * ["A", " ", "B"] becomes "A\n\nB".
     */
    public String generateFinalMessage(ValidationExpressionVO validationExpressionVO,BooleanResult result, Vector messages) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < messages.size(); i++) {
            String tmpMessage = (String) messages.elementAt(i);
            if (tmpMessage.trim().length()>0) {
                // Deixa uma linha em branco entre as mensagens de validacao
                if (buffer.length() > 0) {
                    buffer.append("\n\n");
                }
                buffer.append(tmpMessage);
            }
        }

        // The prefix depends only on validity and the blocking flag, not on whether the result was
        // false.
        if (result.isValid() && validationExpressionVO.mustBlockIfReturnsFalse()) {
            return this.getBlockMessage(validationExpressionVO) + buffer.toString();
        } else {
            return buffer.toString();
        }
    }

    private String getResultErrorMessage(ValidationExpressionVO validationExpressionVO) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getBlockMessage(validationExpressionVO));
        // The result's error is appended directly after the block reason, which already ends in a
        // newline when one applies.
        buffer.append(this.result.getMessage());
        return buffer.toString();
    }

    private String getBlockValidationMessage() {
        return this.operand.createValidationBlockMessage(this.operator, this.operand1);
    }

    private String getWarningValidationMessage() {
        return this.operand.createValidationWarningMessage(this.operator, this.operand1);
    }

    /**
     * Recupera a msg que indica o motivo do bloqueio
     */
    private String getBlockMessage(ValidationExpressionVO validationExpressionVO) {
        String blockMessage = "";

        // The conditions cover distinct type and moment pairs, so at most one sets the text; an
        // unmatched pair leaves the empty string, and each reason ends with a newline so it sits
        // on its own line.
        if (validationExpressionVO.getObjectType() == 1 && validationExpressionVO.getMoment() == 1) {
            blockMessage = this.getMessage("expressions.messages.activityExecutionNotAllowed") + "\n";
        }

        if (validationExpressionVO.getObjectType() == 1 && validationExpressionVO.getMoment() == 2) {
            blockMessage = this.getMessage("expressions.messages.activityClosureNotAllowed") + "\n";
        }

        if (validationExpressionVO.getObjectType() == 2 && validationExpressionVO.getMoment() == 1) {
            blockMessage = this.getMessage("expressions.messages.sectionExecutionNotAllowed") + "\n";
        }

        if (validationExpressionVO.getObjectType() == 3 && validationExpressionVO.getMoment() == 1) {
            blockMessage = this.getMessage("expressions.messages.itemSelectionNotAllowed") + "\n";
        }

        if (validationExpressionVO.getObjectType() == 3 && validationExpressionVO.getMoment() == 2) {
            blockMessage = this.getMessage("expressions.messages.itemEditingAdvanceNotAllowed") + "\n";
        }

        return blockMessage;
    }

    private String getMessage(String key) {
        return LanguageService.getValue(this.context,key);
    }
}
