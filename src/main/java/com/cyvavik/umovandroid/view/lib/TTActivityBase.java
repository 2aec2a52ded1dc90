package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Common contract of the app's activities (TTActivity and TTActionBarActivity). The application
 * runs onCreateBusiness once the activity may be shown; actions and ECA reach the activity,
 * its UI handler and the application through it.
 */
public interface TTActivityBase {

    /** Regra de negócio da criação da activity, chamada pela aplicação no lugar do onCreate. */
    void onCreateBusiness(Bundle savedInstanceState);

    /** Handler do thread de UI da activity. */
    Handler getHandler();

    UMovApplication getUMovApplication();

    Activity getActivity();

    /** Indica se a activity deve ser encerrada após chamar startActivity. */
    boolean mustFinishWhenStartAnotherActivity();

    /** Retoma o fluxo ECA pendente depois de voltar de um aplicativo conector. */
    void clearEcaExecution();

    void executeActionFlowAfterBackFromConnectorApplication(boolean executeActionFlowAfterBackFromConnectorApplication);

    boolean isExecuteActionFlowAfterBackFromConnectorApplication();

    void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior);
}
