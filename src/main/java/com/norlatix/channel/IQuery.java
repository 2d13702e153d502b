/*
 * Empty marker interface; BaseUmsPay implements it.
 */
package com.norlatix.channel;

public interface IQuery {

}
