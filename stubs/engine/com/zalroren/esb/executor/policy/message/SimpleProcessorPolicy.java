/*
 * Stand-in for the engine's flow policy (the engine is not here): main runs each message it is
 * given (msg-1 when none), on a thread of its own started a second after the one before, through
 * an empty processor slot and three processors, p1, p2 and p3, then marks it processed. Compiled
 * with debug information, so the debugger sees the locals of executeProcessor.
 */
package com.zalroren.esb.executor.policy.message;

import com.zalroren.esb.message.inmsg.GloryMessageContext;
import com.zalroren.esb.message.inmsg.MessageProtocol;
import com.zalroren.esb.processor.Processor;

import java.util.Map;

public class SimpleProcessorPolicy {

    public static void main(String[] args) throws InterruptedException {
        for (String id : args.length == 0 ? new String[] {"msg-1"} : args) {
            new Thread(() -> process(id)).start();
            Thread.sleep(1000);
        }
    }

    private static void process(String id) {
        GloryMessageContext messageContext = new GloryMessageContext(id,
                new MessageProtocol(Map.of("contentType", "text/xml")), "<order>42</order>");
        SimpleProcessorPolicy policy = new SimpleProcessorPolicy();
        policy.executeProcessor(null, messageContext);
        policy.executeProcessor(new Processor("p1", "receive"), messageContext);
        policy.executeProcessor(new Processor("p2", "transform"), messageContext);
        policy.executeProcessor(new Processor("p3", "send"), messageContext);
        messageContext.processed();
    }

    public void executeProcessor(Processor processor, GloryMessageContext messageContext) {
        System.out.println("executed " + processor);
    }
}
