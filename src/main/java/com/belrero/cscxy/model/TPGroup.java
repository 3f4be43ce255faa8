package com.belrero.cscxy.model;

/**
 * A traffic-police brigade as the flat brigade list reads it: the same record as Detachment.
 */
public class TPGroup extends Detachment {
}
