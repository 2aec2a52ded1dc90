/*
 * Handles the step that, before an activity is finalized, fetches an invoice URL from a remote
 * service and passes it to a separate printing application on the device. isAtividadeImpressaoNF
 * decides whether an event and an activity task trigger this step: the event must be the
 * before-finalize-activity id and the task must carry one of four alternative ids.
 * fluxoObtencaoUrlNotaFiscalEImpressao then builds the POST body, picks a server, sends the
 * request, and either starts the printer service or reports an error through the flow's action.
 * Both methods rely on the same four alternative ids, so they must stay in step.
 */
package com.cyvavik.umovandroid.eca.event;

import android.content.Context;
import android.content.Intent;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.UMovUtils;

public class EcaSevenBoysDistribuidoraMaisNfeDemo {

	private Context context;

	public EcaSevenBoysDistribuidoraMaisNfeDemo(Context context) {
		this.context = context;
	}

	/**
	 * A null task returns false. The alternative id is compared without regard to case, so
	 * "imp_troca" also matches.
	 */
	public boolean isAtividadeImpressaoNF(int eventoFluxo, ActivityTask tarefaAtividade) {
		if (tarefaAtividade == null) {
			return false;
		} else {
			return eventoFluxo == EcaPlatformEventBeforeFinalizeActivity.ID && (tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Venda_SB") || tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Venda_TR") || tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Troca") || tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imprime_NFE"));
		}
	}

	public void fluxoObtencaoUrlNotaFiscalEImpressao(EcaFlowBehavior flow, Context ctx, Task Tarefa, ActivityTask tarefaAtividade) {
		HttpConnector connector = new HttpConnector(ctx);
		boolean isSevenBoys = false;
		// The body has the form tarefa=<task id>|atividade=<name>. For example, task 42 with
		// alternative id Imp_Troca gives "tarefa=42|atividade=NFE_Troca". An alternative id that
		// matches none of the four leaves the activity name empty.
		StringBuilder strPost = new StringBuilder();
		strPost.append("tarefa=");
		strPost.append(Tarefa.getId());
		strPost.append("|atividade=");
		String servidor;

		if (tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Venda_SB")) {
			isSevenBoys = true;
			strPost.append("NFE_Venda_SB");
		} else if (tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Venda_TR")) {
			isSevenBoys = true;
			strPost.append("NFE_Venda_TR");
		} else if (tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imp_Troca")) {
			isSevenBoys = true;
			strPost.append("NFE_Troca");
		} else if (tarefaAtividade.getAlternativeId().equalsIgnoreCase("Imprime_NFE")) {
			strPost.append("Gera_NFE");
		}

		AgentService agentService = new AgentService(context);
		// The demo environment check comes first, so a demo agent always reaches the demo server,
		// whatever the activity and whatever the flag says.
		if(agentService.isNfeDemoEnvironment()) {
			servidor = "http://nfe.example:8020/demo/NFe.exe/ObtemNFe";
		} else if(isSevenBoys) {
			servidor =  "http://nfe.example:8020/client-one/NFe.exe/ObtemNFe";
		} else {
			servidor =  "http://nfe.example:8020/client-two/NFe.exe/ObtemNFe";
		}

		HttpConnectorResult result = connector.connect(servidor, strPost.toString());
		if (result.isSuccess()) {
			String urlNFe = result.getReceivedDataAsString();
			// The service reports failure in the reply body itself. Any reply that starts with
			// "erro", in any case, is shown to the user as the message and is not used as a URL.
			if (urlNFe.toLowerCase().startsWith("erro")) {
				flow.getAction().showEcaMessage(urlNFe);
			} else {
                String appPrintNFClassName;
				// The flag set by the first three alternative ids also picks the printing service
				// action. Those three ids target one printer class, and Imprime_NFE targets the
				// other.
				if(isSevenBoys) {
					appPrintNFClassName = "com.alrorel.g4.umovandroidecaservice.PrinterSeven";
				} else {
					appPrintNFClassName = "com.alrorel.g4.umovandroidecaservice.dmPrinter";
				}
				Intent dmPrinterIntent = new Intent(appPrintNFClassName);
				if (UMovUtils.applicationExistsOnDevice(ctx, dmPrinterIntent, 1)) {

					// The flow is advanced before the printing service starts. The URL travels in
					// the intent extra named "context".
					flow.doActionFlow(null, false);
					dmPrinterIntent.putExtra("context", urlNFe);
					ctx.startService(dmPrinterIntent);
				} else {
					flow.getAction().showEcaMessage("A aplicação de impressão de Nota Fiscal não está instalada no dispositivo. Entre em contato com o administrador do sistema.");
				}
			}
		} else {
			flow.getAction().showEcaMessage("Ocorreu um erro ao obter a URL da Nota Fiscal. Por favor, tente novamente: " + result.getMessage());
		}
	}

}
