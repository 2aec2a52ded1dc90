/*
 * Logs the start and end of one expression evaluation, with the elapsed milliseconds on the end
 * line, to a Writer shared by all instances. Nothing is written until setWriter has been given a
 * non-null writer. beginExecution must run before endExecution; otherwise startTime is still 0 and
 * the elapsed value is the full current epoch time.
 */
package com.cyvavik.umovandroid.lib.expressions;

import com.cyvavik.umovandroid.lib.vo.ExpressionVO;

public class ExpressionLog {
    private ExpressionVO expressionVO;
    private long startTime;

    private static Writer writer;

    public static void setWriter(Writer writer) {
        ExpressionLog.writer = writer;
    }

    public ExpressionLog(ExpressionVO expressionVO) {
        this.expressionVO = expressionVO;
    }

    public void beginExecution() {
        this.startTime = System.currentTimeMillis();
        this.write("> Begin execution of formula " + this.expressionToString(this.expressionVO));
    }

    public void endExecution() {
        long timeElapsed = System.currentTimeMillis() - this.startTime;

        this.write("< End execution of formula " + this.expressionToString(this.expressionVO) + " time=" + timeElapsed);
    }

    private void write(String msg) {
        if (writer != null) {
            writer.writeLog(msg);
        }
    }

    private String expressionToString(ExpressionVO expressionVO) {
        return expressionVO.getExpression() + " objtype=" + expressionVO.getObjectType() + " objid=" + expressionVO.getObjectId();
    }

    public static interface Writer {
        public void writeLog(String message);
    }

}
