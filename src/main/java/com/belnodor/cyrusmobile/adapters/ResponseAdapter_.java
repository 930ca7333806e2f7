/*
 * Fills the injected fields of ResponseAdapter: the constructor and rebind store the given context
 * and take app from the application singleton, which is null until the application's onCreate has
 * run.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;

import com.belnodor.cyrusmobile.app.CyrusApplication_;

public final class ResponseAdapter_
    extends ResponseAdapter
{

    private Context context_;

    private ResponseAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ResponseAdapter_ getInstance_(Context context) {
        return new ResponseAdapter_(context);
    }

    private void init_() {
        app = CyrusApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
