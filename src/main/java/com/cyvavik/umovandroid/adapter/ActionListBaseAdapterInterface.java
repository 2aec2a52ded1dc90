package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;

/**
 * Adapter shown by ActionExecuter in a list dialog; it receives the dialog so it can close it.
 */
public interface ActionListBaseAdapterInterface {

    void setDialogContainer(Dialog dialogContainer);
}
