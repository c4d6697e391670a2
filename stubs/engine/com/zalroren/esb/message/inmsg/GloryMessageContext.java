/*
 * Stand-in for the engine's message context (the engine is not here): the message id, protocol and
 * payload the debugger reads, and _processedState, which is set only when the flow is done.
 */
package com.zalroren.esb.message.inmsg;

public class GloryMessageContext {
    private final String _ID;
    private final MessageProtocol _msgProtocol;
    private final String _payload;
    private String _processedState;

    public GloryMessageContext(String id, MessageProtocol protocol, String payload) {
        _ID = id;
        _msgProtocol = protocol;
        _payload = payload;
    }

    public String getPayload() {
        return _payload;
    }

    public void processed() {
        _processedState = "PROCESSED";
    }
}
