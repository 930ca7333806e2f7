/*
 * One shared Otto bus; plain Bus construction enforces main-thread use.
 */
package com.belnodor.cyrusmobile.events;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CyrusEventBus extends Bus {

}
