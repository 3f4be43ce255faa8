package com.belrero.cscxy.model;

/**
 * One camera on a user's route, read as a camera.
 */
public class MyRouteMDL extends Vms {
}
