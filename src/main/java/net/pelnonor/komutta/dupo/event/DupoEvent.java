/*
 * The result that the dupo jobs post on the bus. A SUCCESS event carries the server response and a
 * FAIL event carries only a text message, so the other field stays null.
 */
package net.pelnonor.komutta.dupo.event;

import net.pelnonor.komutta.dupo.model.DupoResp;

public class DupoEvent {


    public enum DupoStatus {
        SUCCESS, FAIL
    }

    private DupoResp response;
    private DupoStatus status;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(DupoStatus status) {
        this.status = status;
    }

    public void setResponse(DupoResp resp) {

        this.response = resp;
    }

    public DupoResp getResponse() {
        return response;
    }

    public DupoStatus getStatus() {
        return status;
    }
}
