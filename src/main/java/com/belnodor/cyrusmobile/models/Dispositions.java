/*
 * Response wrapper whose result array is read and written through getResults and setResults,
 * beside the inherited status fields.
 */
package com.belnodor.cyrusmobile.models;

public class Dispositions extends ResponseModel {
    Disposition[] result;

    public Disposition[] getResults() {
        return result;
    }

    public void setResults(Disposition[] result) {
        this.result = result;
    }
}
