package net.pelnonor.komutta.model.network;

/**
 * The central server's answer to every call: a status, a message (the reason when not OK) and
 * the payload as JSON text, which each caller reads into its own type.
 */
public class ServerResponse {

    public enum Status {
        OK, FAIL
    }

    private Status status;
    private String message;
    private String response;

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "ServerResponse{status=" + status + ", message=" + message + ", response=" + response + "}";
    }
}
