/*
 * Base for the response wrappers: a status text and level shared by every subclass, plus JSON
 * rendering in toString.
 */
package com.belnodor.cyrusmobile.models;

import com.google.gson.Gson;

public class ResponseModel {

    private String response_text;
    private int response_level;

    public String getResponse_text() {
        return response_text;
    }

    public void setResponse_text(String response_text) {
        this.response_text = response_text;
    }

    public int getResponse_level() {
        return response_level;
    }

    public void setResponse_level(int response_level) {
        this.response_level = response_level;
    }

    /**
     * Only level 1 counts as invalid: level 0 or 2 returns true.
     */
    public boolean isResponseValid() {
        return response_level != 1;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // toJson uses the runtime class, so subclass fields also appear.
        return gson.toJson(this);
    }
}
