package com.cyvavik.umovandroid.component.multimedia;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

/**
 * Builds the multimedia component ("M" field) for the field's media subtype: image, PDF, audio,
 * video, XML, or a web page/link for the others.
 */
public class TTMultiMediaFactory {

    public TTMultiMedia get(Field field, TaskExecutionManager taskExecutionManager) {
        String subType = field.getSubType() == null ? "" : field.getSubType().trim();

        if (subType.equalsIgnoreCase("I")) {
            return new TTMultiMediaImageNew(field, taskExecutionManager);
        } else if (subType.equalsIgnoreCase("P")) {
            return new TTMultiMediaPDFNew(field, taskExecutionManager);
        } else if (subType.equalsIgnoreCase("A")) {
            return new TTMultiMediaAudioNew(field, taskExecutionManager);
        } else if (subType.equalsIgnoreCase("V")) {
            return new TTMultiMediaVideoNew(field, taskExecutionManager);
        } else if (subType.equalsIgnoreCase("X")) {
            return new TTMultiMediaXMLNew(field, taskExecutionManager);
        } else {
            return new TTMultiMediaURLNew(field, taskExecutionManager);
        }
    }
}
