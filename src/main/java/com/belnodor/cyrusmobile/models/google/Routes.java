package com.belnodor.cyrusmobile.models.google;

public class Routes {
    private Route[] routes;
    private String status;

    public Route[] getRoutes() {
        return routes;
    }

    public void setRoutes(Route[] routes) {
        this.routes = routes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
