/*
 * Wraps an adapter and its input context as a Command whose execute runs the adapter on that
 * input; ActionManager uses it for both inline and threaded runs.
 */
package br.com.alrorel.umov.eca.action;

import br.com.alrorel.umov.eca.connector.Command;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;

public class ActionCommand implements Command {

    private ConnectorAdapter connectorAdapter;
    private InputContext connectorContext;

    public ActionCommand(ConnectorAdapter connectorAdapter, final InputContext connectorContext) {
        this.connectorAdapter = connectorAdapter;
        this.connectorContext = connectorContext;
    }

    public void execute() {
        run();
    }

    private void run() {
        this.connectorAdapter.run(this.connectorContext);
    }
}
