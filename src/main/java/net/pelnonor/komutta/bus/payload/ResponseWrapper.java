/*
 * Carries one server response, assigned once in the constructor to a final public field that the
 * getter also returns.
 */
package net.pelnonor.komutta.bus.payload;

import net.pelnonor.komutta.model.network.ServerResponse;

public class ResponseWrapper {

    public final ServerResponse response;

    public ResponseWrapper(ServerResponse response) {
        this.response = response;
    }

    public ServerResponse getResponse() {
        return response;
    }
}
