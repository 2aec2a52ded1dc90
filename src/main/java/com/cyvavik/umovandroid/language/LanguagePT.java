/*
 * Holds the Portuguese UI strings under exactly the keys LanguageEN defines, in the same order and
 * grouping. loadDictionary returns a new map per call. Some values differ in wording, not only in
 * language, so each translation is edited per key.
 */
package com.cyvavik.umovandroid.language;

import java.util.HashMap;

public class LanguagePT extends DefaultLanguage {

    @Override
    protected HashMap<String, String> loadDictionary() {
        // Each put replaces any earlier value for the same key, so a repeated key keeps only its
        // last text.
        HashMap<String, String> dictionary = new HashMap<String, String>();

        dictionary.put("api.cantInsertOrUpdateAgent", "Não foi possível fazer o cadastro. Verifique se o usuário já existe.");
		dictionary.put("newUserRegistration.title", "Novo Cadastro");
		dictionary.put("newUserRegistration.workspace", "Ambiente");
		dictionary.put("newUserRegistration.user", "Usuário");
		dictionary.put("newUserRegistration.password", "Senha");
		dictionary.put("newUserRegistration.confirmPassword", "Confirmar senha");
		dictionary.put("newUserRegistration.email", "Email");
		// DDI and DDD are the Portuguese abbreviations for the international and area dialing
		// codes; the key stays idd even though the value reads DDI.
		dictionary.put("newUserRegistration.idd", "DDI");
		dictionary.put("newUserRegistration.ddd", "DDD");
		dictionary.put("newUserRegistration.phone", "Telefone");
		dictionary.put("newUserRegistration.enterprise", "Empresa");
		dictionary.put("newUserRegistration.allFieldsMustBeFilledMessage", "Você deve preencher todos os campos.");
		// Says the two passwords differ, without naming the confirmation field as the English text
		// does.
		dictionary.put("newUserRegistration.invalidPasswordConfirmationMessage", "As senhas informadas são diferentes.");
		dictionary.put("newUserRegistration.invalidEmailMessage", "Formato de email inválido.");
		dictionary.put("newUserRegistration.invalidPhone", "Telefone inválido.");
		dictionary.put("newUserRegistration.allFieldsMandatoryMustBeFilledMessage", "Você deve preencher os campos obrigatórios marcados com *.");
		dictionary.put("login.placeholder.user", "Usuário");
		dictionary.put("login.placeholder.workspace", "Ambiente");
		dictionary.put("login.placeholder.password", "Senha");
		dictionary.put("login.signUp", "Não sou cadastrado");
		dictionary.put("login.forgotMyPassword", "Esqueci minha senha");
		dictionary.put("forgotMyPassword.instructionsHeader", "Por favor, preencha os campos abaixo para redefinir sua senha:");
		dictionary.put("general.enter", "Entrar");
		dictionary.put("general.exit", "Sair");
        // Ok, Online, Offline and Login are left in English, so these four values equal
        // LanguageEN's.
        dictionary.put("general.ok", "Ok");
        dictionary.put("general.online", "Online");
        dictionary.put("general.offline", "Offline");
        dictionary.put("general.login", "Login");
        dictionary.put("general.message", "Mensagem");
        dictionary.put("general.yes", "Sim");
        dictionary.put("general.no", "Não");
        dictionary.put("general.cancel", "Cancelar");
        dictionary.put("general.version", "Versão");
        dictionary.put("general.back", "Voltar");
        dictionary.put("general.enterWithFacebook", "Entrar com Facebook");
        // The trailing space stays in the value so text appended after "item" is separated by one
        // space.
        dictionary.put("general.historicalsWithItemsDuplicate", "Históricos do item ");
        dictionary.put("general.clearHistoricalsWithItemsDuplicate", "Tem certeza que deseja excluir este histórico do item coletado?");

        dictionary.put("message.invalidLogin", "Login inválido.");
        dictionary.put("message.allFieldsMustBeFilled", "Todos os campos devem ser preenchidos.");
        // Describes the login format in Portuguese words, pessoa.ambiente, the same dotted shape
        // as LanguageEN's username.workspace.
        dictionary.put("message.incorrectFormatLogin", "Formato do login inválido! Utilize o formato pessoa.ambiente.");
        dictionary.put("message.loginInvalidChars", "Login com caracteres inválidos!");
        dictionary.put("message.passwordInvalidChars", "Senha com caracteres inválidos!");
        dictionary.put("message.userAndPassword", "Usuário e Senha");
        // Ends with a colon and space so field names can follow directly.
        dictionary.put("message.incompleteData", "Dados incompletos. Você deve preencher o(s) campo(s): ");
        dictionary.put("message.incorrectUser", "Usuário incorreto!");
        dictionary.put("message.incorrectPassword", "Senha incorreta!");
        // Longer than its English counterpart: it also mentions incomplete tasks and tells the
        // user to log in as the current person, then sync or cancel the tasks in progress.
        dictionary.put("message.systemHasPendingData", "O sistema possui dados pendentes de envio ou tarefas incompletas. Entre no sistema com o login da pessoa atual e execute um sincronismo ou cancele as tarefas em andamento!");
        dictionary.put("message.workspaceMustBeFill", "O campo ambiente deve ser preenchido.");

        dictionary.put("message.dataPreparing", "Preparando dados...");
        dictionary.put("message.dataTransferring", "Sincronizando...");
        dictionary.put("connection.retrying", "Tentando novamente...");
        dictionary.put("message.dataExtracting", "Extraindo dados...");
        dictionary.put("message.ending", "Finalizando...");
        dictionary.put("message.processing", "Processando...");
        dictionary.put("message.confirmCancelSync", "Cancelar sincronismo?");
        dictionary.put("message.unknowConnectionError", "Sem conexão com a internet");
        dictionary.put("message.dataProcessing", "Processando dados...");
        // {0} is stored as-is; Parte is the only word translated around it.
        dictionary.put("connection.part", "Parte {0}");

        dictionary.put("login.label.login", "Login:");
        dictionary.put("login.label.password", "Senha:");
        dictionary.put("login.label.authenticationType", "Autenticação:");
        dictionary.put("login.action.changePerson", "Limpar");

        dictionary.put("confirmClearLogin.confirmClearLogin", "Confirma limpeza dos dados?");

        dictionary.put("login.action.communicationtest", "Testar...");
        dictionary.put("communicationTest.status", "Status:");
        dictionary.put("communicationTest.info", "Informações:");
        dictionary.put("communicationTest.currentUrl", "Atual:");

        // These keys use the same suffixes as in English, a status code or timeout, default or
        // error, so a code found in one language's map is found in the other's.
        dictionary.put("translateresponse.timeout", "Tempo limite excedido. Tente novamente.");
        dictionary.put("translateresponse.0", "Rede sem sinal! Tente sincronizar novamente.");
        dictionary.put("translateresponse.404", "Servidor não respondeu! Tente sincronizar novamente.");
        dictionary.put("translateresponse.500", "Erro no servidor. Contate a central.");
        dictionary.put("translateresponse.502", "Não foi possível encontrar o servidor. Tente novamente.");
        dictionary.put("translateresponse.default", "Erro no sincronismo. Contate a central.");
        dictionary.put("translateresponse.error", "Erro");


        // The two blank lines before this group are only layout; the tests entries follow the same
        // order as in LanguageEN.
        dictionary.put("tests.about", "Sobre o Aplicativo");
        dictionary.put("tests.testnetwork", "Testar a Rede");
        dictionary.put("tests.testgps", "Testar o GPS");
        dictionary.put("tests.coordinates", "Coordenadas:");
        dictionary.put("tests.sendgpsserver", "URL:");
        dictionary.put("tests.fail", "FALHOU");
        dictionary.put("tests.capturecoordinates", "Capturando coordenadas...");
        dictionary.put("tests.sendingcoordinates", "Testando envio de coordenadas...");
        dictionary.put("tests.title", "Informações");
        dictionary.put("tests.request", "GPS: ");
        dictionary.put("tests.externalStorageStatus", "Status do Armazenamento Externo");
        // The GB unit is kept inside the label, as in the English map.
        dictionary.put("tests.totalSpace", "Espaço Total (GB):");
        dictionary.put("tests.freeSpace", "Espaço Livre (GB):");
        dictionary.put("tests.usagePercentage", "Percentual de Uso:");

        // Connection-stage error texts, one per step from URL creation to reading the response
        // message, then a details label and the final sync failure.
        dictionary.put("connection.error.url", "Não foi possível criar a URL");
        dictionary.put("connection.error.openConnection", "Não foi possível conectar na rede");
        dictionary.put("connection.error.sendData", "Não foi possível enviar dados pela rede");
        dictionary.put("connection.error.receiveData", "Não foi possível ler os dados recebidos");
        dictionary.put("connection.error.responseCode", "Não foi possível obter o resultado da conexão");
        dictionary.put("connection.error.responseMessage", "Não foi possível obter a mensagem da conexão");
        dictionary.put("connection.error.details", "Detalhes adicionais");
        dictionary.put("connection.error.confirmTasks", "Não foi possível sincronizar os dados. Verifique sua conexão e tente mais tarde");

        return dictionary;
    }
}
