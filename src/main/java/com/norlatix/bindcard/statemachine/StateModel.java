/*
 * Marker type for the data shared by the states of one machine.
 */
package com.norlatix.bindcard.statemachine;

public interface StateModel {

}
