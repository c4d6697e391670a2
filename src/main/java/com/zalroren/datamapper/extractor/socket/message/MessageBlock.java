/*
 * Extends MessageField without adding any members of its own.
 */
package com.zalroren.datamapper.extractor.socket.message;

public interface MessageBlock extends MessageField {
}
