/*
 * Holds a command identifier together with the response text produced for it; both values are set
 * in the constructor and can be replaced later through setters.
 */
package com.galsalia.ddt.model;

public class AsyncTaskResponse {
    private String idCmd;
    private String response;

    public AsyncTaskResponse(String idCmd, String response){
        this.idCmd = idCmd;
        this.response = response;
    }

    public String getIdCmd() {
        return idCmd;
    }

    public void setIdCmd(String idCmd) {
        this.idCmd = idCmd;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
