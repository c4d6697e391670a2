/*
 * Declares an empty interface with no methods.
 */
package com.zalroren.datamapper.extractor.socket.message;

public interface SocketMessage {
}
