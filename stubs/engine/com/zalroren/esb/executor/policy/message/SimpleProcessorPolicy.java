/*
 * Stand-in for the engine's flow policy (the engine is not here): main runs one message through
 * three processors, p1, p2 and p3, then marks it processed. Compiled with debug information, so the
 * debugger sees the locals of executeProcessor.
 */
package com.zalroren.esb.executor.policy.message;

import com.zalroren.esb.message.inmsg.GloryMessageContext;
import com.zalroren.esb.message.inmsg.MessageProtocol;
import com.zalroren.esb.processor.Processor;

import java.util.Map;

public class SimpleProcessorPolicy {

    public static void main(String[] args) {
        GloryMessageContext messageContext = new GloryMessageContext("msg-1",
                new MessageProtocol(Map.of("contentType", "text/xml")), "<order>42</order>");
        SimpleProcessorPolicy policy = new SimpleProcessorPolicy();
        policy.executeProcessor(new Processor("p1", "receive"), messageContext);
        policy.executeProcessor(new Processor("p2", "transform"), messageContext);
        policy.executeProcessor(new Processor("p3", "send"), messageContext);
        messageContext.processed();
    }

    public void executeProcessor(Processor processor, GloryMessageContext messageContext) {
        System.out.println("executed " + processor);
    }
}
