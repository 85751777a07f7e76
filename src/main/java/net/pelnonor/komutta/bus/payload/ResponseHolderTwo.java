/*
 * Carries one server response in a public field, also readable through its getter.
 */
package net.pelnonor.komutta.bus.payload;

import net.pelnonor.komutta.model.network.ServerResponse;

public class ResponseHolderTwo {

    public ServerResponse response;

    public ServerResponse getResponse() {
        return response;
    }
}
